// Stand-in for the QQ connect SDK's HttpStatusException (an API answer with a bad HTTP status).
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message){
		super(message);
	}
}
