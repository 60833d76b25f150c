/*
 * Single-method hook that a dialog calls when its action completes.
 */
package com.dalnovan.common.dialog;

public interface Callback {
	public void onComplete();
}
