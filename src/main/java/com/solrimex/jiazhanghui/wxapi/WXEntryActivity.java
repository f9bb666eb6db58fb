/*
 * Shares a web page to WeChat and then closes. onCreate builds the SDK handle with the
 * application's app id. If WeChat is missing, it finishes at once and shows a toast. Otherwise it
 * registers the app, turns the serialized WeixinModel in the "weixin" extra into a webpage message
 * with a thumbnail, sends it to the scene given by the "scene" extra, and finishes. onReq and
 * onResp are empty, so nothing WeChat sends back is acted on.
 */
package com.solrimex.jiazhanghui.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.WeixinModel;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	IWXAPI api = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(
					WXEntryActivity.this,((JZHApplication)getApplicationContext()).app_id, false);
		if(!api.isWXAppInstalled())
		{
			finish();
			Toast.makeText(WXEntryActivity.this, "微信尚未安装，请安装后再试试吧", 3000).show();
		}
		else
		{
			api.registerApp(((JZHApplication)getApplicationContext()).app_id);
			// Without a "weixin" extra nothing is sent and the activity just finishes.
			if(getIntent().getExtras().getSerializable("weixin") != null)
			{
				WeixinModel model = (WeixinModel) getIntent().getExtras().getSerializable("weixin");
				WXWebpageObject w_obj = new WXWebpageObject();
				w_obj.webpageUrl = model.getUrl();
				WXMediaMessage m_mess = new WXMediaMessage(w_obj);
				m_mess.title = model.getTitle();
				m_mess.description = model.getText();

				if(!model.getImage().equals(""))
				{
					// The thumbnail is read from the local temp folder, using the last path
					// segment of the image URL: an image of "img/2/a.jpg" is loaded from <external
					// storage>/jiazhanghui/temp/a.jpg.
					String filePath = Environment.getExternalStorageDirectory().getPath()+"/jiazhanghui/temp/"+
											model.getImage().substring(model.getImage().lastIndexOf("/")+1, model.getImage().length());
					Bitmap bmp = BitmapFactory.decodeFile(filePath);
					m_mess.thumbData = Util.bmpToByteArray(bmp,true);
				}
				else
				{
					// With no image given, the launcher icon serves as the thumbnail.
					Bitmap bmp = BitmapFactory.decodeResource(WXEntryActivity.this.getResources(), R.drawable.ic_launcher);
					m_mess.thumbData = Util.bmpToByteArray(bmp,true);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();

				req.transaction = this.buildTransaction("webpage");
				req.message = m_mess;
				// Bundle.getInt returns 0 when the "scene" extra is absent.
				req.scene = getIntent().getExtras().getInt("scene");
				api.sendReq(req);
				api.handleIntent(getIntent(), this);
			}
			finish();
		}
	}

	@Override
	public void onReq(BaseReq arg0)
	{
	}

	@Override
	public void onResp(BaseResp arg0)
	{
	}

	/**
	 * Appends the current millisecond time to the type, so "webpage" at 1234 ms gives
	 * "webpage1234"; a null type yields the time alone.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
