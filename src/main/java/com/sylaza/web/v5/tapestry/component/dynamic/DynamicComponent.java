package com.sylaza.web.v5.tapestry.component.dynamic;

import com.valvalio.web.view.component.AbstractDynamicComponent;

/**
 * 描述：动态页面 <br/>
 */
public abstract class DynamicComponent extends AbstractDynamicComponent {
}
