/*
 * Bitmap helpers for rounded corners, box blur and proportional scaling. The rounded corners come
 * from drawing a rounded rectangle filled through a clamped bitmap shader. The blur copies all
 * pixels into an array and runs one row pass that writes its result transposed. It then runs the
 * same pass on that output, so the second pass blurs columns and transposes the pixels back.
 */
package com.calbenor.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理：圆角、模糊、按宽/高等比缩放
 */
public class UtilImage {

	/**
	 * 圆角图片，圆角半径不小于边长一半时为圆形
	 * 
	 * @param pixels 圆角半径（像素）
	 * @return 没有图片（如地址为空时图片加载器给出的null）时返回null
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		return output;
	}

	/**
	 * 均值模糊：先横向、再纵向取半径radius内像素的平均值
	 * 
	 * @param canReuseInBitmap 为true且原图可修改时直接在原图上模糊，否则模糊其副本
	 */
	public static Bitmap blurBitmap(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, transposed, w, h, radius);
		// Width and height are swapped here, so this pass blurs the original columns and writes
		// back into the original row-major layout.
		blurRows(transposed, pixels, h, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 对in的每一行（宽w、共h行）做滑动窗口均值，结果转置写入out，边缘取最近的像素
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		int div = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -radius; i <= radius; i++) {
				// Primes the window for x = 0 with the 2*radius+1 pixels centred on it, clamped to
				// the row; e.g. radius 2 adds pixel 0 three times, then pixels 1 and 2.
				addPixel(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// Slides the window one step by dropping the pixel at x - radius and adding x +
				// radius + 1, both clamped, so the count stays div.
				addPixel(sum, in[row + Math.max(x - radius, 0)], -1);
				addPixel(sum, in[row + Math.min(x + radius + 1, w - 1)], 1);
			}
		}
	}

	private static void addPixel(int[] sum, int pixel, int sign) {
		for (int i = 0; i < 4; i++) {
			// sum keeps alpha, red, green and blue in that order, matching the shifts 24, 16, 8
			// and 0 used when packing.
			sum[i] += sign * (pixel >>> (24 - 8 * i) & 0xff);
		}
	}

	/**
	 * 等比缩放到指定宽度
	 */
	public static Bitmap lessenBitmapOfWidth(Bitmap bitmap, int width) {
		// E.g. 400x300 scaled to width 200 gives height 150; rounding is floored at 1 so a very
		// flat image still gets a valid height.
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 等比缩放到指定高度
	 */
	public static Bitmap lessenBitmapOfHeight(Bitmap bitmap, int height) {
		int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
