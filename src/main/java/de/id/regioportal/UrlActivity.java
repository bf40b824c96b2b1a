/*
 * Shows a page opened from an incoming VIEW intent in a WebView driven by MyWebViewClient and
 * MyWebChromeClient. onCreate sets the layout, builds the clients, styles the progress bar and
 * toolbar, then passes the intent data to openUrl, which picks the address from its query
 * parameters. Back presses walk the WebView history before leaving the activity, and the up button
 * starts MainActivity.
 */
package de.id.regioportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

public class UrlActivity extends AppCompatActivity {

    MyWebViewClient instance_deepLink;
    MyWebChromeClient instanceChromeClient_deepLink;
    Activity activity;
    WebView mWebViewURL;
    ShareDialog shareDialog;
    private SmoothProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Runs before the client is built, whose constructor creates a ShareDialog.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Must come after setContentView, because the client's constructor finds the progress bar
        // by id in this activity.
        instance_deepLink = new MyWebViewClient(this,UrlActivity.this);
        instanceChromeClient_deepLink = new MyWebChromeClient(this,UrlActivity.this);
        mProgressBar = this.findViewById(R.id.progressBar);
        mProgressBar.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        this.getResources().getIntArray(R.array.progress_background_colors),
                        ((SmoothProgressDrawable)mProgressBar.getIndeterminateDrawable()).getStrokeWidth()));

        activity = this;

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        //Tint upArrow with the color
        upArrow.setColorFilter(getResources().getColor(R.color.toolbarTitleColor), PorterDuff.Mode.SRC_ATOP);
        //Set the upArrow for the toolbar
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Found before the intent check, so onResume and onPause have a WebView even when no URL
        // is opened.
        mWebViewURL = findViewById(R.id.mWebView);
        if(action == Intent.ACTION_VIEW && data != null)
        {
            openUrl(data);
        }

        shareDialog = new ShareDialog(this);
    }

    private void openUrl(Uri data)
    {
        // A url parameter wins over onlineID; it is loaded only when its scheme is http or https,
        // and otherwise nothing loads.
        String  urlId =data.getQueryParameter("url");
        String onlineId = data.getQueryParameter("onlineID");
        WebSettings webSettings = mWebViewURL.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebViewURL.setWebViewClient(instance_deepLink);
        mWebViewURL.setWebChromeClient(instanceChromeClient_deepLink);
        if(urlId != null) {
            if (isWebUrl(urlId)) {
                mWebViewURL.loadUrl(urlId);
            }
        }
        else if(onlineId != null)
        {
            // For onlineID 123 this loads the base from R.string.url followed by /-123.html.
            String onlineIdLink = this.getResources().getString(R.string.url).concat( "/-").concat(onlineId).concat(
                    ".html");
            mWebViewURL.loadUrl(onlineIdLink);
        }
    }

    private static boolean isWebUrl(String url)
    {
        String scheme = Uri.parse(url).getScheme();
        // The scheme comparison ignores case, so HTTPS links pass too; a URL without a scheme
        // gives null and is rejected.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow starts MainActivity with a plain intent instead of calling
                // finish().
                Intent intent = new Intent(UrlActivity.this, MainActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first; only when there is none does the key
        // fall through to the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.mWebViewURL.canGoBack()) {
            mWebViewURL.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebViewURL.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        mWebViewURL.onPause();
    }



}
