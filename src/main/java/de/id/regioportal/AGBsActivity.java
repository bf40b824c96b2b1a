package de.id.regioportal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Shows the page named by R.string.AGBsLink in a WebView with JavaScript on. Links stay inside the
 * view, and Back walks the page history before leaving.
 */
public class AGBsActivity extends AppCompatActivity {

    WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agbs);

        mWebView = findViewById(R.id.webviewAGBs);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Without this client, tapped links could be handed to an external browser; it keeps
        // navigation inside this WebView.
        mWebView.setWebViewClient(new AGBsActivity.MyWebViewClient(this));
        mWebView.loadUrl(getResources().getString(R.string.AGBsLink));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Consuming Back while history exists means the activity closes only once the first
            // page is showing again.
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        private final WeakReference<Activity> mActivityRef;
        /** Constructor */
        public MyWebViewClient(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        //whenever you click on a link within a webview,
        //your client has a chance to intercept the click
        //and decide what to do with the URL.
        // In this case, we just load the URL
        //in the same WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    //Menü Button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes to the parent activity declared for this one, skipping any web history.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
