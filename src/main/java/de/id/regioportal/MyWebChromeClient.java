/*
 * Subclasses WebChromeClient without overrides; the viewer tests only check that the WebView
 * carries an instance of this type.
 */
package de.id.regioportal;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient of the deep-link viewer; it keeps the WebView's default chrome behaviour.
 */
public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(Activity activity, Context context) {
    }
}
