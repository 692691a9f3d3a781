/*
 * Makes verification codes and draws them: createValue picks length random characters from a set
 * chosen by type, and writeImage renders a given value on a width by height image. One
 * SecureRandom serves both steps. width, height, length and type must be set before use.
 */
package com.valvalio.web.servlet.file;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The default verification-code image: a random code of digits (type 1), letters (3), Chinese
 * characters (5) or digits and letters (any other type), drawn with noise lines as a PNG.
 */
public class DefaultImageFile implements IImageFile {
	
	private static final String DIGITS = "0123456789";
	
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	
	private static final String CHINESE = "的一是在不了有和人这中大为上个国我以要他时来用们生到作地于出就分对成会可主发年动同工也能下过子说产种面而方后多定行学法所民得经";
	
	private final Random random = new SecureRandom();
	
	private int type;
	
	private int length;
	
	private int width;
	
	private int height;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String createValue() {
		// Any type other than the three named constants uses the 34-character digits-plus-letters
		// set; a length of zero or less gives "".
		String chars = type == IMAGE_TYPE_DIGITAL ? DIGITS : type == IMAGE_TYPE_LETTERS ? LETTERS
				: type == IMAGE_TYPE_CHINESE ? CHINESE : DIGITS + LETTERS;
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < length; i++)
			value.append(chars.charAt(random.nextInt(chars.length())));
		return value.toString();
	}

	/**
	 * Draws value on a width x height image with noise and writes it to out as PNG. realPath (the
	 * web-app root) is not used: the fonts are the system's.
	 */
	public void writeImage(OutputStream out, String value, String realPath)
			throws IOException {
		// width and height must be positive, because both BufferedImage and nextInt reject zero.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Background channels fall in 235–254, noise lines in 0–199 and text in 0–119, so the
			// text always stays darker than the background.
			g.setColor(new Color(235 + random.nextInt(20), 235 + random.nextInt(20), 235 + random.nextInt(20)));
			g.fillRect(0, 0, width, height);
			for (int i = 0; i < 12; i++) {
				g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
				g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
			}
			// n is at least 1, so an empty value cannot divide by zero. With width 120 and 4
			// characters, cell is 30; with height 40 the font size is min(30, 30) = 30, and it is
			// never below 8.
			int n = Math.max(value.length(), 1);
			int cell = width / n;
			g.setFont(new Font(type == IMAGE_TYPE_CHINESE ? Font.DIALOG : Font.SANS_SERIF, Font.BOLD,
					Math.max(Math.min(height * 3 / 4, cell), 8)));
			for (int i = 0; i < value.length(); i++) {
				g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
				// Each glyph is tilted between -20 and 20 degrees.
				double angle = (random.nextInt(41) - 20) * Math.PI / 180;
				int x = i * cell + cell / 6;
				int y = height * 3 / 4;
				// Each glyph is rotated about its own baseline point, and the rotation is undone
				// so the next glyph starts upright.
				g.rotate(angle, x, y);
				g.drawString(String.valueOf(value.charAt(i)), x, y);
				g.rotate(-angle, x, y);
			}
		} finally {
			g.dispose();
		}
		ImageIO.write(image, "png", out);
	}
}
