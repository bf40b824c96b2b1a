/*
 * Checks that each legal page opens from its link in MainActivity's form and behaves the same way.
 * checkPage clicks the link and takes the activity that is started next. It then asserts the
 * page's class, that its WebView first loaded the URL from the given string resource, and that
 * JavaScript is on. It also checks that a followed link stays inside the WebView, that Back steps
 * through the WebView's history, and that Up leads to MainActivity. The two tests differ only in
 * the resource ids and the activity class they pass in.
 */
package de.id.regioportal;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the terms and privacy pages, opened from their links in the form. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static void checkPage(int linkId, Class<?> pageClass, int webViewId, int urlId) {
        MainActivity app = AppLauncher.startApp();
        app.findViewById(linkId).performClick();
        Activity page = AppLauncher.startNext(app);
        assertEquals(pageClass, page.getClass());

        WebView webView = page.findViewById(webViewId);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(page.getString(urlId), shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        String link = "http://localhost:18080/weiter.html";
        // A true result means the page's WebViewClient handled the URL itself, and the next assert
        // requires that it loaded the link into this same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadow.getLastLoadedUrl());

        // The engine keeps the history of loaded pages; Robolectric's WebView leaves that to the test.
        shadow.pushEntryToHistory(page.getString(urlId));
        shadow.pushEntryToHistory(link);
        // With the start URL and the link in history, Back must be consumed by the page (true) and
        // go back to the start URL rather than close the activity.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(page.getString(urlId), webView.getUrl());

        // Up: AppCompat shows it for the declared parent, and NavUtils navigates up to that parent.
        ActionBar bar = ((AppCompatActivity) page).getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(page).getComponent().getClassName());
        // android.R.id.home is the id the Up button sends, and true means the page handled it.
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void termsPage() {
        checkPage(R.id.AGBs, AGBsActivity.class, R.id.webviewAGBs, R.string.AGBsLink);
    }

    @Test
    public void privacyPage() {
        // The ids are spelled as in the resources, so the WebView id is not simply the link id
        // with a prefix.
        checkPage(R.id.Datenschutzerklärung, DatenschutzerklaerungActivity.class,
                R.id.webviewDatenschutzerkärung, R.string.datenschutzLink);
    }
}
