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
 * Shows the page named by R.string.datenschutzLink in a WebView with JavaScript on. Links open in
 * place, and Back steps through the visited pages first.
 */
public class DatenschutzerklaerungActivity extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datenschutzerklaerung);

        // The id contains a non-ASCII character and must match the layout resource exactly, or the
        // lookup finds no view.
        mWebView = findViewById(R.id.webviewDatenschutzerkärung);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Keeps tapped links in this WebView instead of handing them to another app.
        mWebView.setWebViewClient(new DatenschutzerklaerungActivity.MyWebViewClient(this));
        mWebView.loadUrl(getResources().getString(R.string.datenschutzLink));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Returning true stops the activity from closing while earlier pages remain.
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
                // Up leaves the screen for its declared parent, whatever the web history holds.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
