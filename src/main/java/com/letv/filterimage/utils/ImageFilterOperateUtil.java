/*
 * Turns a bitmap into a filtered copy. imageSpecific reads every pixel into one int array and runs
 * a fixed chain of per-pixel steps chosen by the index. The steps are curve tables, gray,
 * saturation, sepia, vignette and scanline. It then writes the array into a new ARGB_8888 bitmap.
 * Every step edits that shared array in place and keeps each pixel's alpha. Because the steps also
 * clamp or truncate, the order of steps inside a case changes the result.
 */
package com.letv.filterimage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片滤镜。imageSpecific 按 ImageFilterFrame 的位置
 * (0 原图 .. 17 扫射线) 在图片的像素上计算出一张新图，原图不变。
 */
public class ImageFilterOperateUtil {

	private Context context;

	public ImageFilterOperateUtil(Context context) {
		this.context = context;
	}

	/**
	 * @param src 原图
	 * @param filterIndex ImageFilterFrame 中的位置
	 * @return 处理后的新图；0（原图）返回 src 本身
	 */
	public Bitmap imageSpecific(Bitmap src, int filterIndex) {
		// Index 0 skips all work and returns the same Bitmap object, not a copy, so a caller that
		// recycles the result also recycles the source.
		if (filterIndex == 0) {
			return src;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// Row-major buffer with stride equal to width, so pixel (x, y) sits at y * width + x;
		// vignette and scanline index it that way.
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		// Indexes outside 1..17 fall to default and still return a new, unchanged copy of src.
		switch (filterIndex) {
		case 1:// xproii：强对比，暗部偏蓝，亮部偏黄
			// Each channel gets its own table; here blue is lifted at 0 (to 40) and capped at 255
			// (to 200) while red and green keep 0 and 255, which tints shadows blue and highlights
			// yellow.
			curves(pixels, curve(0, 0, 64, 40, 128, 140, 192, 220, 255, 255),
					curve(0, 0, 64, 48, 128, 138, 192, 215, 255, 255),
					curve(0, 40, 128, 128, 255, 200));
			vignette(pixels, width, height, 0.4f);
			break;
		case 2:// 黑白
			gray(pixels);
			break;
		case 3:// lomo：高饱和、高对比、暗角
			// Saturation runs before the curves, so the curve acts on already boosted colours;
			// both steps clamp, so swapping them gives a different image.
			saturation(pixels, 1.3f);
			int[] lomo = curve(0, 0, 64, 45, 128, 128, 192, 210, 255, 255);
			// One table for all three channels changes contrast without shifting the balance
			// between channels.
			curves(pixels, lomo, lomo, lomo);
			vignette(pixels, width, height, 0.7f);
			break;
		case 4:// 早起：暖色、低对比、暗角
			saturation(pixels, 0.8f);
			curves(pixels, curve(0, 30, 128, 150, 255, 245),
					curve(0, 20, 128, 128, 255, 220), curve(0, 10, 128, 100, 255, 180));
			vignette(pixels, width, height, 0.4f);
			break;
		case 5:// 沃尔登：提亮，暗部偏蓝，亮部偏黄
			saturation(pixels, 0.85f);
			curves(pixels, curve(0, 20, 255, 255), curve(0, 40, 255, 245),
					curve(0, 90, 255, 190));
			break;
		case 6:// 纳什维尔：偏粉，抬高黑位
			curves(pixels, curve(0, 40, 128, 160, 255, 255),
					curve(0, 20, 128, 130, 255, 230), curve(0, 80, 128, 120, 255, 180));
			break;
		case 7:// 怀旧：旧照片色
			sepia(pixels, 1f);
			break;
		case 8:// 恶魔：低饱和、偏紫、重暗角
			saturation(pixels, 0.6f);
			curves(pixels, curve(0, 20, 128, 110, 255, 220),
					curve(0, 0, 128, 100, 255, 200), curve(0, 30, 128, 120, 255, 210));
			vignette(pixels, width, height, 0.8f);
			break;
		case 9:// 烤面包：橙红暖色、暗角
			curves(pixels, curve(0, 60, 128, 180, 255, 255),
					curve(0, 20, 128, 120, 255, 230), curve(0, 0, 128, 90, 255, 200));
			vignette(pixels, width, height, 0.6f);
			break;
		case 10:// 布兰南：高对比、低饱和、偏黄绿
			saturation(pixels, 0.7f);
			curves(pixels, curve(0, 40, 64, 50, 128, 140, 192, 215, 255, 240),
					curve(0, 20, 64, 40, 128, 130, 192, 210, 255, 235),
					curve(0, 30, 64, 40, 128, 110, 192, 170, 255, 200));
			break;
		case 11:// 阿波罗：提亮、偏青
			curves(pixels, curve(0, 0, 255, 230), curve(0, 20, 128, 150, 255, 255),
					curve(0, 40, 128, 160, 255, 255));
			break;
		case 12:// 格瑟姆：高对比黑白、偏蓝
			// Gray runs first so every pixel has equal channels; the curves then differ only on
			// blue, which adds the bluish tint.
			gray(pixels);
			curves(pixels, curve(0, 0, 64, 40, 128, 128, 192, 215, 255, 255),
					curve(0, 0, 64, 40, 128, 128, 192, 215, 255, 255),
					curve(0, 20, 64, 60, 128, 145, 192, 225, 255, 255));
			break;
		case 13:// 1977：偏粉红、褪色
			curves(pixels, curve(0, 70, 128, 170, 255, 255),
					curve(0, 30, 128, 125, 255, 225), curve(0, 50, 128, 130, 255, 220));
			break;
		case 14:// 开尔文勋爵：浓烈的橙黄
			saturation(pixels, 1.2f);
			curves(pixels, curve(0, 60, 128, 200, 255, 255),
					curve(0, 30, 128, 140, 255, 230), curve(0, 20, 128, 80, 255, 150));
			break;
		case 15:// hefe：高对比、高饱和、偏暖、暗角
			saturation(pixels, 1.3f);
			curves(pixels, curve(0, 0, 64, 50, 128, 145, 192, 225, 255, 255),
					curve(0, 0, 64, 40, 128, 128, 192, 210, 255, 250),
					curve(0, 0, 64, 35, 128, 115, 192, 190, 255, 230));
			vignette(pixels, width, height, 0.5f);
			break;
		case 16:// 回忆：淡淡的旧照片色、低对比
			sepia(pixels, 0.6f);
			// The single table maps 0 to 40 and 255 to 220, squeezing every channel into a
			// narrower range.
			int[] memory = curve(0, 40, 255, 220);
			curves(pixels, memory, memory, memory);
			break;
		case 17:// 扫射线：每隔一行压暗
			scanline(pixels, width, height);
			break;
		default:
			break;
		}
		// The result is always ARGB_8888, whatever the config of src.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 由 (x, y) 点对连成的折线得到 0..255 的映射表，x 从 0 递增到 255
	 */
	private int[] curve(int... points) {
		// Points come as x,y pairs with x increasing; each segment fills table[x0..x1] by linear
		// interpolation with integer division, and a shared breakpoint is written twice with the
		// same value. Example, lomo at x = 96 between (64,45) and (128,128): 45 + 83 * 32 / 64 =
		// 45 + 41 = 86. Entries outside the first and last x stay 0.
		int[] table = new int[256];
		for (int i = 2; i < points.length; i += 2) {
			int x0 = points[i - 2], y0 = points[i - 1];
			int x1 = points[i], y1 = points[i + 1];
			for (int x = x0; x <= x1; x++) {
				table[x] = clamp(y0 + (y1 - y0) * (x - x0) / (x1 - x0));
			}
		}
		return table;
	}

	/**
	 * 三个通道分别按映射表变换
	 */
	private void curves(int[] pixels, int[] red, int[] green, int[] blue) {
		// Channel values are 0..255, so any 256-entry table can be indexed directly with them.
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = Color.argb(Color.alpha(c), red[Color.red(c)],
					green[Color.green(c)], blue[Color.blue(c)]);
		}
	}

	/**
	 * 灰度
	 */
	private void gray(int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int g = luminance(c);
			pixels[i] = Color.argb(Color.alpha(c), g, g, g);
		}
	}

	/**
	 * 饱和度：1 不变，小于 1 变淡，大于 1 变浓
	 */
	private void saturation(int[] pixels, float s) {
		// Each channel is pushed away from (s > 1) or toward (s < 1) the pixel's luminance, then
		// clamped. Example: (200,100,50) has luminance 124; with s = 1.3 it becomes 124 + 76 * 1.3
		// = 222, 124 - 24 * 1.3 = 92 and 124 - 74 * 1.3 = 27.
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int g = luminance(c);
			pixels[i] = Color.argb(Color.alpha(c),
					clamp((int) (g + (Color.red(c) - g) * s)),
					clamp((int) (g + (Color.green(c) - g) * s)),
					clamp((int) (g + (Color.blue(c) - g) * s)));
		}
	}

	/**
	 * 旧照片色，amount 为与原色混合的比例（1 为全部）
	 */
	private void sepia(int[] pixels, float amount) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			// The sepia weights sum above 1, so each full sepia value is clamped; blending with
			// amount between 0 and 1 then stays in range. Example: gray 100 gives sepia
			// (135,120,93), and amount 0.6 yields (121,112,95).
			int sr = clamp((int) (0.393f * r + 0.769f * g + 0.189f * b));
			int sg = clamp((int) (0.349f * r + 0.686f * g + 0.168f * b));
			int sb = clamp((int) (0.272f * r + 0.534f * g + 0.131f * b));
			pixels[i] = Color.argb(Color.alpha(c), (int) (r + (sr - r) * amount),
					(int) (g + (sg - g) * amount), (int) (b + (sb - b) * amount));
		}
	}

	/**
	 * 暗角：离中心越远越暗，角上压暗 strength
	 */
	private void vignette(int[] pixels, int width, int height, float strength) {
		// d is the squared distance from the centre divided by the squared half-diagonal. It
		// therefore runs from 0 at the centre to 1 at a corner, and f runs from 1 down to 1 -
		// strength. Example: with strength 0.4, a corner pixel's red 200 becomes 200 * 0.6 = 120.
		float cx = width / 2f, cy = height / 2f;
		float max = cx * cx + cy * cy;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				float f = 1 - strength * d;
				int i = y * width + x;
				int c = pixels[i];
				pixels[i] = Color.argb(Color.alpha(c), (int) (Color.red(c) * f),
						(int) (Color.green(c) * f), (int) (Color.blue(c) * f));
			}
		}
	}

	/**
	 * 扫射线：奇数行亮度减半
	 */
	private void scanline(int[] pixels, int width, int height) {
		// Starting at y = 1 and stepping by 2 darkens the second, fourth and later alternate rows;
		// a one-row image is left unchanged. Integer halving turns 255 into 127.
		for (int y = 1; y < height; y += 2) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int c = pixels[i];
				pixels[i] = Color.argb(Color.alpha(c), Color.red(c) / 2,
						Color.green(c) / 2, Color.blue(c) / 2);
			}
		}
	}

	/**
	 * Weighted sum of the three channels, truncated to int; gray and saturation both build on it.
	 */
	private int luminance(int c) {
		return (int) (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c));
	}

	/**
	 * Bounds a channel value to 0..255.
	 */
	private int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
