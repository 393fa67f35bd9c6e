package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private final int[] paid = {0};

	private ActivityController<WebViewActivity> open(String url) {
		WebViewActivity.setPayListener(() -> paid[0]++);
		Intent intent = new Intent().putExtra("name", "Pay").putExtra("url", url).putExtra("type", "1");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private View view(WebViewActivity a, String name) {
		return a.findViewById(ResourceUtil.getId(a, name));
	}

	@Test
	public void opensWithTitleAndHtml() {
		WebViewActivity a = open("<p>hi</p>").get();
		assertEquals("Pay", ((TextView) view(a, "ycx_tv_title")).getText().toString());
		assertEquals("<p>hi</p>", shadowOf(a.webView).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(open("").get().webView).getLastLoadDataWithBaseURL());
	}
}
