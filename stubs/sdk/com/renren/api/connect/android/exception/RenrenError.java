// Stand-in for the Renren SDK's RenrenError (an error answer of the Renren API).
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {
}
