// Stand-in for the Tencent Weibo SDK's WeiboAPI: records addWeibo/addPic in target/shares.txt and answers HttpCallback.onResult on the main thread.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import stubsdk.Shares;

public class WeiboAPI {
	AccountModel account;

	public WeiboAPI(AccountModel account){
		this.account = account;
	}

	/**
	 * Unlike the SDK, which posts the text to Tencent Weibo over the network, this stub only
	 * passes it to Shares.record and always reports success.
	 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> targetClass, int resultType){
		Shares.record("tencentweibo", "text", content, "pic", "");
		answer(callback, new ModelResult(true, false, ""));
	}

	/** A missing picture (undecodable temp file) is refused. */
	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> targetClass, int resultType){
		if(pic == null){
			answer(callback, new ModelResult(false, false, "图片读取失败"));
			return;
		}
		Shares.record("tencentweibo", "text", content, "pic", pic.getWidth() + "x" + pic.getHeight());
		answer(callback, new ModelResult(true, false, ""));
	}

	void answer(final HttpCallback callback, final ModelResult result){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
