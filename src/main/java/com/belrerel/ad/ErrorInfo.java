/*
 * Carries an error code and message with a retry count and a retry limit; all start at zero or the
 * empty string and change only through the accessors.
 */
package com.belrerel.ad;

public class ErrorInfo {
	private int code = 0;
	
	
	private int retryCount = 0;
	
	private int maxRetries = 0;
	
	private String message = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public String getMessage() {
		return message;
	}
	
	
	
	
}
