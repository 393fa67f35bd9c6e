/*
 * Single-method callback that WebViewActivity uses to report a successful payment.
 */
package org.cocos2dx.javascript;

public interface PayListener {
	void onPaySuccess();
}
