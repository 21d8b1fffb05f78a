/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.view;

import android.os.Bundle;
import android.webkit.WebView;

import m.client.android.library.core.managers.ActivityHistoryManager;

/**
 * Shows the app's pages in a WebView; started with a TARGET_URL extra it loads that page.
 */
public class MainActivity extends AbstractActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        ActivityHistoryManager.getInstance().addActivity(this);

        String targetUrl = getIntent().getStringExtra("TARGET_URL");
        if (targetUrl != null) {
            webView.loadUrl(targetUrl);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityHistoryManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public WebView getWebView() {
        return webView;
    }
}
