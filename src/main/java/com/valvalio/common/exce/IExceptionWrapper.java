package com.valvalio.common.exce;

/**
 * An exception as the client sees it: result code, message and stack text.
 */
public interface IExceptionWrapper
{
	/** Result code for the client. */
	public String getCode();

	/** User-facing message. */
	public String getInfo();

	/** Stack trace text. */
	public String getStack();
}
