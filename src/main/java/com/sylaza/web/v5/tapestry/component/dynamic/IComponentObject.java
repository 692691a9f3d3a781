package com.sylaza.web.v5.tapestry.component.dynamic;

/**
 * 
 * 功能简述： 控件对象 <br/>
 */
public interface IComponentObject {
	/**
	 * 获取标识
	 */
	public String getName();
	/**
	 * 获取类型
	 */
	public String getType();
}
