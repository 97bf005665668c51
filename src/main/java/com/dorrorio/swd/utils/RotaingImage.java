/*
 * Decodes an image file and, when its EXIF orientation says 90, 180 or 270 degrees, returns a copy
 * rotated by that angle. Any other orientation value, including the mirrored ones, or EXIF that
 * cannot be read, gives 0, and the bitmap is returned as decoded.
 */
package com.dorrorio.swd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 按照图片的 EXIF 方向信息把图片旋转摆正
 */
public class RotaingImage {

	/**
	 * 读取图片并旋转摆正
	 * @param path 图片路径
	 * @return 摆正后的图片，无法读取时返回 null
	 */
	public static Bitmap rotaing(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int degree = readPictureDegree(path);
		// A failed decode returns null, and a zero angle returns the decoded bitmap without
		// copying it.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the source itself, so the source is recycled only when a new
		// bitmap was made; this keeps the returned bitmap usable.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 读取图片的旋转角度
	 */
	private static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing orientation tag falls back to ORIENTATION_NORMAL, which the switch maps to
			// 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
