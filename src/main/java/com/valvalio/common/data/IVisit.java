package com.valvalio.common.data;

/**
 * The per-user session object.
 */
public interface IVisit extends IData
{
	/** True when a user is logged in (login_userId is set). */
	public boolean isValidate();

	/** True when the visit changed since the last clearDirty(). */
	public boolean isDirty();

	/** Marks the visit unchanged. */
	public void clearDirty();
}
