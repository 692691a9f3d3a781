/*
 * Declares a configurable image generator with type, length, width and height settings. It can
 * produce a value and write an image for a value and a path to a stream.
 */
package com.valvalio.web.servlet.file;

import java.io.IOException;
import java.io.OutputStream;

public interface IImageFile {
	public abstract int getType();
	
	public abstract void setType(int type);
	
	public abstract int getWidth();
	
	public abstract void setWidth(int width);
	
	public abstract int getHeight();
	
	public abstract void setHeight(int height);
	
	public abstract int getLength();
	
	public abstract void setLength(int length);
	
	public abstract String createValue();
	
	public abstract void writeImage(OutputStream out, String value,
			String realPath) throws IOException;

	/**
	 * Type codes intended as arguments to setType.
	 */
	public static final int IMAGE_TYPE_DIGITAL = 1;
	
	public static final int IMAGE_TYPE_LETTERS = 3;
	
	public static final int IMAGE_TYPE_CHINESE = 5;
}
