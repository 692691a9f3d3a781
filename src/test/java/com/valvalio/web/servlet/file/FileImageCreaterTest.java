/*
 * Asks ImageCreater for the default image file, with null as its first argument and the digital
 * kind. It then checks that the created code is six digits and that the image written for it
 * decodes through ImageIO to 120 by 50 pixels.
 */
package com.valvalio.web.servlet.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FileImageCreaterTest
{
	@Test
	public void defaultImageFileGivesCodeAndImageOfTheAskedKind() throws Exception
	{
		// The assertions tie 6 to the length of the code and 120 and 50 to the image width and
		// height.
		IImageFile image = ImageCreater.create(null, IImageFile.IMAGE_TYPE_DIGITAL, 6, 120, 50);
		String value = image.createValue();
		assertTrue(value, value.matches("[0-9]{6}"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is written into memory, so ImageIO can read it back from the bytes.
		image.writeImage(out, value, null);
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(120, read.getWidth());
		assertEquals(50, read.getHeight());
	}
}
