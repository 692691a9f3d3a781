/*
 * Supplies login data: a system id taken from the current millisecond clock, and a data bus whose
 * JSON object holds the given login id under LOGIN_ID.
 */
package com.sylaza.web.v4.tapestry.component.login;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;

import net.sf.json.JSONObject;

public class DefaultLoginImpl implements ILogin
{

    public String getSystemId()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    public IDataBus getSystemInfo(String logId)
    {
        IDataBus bus = new DataBus(new DataContext(),new JSONObject());
        bus.getDataObject().put(ILogin.LOGIN_ID, logId);
        return bus;
    }

}
