/*
 * Holds the shared key names for system and login identifiers.
 */
package com.sylaza.web.v4.tapestry.component.login;

public interface ILogin
{

    /**
     * 系统编号标识
     */
    String SYSTEM_ID = "__SID__";

    /**
     * 登录标识
     */
    String LOGIN_ID = "__LOGIN_ID__";

}
