package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewActivity extends Activity {

	protected WebView  webView;

	private String name;
	private String url;
	private String type;
	private String path;
	private ProgressBar progressBar;
	private boolean isShowing = false;
	/**
	 * Static, so it is shared by every instance and outlives any one activity; setPayListener must
	 * run before the back button is pressed for a payment to be reported.
	 */
	private static PayListener listener;

	public static void setPayListener(PayListener payListener) {
		listener = payListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题 必须写在 setContenView 之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "ycx_webview"));
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		Log.v("zch","name=="+name);
		Log.v("zch","url=="+url);
		Log.v("zch","type=="+type);

		initView();

		// "url" extra carries the HTML content to display
		if (!TextUtils.isEmpty(url)) {
			Log.v("zch",name);
			loadData(webView,url);
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only after a payment scheme was handed to another app, so returning from that app
		// finishes this screen; the first resume after onCreate sees false.
		if (isShowing) {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {

		findViewById(ResourceUtil.getId(this, "ycx_ll_black")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a payment scheme still held in path counts here, so the "success" or
				// "false" strings written by Handler.show never call the listener.
				if (listener != null && path != null && (path.startsWith("weixin://") || path.startsWith("alipays://"))) {
					listener.onPaySuccess();
				}
				finish();
			}
		});
		((TextView)findViewById(ResourceUtil.getId(this, "ycx_tv_title"))).setText(name);
		progressBar = findViewById(ResourceUtil.getId(this,"ycx_pb"));
		webView = findViewById(ResourceUtil.getId(this, "ycx_webView"));
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		//支持js
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(new Handler(), "handler");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Recorded before any branch so the back button sees the latest link even when the
				// load is handed off or cancelled.
				path = url;
				Log.e("Webview",url);

				// If no app resolves the intent, startActivity throws ActivityNotFoundException
				// and false lets the WebView try the URL itself; isShowing stays false because it
				// is set after the call.
				try {
					if (url.startsWith("weixin://") //微信
							|| url.startsWith("alipays://") //支付宝
					) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						isShowing = true;
						Log.v("zch","11111111111111111");
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				// These three checks run in order and match substrings anywhere in the URL, so for
				// example ".../pay?result=success" closes the screen; returning false lets the
				// load continue while finish takes effect.
				if(!TextUtils.isEmpty(url)&&url.contains("www.baidu.com")){
					Log.v("zch","2222222222222222");
					finish();
					return false;
				}
				if(!TextUtils.isEmpty(url)&&url.contains("success")){
					Log.v("zch","333333333333333");
					finish();
					return false;
				}
				if(!TextUtils.isEmpty(url)&&url.contains("false")){
					Log.v("zch","44444444444444");
					finish();
					return false;
				}
				Log.v("zch","5555555555555");
				// Any other URL is loaded explicitly in the same view, and true stops the default
				// handling.
				loadurl(view, url);

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {

				// Hides the bar as soon as a title arrives, independent of onPageFinished.
				progressBar.setVisibility(View.GONE);
				super.onReceivedTitle(view, title);
			}});


	}


	public void loadurl(final WebView view, final String url) {
		Log.v("zch","66666666666666"+url);
		Log.d("Webview","load url " + url);
		view.loadUrl(url);
	}


	public void loadData(final WebView view, final String data) {
		Log.d("Webview","loadData " + data);
		Log.v("zch","loadData"+data);
		// With a null base URL the HTML is treated as about:blank, so relative links inside it
		// have no real base to resolve against.
		view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}

	class Handler {
		@JavascriptInterface
		public void show(String code) {
			// Called from page JavaScript as handler.show(code) on a WebView thread, not the UI
			// thread; "1", the listed text or "success.html" map to "success", anything else
			// including null maps to "false".
			if(code != null && (code.contains("\u652f\u4ed8\u6210\u529f") || code.equals("1") || code.contains("success.html"))) {
				path = "success";
			} else {
				path = "false";
			}
		}
	}


}
