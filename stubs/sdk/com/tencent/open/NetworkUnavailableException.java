// Stand-in for the QQ connect SDK's NetworkUnavailableException (no network for an API request).
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
