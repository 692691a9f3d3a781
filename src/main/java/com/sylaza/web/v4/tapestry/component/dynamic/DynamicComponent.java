/*
 * An abstract base that adds nothing to AbstractDynamicComponent; Dynamic builds directly on it.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import com.valvalio.web.view.component.AbstractDynamicComponent;

public abstract class DynamicComponent extends AbstractDynamicComponent {
}
