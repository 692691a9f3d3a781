package com.valvalio.web;

import com.valvalio.web.view.component.AbstractTempComponent;

/**
 * 临时组建使用
 * 
 */
public abstract class BaseTempComponent extends AbstractTempComponent {

}
