// Stand-in for the Renren SDK's AsyncRenren: records publishStatus in target/shares.txt and answers the listener on the main thread.
package com.renren.api.connect.android;

import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

import stubsdk.Shares;

public class AsyncRenren {
	Renren renren;

	public AsyncRenren(Renren renren){
		this.renren = renren;
	}

	public void publishStatus(StatusSetRequestParam param, final AbstractRequestListener<StatusSetResponseBean> listener,
			boolean truncOption){
		Shares.record("renren", "text", param.getStatus(), "pic", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new StatusSetResponseBean());
			}
		});
	}
}
