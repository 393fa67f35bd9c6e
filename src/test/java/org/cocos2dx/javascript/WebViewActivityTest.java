/*
 * Robolectric tests that build WebViewActivity through its lifecycle and then call its
 * WebViewClient, WebChromeClient and JavaScript bridge directly. They check the title, the loaded
 * HTML, how links are routed, when the activity finishes, and when the pay callback fires. Each
 * scenario opens a fresh activity through open, which also installs a listener that counts calls
 * in paid.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	/**
	 * Counts pay-success callbacks; JUnit makes a new instance for each test, so the count starts
	 * at zero in every test.
	 */
	private int paid;

	/**
	 * Registers the listener before building, and setup runs create, start and resume; the url
	 * extra carries HTML content, as opensWithTitleAndHtml shows.
	 */
	private ActivityController<WebViewActivity> open(String url) {
		WebViewActivity.setPayListener(() -> paid++);
		Intent intent = new Intent().putExtra("name", "Pay").putExtra("url", url).putExtra("type", "1");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private View view(WebViewActivity a, String name) {
		return a.findViewById(ResourceUtil.getId(a, name));
	}

	/**
	 * Returns true when the activity takes over the URL itself and false when it leaves the load
	 * to the WebView.
	 */
	private boolean click(WebViewActivity a, String url) {
		return shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, url);
	}

	@Test
	public void opensWithTitleAndHtml() {
		WebViewActivity a = open("<p>hi</p>").get();
		assertEquals("Pay", ((TextView) view(a, "ycx_tv_title")).getText().toString());
		assertEquals("<p>hi</p>", shadowOf(a.webView).getLastLoadDataWithBaseURL().data);
		// An empty url extra means loadDataWithBaseURL is never called.
		assertNull(shadowOf(open("").get().webView).getLastLoadDataWithBaseURL());
	}

	@Test
	public void walletLinkStartsAppThenClosesOnResume() {
		ActivityController<WebViewActivity> c = open("x");
		assertTrue(click(c.get(), "alipays://pay?id=1"));
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("alipays://pay?id=1", started.getDataString());
		assertFalse(c.get().isFinishing());
		// Pause then resume stands for returning from the wallet app, and the activity finishes
		// only at that point.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void resultLinksClose() {
		// None of these URLs is intercepted, yet each one closes the page.
		for (String url : new String[] {"https://www.baidu.com/", "https://a.cn/success", "https://a.cn/false"}) {
			WebViewActivity a = open("x").get();
			assertFalse(click(a, url));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void otherLinkLoadsInPlace() {
		WebViewActivity a = open("x").get();
		assertTrue(click(a, "https://a.cn/pay"));
		assertEquals("https://a.cn/pay", shadowOf(a.webView).getLastLoadedUrl());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backReportsSuccessOnlyAfterWalletLink() {
		// Back without a wallet link reports nothing, back after one reports exactly once, and
		// back with a null listener still finishes without throwing.
		WebViewActivity a = open("x").get();
		view(a, "ycx_ll_black").performClick();
		assertEquals(0, paid);
		assertTrue(a.isFinishing());
		a = open("x").get();
		click(a, "weixin://wxpay/1");
		view(a, "ycx_ll_black").performClick();
		assertEquals(1, paid);
		assertTrue(a.isFinishing());
		a = open("x").get();
		WebViewActivity.setPayListener(null);
		click(a, "weixin://wxpay/1");
		view(a, "ycx_ll_black").performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void bridgeRecordsResult() {
		WebViewActivity a = open("x").get();
		// path is read through reflection after each call.
		WebViewActivity.Handler handler = (WebViewActivity.Handler) shadowOf(a.webView).getJavascriptInterface("handler");
		String[][] cases = {{"1", "success"}, {"\u652f\u4ed8\u6210\u529f", "success"}, {"/success.html", "success"}, {"0", "false"}, {null, "false"}};
		for (String[] c : cases) {
			handler.show(c[0]);
			assertEquals(c[1], ReflectionHelpers.getField(a, "path"));
		}
		// After the bridge has recorded success, back following a wallet link leaves paid at zero.
		click(a, "weixin://wxpay/1");
		handler.show("1");
		view(a, "ycx_ll_black").performClick();
		assertEquals(0, paid);
	}

	@Test
	public void progressBarFollowsPage() {
		WebViewActivity a = open("x").get();
		WebView w = a.webView;
		View bar = view(a, "ycx_pb");
		shadowOf(w).getWebViewClient().onPageStarted(w, "u", null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(w).getWebViewClient().onPageFinished(w, "u");
		assertEquals(View.GONE, bar.getVisibility());
		// The bar is set visible again before each check, so each callback is tested on its own.
		bar.setVisibility(View.VISIBLE);
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "e", "u");
		assertEquals(View.GONE, bar.getVisibility());
		bar.setVisibility(View.VISIBLE);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "t");
		assertEquals(View.GONE, bar.getVisibility());
	}
}
