// Stand-in for the Renren SDK's RenrenAuthError (a failed sign-in).
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {
	private String error;

	public RenrenAuthError(String error){
		super(error);
		this.error = error;
	}

	public String getError(){
		return error;
	}
}
