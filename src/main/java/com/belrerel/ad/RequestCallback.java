/*
 * Reports a request's outcome: a failure with code, count, raw text, extra and message, or a
 * success with result, raw text and extra.
 */
package com.belrerel.ad;

public interface RequestCallback {
	void requestFailed(int code,int count,String raw,Object extra,String message);
	void requestSuccess(Object result,String raw,Object extra);
}
