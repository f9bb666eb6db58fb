// Stand-in for the Renren SDK's RenrenAuthListener (result of a sign-in).
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

public interface RenrenAuthListener {
	void onComplete(Bundle values);

	void onRenrenAuthError(RenrenAuthError renrenAuthError);

	void onCancelLogin();

	void onCancelAuth(Bundle values);
}
