package com.zenlelin.opp.frame.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理：压缩、转码
 */
public class ClippingPicture {

	/** JPEG 压缩后的字节 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		return Base64.encodeToString(bitmapToBytes(bitmap), Base64.NO_WRAP);
	}

	public static String bitmapToBase64(String path) {
		return bitmapToBase64(decodeBitmapSd(path));
	}

	public static Bitmap decodeBitmapSd(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 按比例缩小，使宽高不超过 maxWidth × maxHeight */
	public static Bitmap decodeResizeBitmapSd(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
