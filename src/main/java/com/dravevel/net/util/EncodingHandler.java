/*
 * Renders a ZXing BitMatrix for the given contents and format into an ARGB bitmap, one pixel per
 * matrix cell.
 */
package com.dravevel.net.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class EncodingHandler {

	/**
	 * 生成条码图片，黑条白底；内容无法编码时为 null
	 */
	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major order: cell x 3, y 2 in a 10-wide matrix goes to index 23; set
					// cells are opaque black and the rest opaque white.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
