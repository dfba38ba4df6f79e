/*
 * Shows the bundled privacy policy HTML from the app assets in a WebView with JavaScript enabled.
 * PolicyWebViewClient shows the progress bar while a page loads and hides it when loading ends. It
 * answers every link tap by loading the policy again, so the view never leaves that page. The up
 * arrow closes the activity.
 */
package com.ralbetix.gamelauncher.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbetix.gamelauncher.R;

public class PrivacyActivity
extends AppCompatActivity {
    /**
     * Kept in a field so the client can reload the same page whenever a link is tapped.
     */
    private String currentUrl;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_privacy);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.webView = this.findViewById(R.id.webView);
        this.progressBar = this.findViewById(R.id.progressBar);
        WebSettings settings = this.webView.getSettings();
        // Single-column layout reflows the page content to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.reload();
        this.currentUrl = "file:///android_asset/privacy_policy.html";
        this.webView.loadUrl(this.currentUrl);
        // The client is given the progress bar so it can toggle it on each page start and finish.
        this.webView.setWebViewClient(new PolicyWebViewClient(this.progressBar));
        this.webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow only finishes; super is still consulted for every item.
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class PolicyWebViewClient
    extends WebViewClient {
        ProgressBar progressBar;

        PolicyWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            this.progressBar.setVisibility(View.VISIBLE);
        }

        // Keep navigation on the policy page instead of following links
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true tells the WebView the URL was handled, so the tapped link never
            // loads. Reloading the policy starts a new load, which shows and then hides the
            // progress bar again.
            webView.loadUrl(PrivacyActivity.this.currentUrl);
            return true;
        }
    }

}
