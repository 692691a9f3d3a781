/*
 * A contract for objects that report a type and a name, both as strings.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

public interface IComponentObject {

    public String getType();

    public String getName();
}
