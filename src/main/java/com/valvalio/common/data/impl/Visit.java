package com.valvalio.common.data.impl;

import com.valvalio.common.data.IVisit;

import org.apache.commons.lang.StringUtils;

/**
 * The per-user session object. It is valid when login_userId is set; every put marks it dirty
 * until clearDirty().
 */
public class Visit extends DataMap implements IVisit
{
	private static final long serialVersionUID = 1L;

	private boolean dirty = false;

	public boolean isValidate()
	{
		return StringUtils.isNotBlank(getString("login_userId"));
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void clearDirty()
	{
		dirty = false;
	}

	@Override
	public Object put(String key, Object value)
	{
		dirty = true;
		return super.put(key, value);
	}
}
