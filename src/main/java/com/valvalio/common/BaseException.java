package com.valvalio.common;

/**
 * Unchecked project exception carrying a message.
 */
public class BaseException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public BaseException(String message)
	{
		super(message);
	}
}
