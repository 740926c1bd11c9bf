/*
 * Shows a web page from the "url" extra with the "title" extra in the header. JavaScript is on,
 * and the back key walks back through the page history before leaving.
 */
package com.quarivel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarivel.app.R;
import com.quarivel.app.app.ScreenManager;
import com.quarivel.app.app.UncaughtException;

/**
 * 网页：显示轮播图的链接，extras "title"、"url"
 */
public class WebActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ScreenManager.getScreenManager().pushActivity(this);
		UncaughtException.getInstance().setContext(this);

		View title_view = findViewById(R.id.activity_web_title);
		TextView title_name = (TextView) title_view
				.findViewById(R.id.layout_head_btn_name);
		title_name.setText(getIntent().getStringExtra("title"));
		title_view.findViewById(R.id.layout_head_btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Header back leaves at once, skipping the page history.
						finish();
					}
				});

		webView = (WebView) findViewById(R.id.activity_web_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: after following two links inside the page, two back presses return to the first
		// page and a third finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
		return false;
	}
}
