// Stand-in for the Renren SDK's PhotoHelper: records the photo upload in target/shares.txt and answers the listener on the main thread.
package com.renren.api.connect.android.photos;

import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;

import java.io.FileNotFoundException;

import stubsdk.Shares;

public class PhotoHelper {
	Renren renren;

	public PhotoHelper(Renren renren){
		this.renren = renren;
	}

	/** A photo file that is not there is a fault. */
	public void asyncUploadPhoto(PhotoUploadRequestParam param, final AbstractRequestListener<PhotoUploadResponseBean> listener){
		Handler handler = new Handler(Looper.getMainLooper());
		if(param.file == null || !param.file.exists()){
			final String path = param.file == null ? "" : param.file.getPath();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFault(new FileNotFoundException(path));
				}
			});
			return;
		}
		Shares.record("renren", "text", param.caption, "pic", param.file.getPath());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new PhotoUploadResponseBean());
			}
		});
	}
}
