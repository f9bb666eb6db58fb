// Stand-in for the QQ connect SDK's UiError (error of a login or share screen).
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
