// Stand-in for the WeChat SDK's platformtools.Util (bitmap to bytes for thumbnails).
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** A missing bitmap (e.g. an undecodable temp file) gives null. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle){
		if(bmp == null){
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if(needRecycle){
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
