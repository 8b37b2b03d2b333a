/*
 * Shows one web page. getExtras fills title and url before setToolbar and loadUrl read them, so
 * that order must stay. The right-hand toolbar slots are hidden, leaving only the back arrow.
 */
package com.garmevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.android.R;

/**
 * Shows one web page, such as the terms or the privacy policy: the "title" extra in the toolbar
 * and the "url" extra in the WebView. Back closes it.
 */
public class CommonWebview extends CommonActivity {

    /**
     * Both stay null when the intent has no extras; the toolbar title then shows blank.
     */
    private String title;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        // Must run before setToolbar and loadUrl, which both read the fields it sets.
        getExtras();

        setToolbar();

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links on the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // No WebView settings are changed, so the page loads with the platform defaults.
        webView.loadUrl(url);
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            url = extras.getString("url");
        }
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            ivRight.setVisibility(View.GONE);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setVisibility(View.GONE);
        }
    }
}
