// Stand-in for the QQ connect SDK's IUiListener (result of a login or share screen).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
