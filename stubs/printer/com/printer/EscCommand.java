/*
 * Stand-in for the Gprinter SDK's ESC/POS command builder (no registry serves it): each call adds
 * the ESC/POS bytes of its command; text goes in GB18030, as the printer reads it.
 */
package com.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

	public enum JUSTIFICATION {
		LEFT, CENTER, RIGHT
	}

	public enum ENABLE {
		OFF, ON
	}

	public enum WIDTH_ZOOM {
		MUL_1, MUL_2
	}

	public enum HEIGHT_ZOOM {
		MUL_1, MUL_2
	}

	private final Vector<Byte> command = new Vector<Byte>();

	private void add(int... bytes) {
		for (int b : bytes) {
			command.add((byte) b);
		}
	}

	/** ESC @ */
	public void addInitializePrinter() {
		add(0x1b, 0x40);
	}

	/** ESC SP n */
	public void addSetCharacterRightSpace(byte n) {
		add(0x1b, 0x20, n);
	}

	/** ESC a n */
	public void addSetJustification(JUSTIFICATION just) {
		add(0x1b, 0x61, just.ordinal());
	}

	/** ESC E n */
	public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
		add(0x1b, 0x45, enable.ordinal());
	}

	/** GS ! n: width times in the high nibble, height times in the low one */
	public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
		add(0x1d, 0x21, width.ordinal() << 4 | height.ordinal());
	}

	public void addText(String text) {
		for (byte b : text.getBytes(Charset.forName("GB18030"))) {
			command.add(b);
		}
	}

	/** GS v 0: the image as rows of dots, a set bit for each dark pixel; nothing for no image */
	public void addRastBitImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = (width + 7) / 8;
		add(0x1d, 0x76, 0x30, 0, rowBytes & 0xff, rowBytes >> 8, height & 0xff, height >> 8);
		for (int y = 0; y < height; y++) {
			for (int xb = 0; xb < rowBytes; xb++) {
				int b = 0;
				for (int bit = 0; bit < 8; bit++) {
					int x = xb * 8 + bit;
					if (x < width) {
						int p = bitmap.getPixel(x, y);
						int luminance = ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000;
						if ((p >>> 24) > 127 && luminance < 128) {
							b |= 0x80 >> bit;
						}
					}
				}
				add(b);
			}
		}
	}

	public Vector<Byte> getCommand() {
		return command;
	}
}
