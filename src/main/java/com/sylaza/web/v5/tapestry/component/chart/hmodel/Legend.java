/*
 * Legend type; every member is inherited from AbstractComponent<Legend>.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

public class Legend extends AbstractComponent<Legend> {
    private static final long serialVersionUID = 6146551996819024088L;
}
