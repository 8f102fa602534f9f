/*
 * Saves Bitmaps to files and reads image files back downscaled. save picks PNG or JPEG from the
 * path suffix, creates missing parent folders, and returns null rather than throwing on any
 * failure. compressImageFromFile decodes twice: first only the bounds, then the pixels at a
 * power-of-two sample size chosen so the result fits within MAX_WIDTH by MAX_HEIGHT.
 */
package cn.melnotec.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理工具类：压缩、保存
 */
public class BitmapUtils {

	/** 压缩后图片的最大宽高 */
	private static final int MAX_WIDTH = 480;
	/**
	 * Width and height are checked separately, so a landscape image is limited by the 480 width
	 * even if its height is small.
	 */
	private static final int MAX_HEIGHT = 800;

	/**
	 * 把图片保存到指定路径(.png保存为PNG，其它保存为JPEG)，目录不存在时先创建
	 * 
	 * @return 保存成功返回路径，失败返回null
	 */
	public static String save(Bitmap bitmap, String path) {
		if (bitmap == null || StringUtils.isEmpty(path)) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			// The suffix check ignores case, so ".PNG" is also saved as lossless PNG. Every other
			// name, including ones with no extension, is written as JPEG at quality 90.
			if (path.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			}
			fos.flush();
			return path;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
			return null;
		} finally {
			// Runs on both the success and the failure path, so the stream is closed even after
			// compress or flush throws.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		}
	}

	/**
	 * 按比例缩小读取图片文件，宽高不超过 480x800
	 * 
	 * @return 读取失败返回null
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example for a 2000x3000 file: 2000/1, 2000/2 and 2000/4 all exceed 480, so sampleSize
		// grows 1→2→4→8. At 8, 250 ≤ 480 and 375 ≤ 800, so the loop stops. Doubling keeps the
		// value a power of two.
		while (options.outWidth / sampleSize > MAX_WIDTH || options.outHeight / sampleSize > MAX_HEIGHT) {
			sampleSize *= 2;
		}
		// Must be reset before the second decode, or it would again return bounds only and no
		// Bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
