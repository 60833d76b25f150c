/*
 * Checked exception that stores an integer code and returns it through getCode.
 */
package com.dalnovan.player.core;

public class ErrorCodeException extends Exception {
	private int code;
	public ErrorCodeException(int code) {
		this.code = code;
	}
	public int getCode() {
        return code;
	}
}
