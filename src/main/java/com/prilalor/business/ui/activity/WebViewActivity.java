/*
 * Simple web page screen. It takes "title" and "url" from the starting Intent, shows the title in
 * the title bar, and loads the page in a WebView. The title bar's left item closes the screen.
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilalor.business.R;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;

/**
 * Web page screen: shows the Intent's "title" in the title bar and loads its "url".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);
        // Both extras are read once in onCreate, so a later change to the Intent is not shown.
        titleFourView.getTvCenter().setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left title item is handled; it closes the whole screen rather than going
            // back a page.
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };
}
