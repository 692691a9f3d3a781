/*
 * Builds IImageFile objects from a class name and applies type, length, width and height to each
 * one before returning it.
 */
package com.valvalio.web.servlet.file;

import com.valvalio.common.util.ClazzUtil;

import org.apache.log4j.Logger;

public class ImageCreater {
	
	private static final Logger log = Logger.getLogger(ImageCreater.class);
	
	public static final int IMAGE_DEFAULT_TYPE = 4;
	
	public static final int IMAGE_DEFAULT_WIDTH = 80;
	
	public static final int IMAGE_DEFAULT_HEIGHT = 40;
	
	public static final int IMAGE_DEFAULT_LENGTH = 4;

	/**
	 * Static-only helper, so it is never instantiated.
	 */
	private ImageCreater() {
	}
	
	/**
	 * Uses the defaults type 4, length 4, width 80 and height 40.
	 */
	public static IImageFile create(String clazz) {
		return create(clazz, IMAGE_DEFAULT_TYPE, IMAGE_DEFAULT_LENGTH,
				IMAGE_DEFAULT_WIDTH, IMAGE_DEFAULT_HEIGHT);
	}
	
	public static IImageFile create(String clazz, int type, int length,
			int width, int height) {
		// The loaded object is cast, so a class that does not implement IImageFile fails here with
		// ClassCastException.
		IImageFile image = (IImageFile) ClazzUtil.load(clazz,
				new DefaultImageFile());
		image.setType(type);
		image.setLength(length);
		image.setWidth(width);
		image.setHeight(height);
		if (log.isDebugEnabled())
			log.debug("create image impl class " + image.getClass().getName()
					+ ", use type=" + image.getType() + ", length="
					+ image.getLength() + ", width=" + image.getWidth()
					+ ", height=" + image.getHeight());
		return image;
	}
}
