/*
 * Interface with one no-argument method, Success, for implementers to be notified through.
 */
package com.obvara.kechengbiao.yimilan.widgets;

public interface ErrorCorrectingCallback {
	void Success();
}
