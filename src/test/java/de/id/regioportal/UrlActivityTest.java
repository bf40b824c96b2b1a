/*
 * Robolectric tests for UrlActivity, started through browsable regioportal deep links. The first
 * test covers which links load, either an http url parameter or an onlineID turned into a page
 * address, the progress bar driven by MyWebViewClient's page callbacks, Back through the WebView
 * history and Up to MainActivity. The second calls shouldOverrideUrlLoading directly with mail,
 * messenger, social, PDF and plain links, installing test packages and intent filters through
 * ShadowPackageManager to switch each case from a toast fallback to an external app.
 */
package de.id.regioportal;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.internal.NativeProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the deep-link viewer and what its links do. */
@RunWith(RobolectricTestRunner.class)
public class UrlActivityTest {

    /**
     * The page is never fetched; ShadowWebView only records which URL was loaded.
     */
    private static final String PAGE = "http://localhost:18080/artikel.html";

    private static ShadowWebView web(UrlActivity viewer) {
        // Shadow of the viewer's WebView, which records the last loaded URL and the attached
        // clients.
        return shadowOf((WebView) viewer.findViewById(R.id.mWebView));
    }

    @Test
    public void viewerLoadsTheLinkedPage() {
        UrlActivity viewer = (UrlActivity) AppLauncher.startDeepLink("regioportal://artikel?url=" + PAGE);
        ShadowWebView web = web(viewer);
        // The url query parameter is loaded exactly as given.
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(web.getWebViewClient() instanceof MyWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof MyWebChromeClient);

        // An ftp address in url is not loaded at all.
        assertNull(web((UrlActivity) AppLauncher.startDeepLink("regioportal://artikel?url=ftp://localhost/a")).getLastLoadedUrl());
        UrlActivity byId = (UrlActivity) AppLauncher.startDeepLink("regioportal://artikel?onlineID=42");
        // onlineID 42 yields the url string resource followed by /-42.html.
        assertEquals(byId.getString(R.string.url) + "/-42.html", web(byId).getLastLoadedUrl());
        // Started without a link, the viewer stays empty.
        assertNull(web((UrlActivity) AppLauncher.start(new Intent(Intent.ACTION_VIEW).setClass(byId, UrlActivity.class)))
                .getLastLoadedUrl());

        // Progress bar while a page loads.
        WebView view = viewer.findViewById(R.id.mWebView);
        SmoothProgressBar progress = viewer.findViewById(R.id.progressBar);
        // The indeterminate drawable must be Animatable so the test can read whether it runs.
        assertTrue(progress.getIndeterminateDrawable() instanceof Animatable);
        Animatable bar = (Animatable) progress.getIndeterminateDrawable();
        // Calling the client's callbacks directly drives the bar without a real page load.
        web.getWebViewClient().onPageStarted(view, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(bar.isRunning());
        web.getWebViewClient().onPageFinished(view, PAGE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // The bar hides at once on finish, but its animation stops only after the looper advances;
        // five seconds of idle time must be enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(bar.isRunning());

        // Back walks the history, Up opens the start.
        web.pushEntryToHistory(PAGE);
        // Two history entries give Back a page to return to; onKeyDown returns true when it
        // consumed the key.
        web.pushEntryToHistory("http://localhost:18080/weiter.html");
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(PAGE, view.getUrl());
        // Up is enabled in the action bar, and selecting home starts MainActivity.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Installs a package without activities, which is all the messenger and share cases need to
     * switch from toast to launch.
     */
    private static void install(ShadowPackageManager packages, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        packages.installPackage(info);
    }

    private static void installActivity(ShadowPackageManager packages, ComponentName component, IntentFilter... filters) {
        packages.addActivityIfNotPresent(component);
        for (IntentFilter filter : filters) {
            // Implicit intents passed to startActivity carry CATEGORY_DEFAULT and only match
            // filters that list it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void linksGoToTheMatchingApps() throws Exception {
        UrlActivity viewer = (UrlActivity) AppLauncher.startDeepLink("regioportal://artikel?url=" + PAGE);
        ShadowActivity started = shadowOf(viewer);
        ShadowWebView web = web(viewer);
        WebView view = viewer.findViewById(R.id.mWebView);
        WebViewClient links = web.getWebViewClient();
        ShadowPackageManager packages = shadowOf(viewer.getPackageManager());

        // A mailto with subject and body becomes ACTION_SEND with the decoded subject and a text
        // rebuilt around the page address.
        assertTrue(links.shouldOverrideUrlLoading(view, "mailto:?subject=Hochwasser%20am%20Inn%20-%20Regioportal"
                + "&body=Gelesen:%20" + PAGE));
        Intent mail = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Hochwasser am Inn - Regioportal", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Artikel auf Regioportal: " + PAGE, mail.getStringExtra(Intent.EXTRA_TEXT));

        // A plain address becomes EXTRA_EMAIL with exactly one entry.
        assertTrue(links.shouldOverrideUrlLoading(view, "mailto:redaktion@example.org"));
        assertArrayEquals(new String[]{"redaktion@example.org"},
                started.getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));

        String whatsapp = "whatsapp://send?text=" + PAGE;
        // Without the package the link only toasts and starts nothing; once installed, the same
        // link starts an intent with it as data and greeting text.
        assertTrue(links.shouldOverrideUrlLoading(view, whatsapp));
        assertEquals("WhatsApp App ist nicht installiert", ShadowToast.getTextOfLatestToast());
        assertNull(started.getNextStartedActivity());
        install(packages, "com.whatsapp");
        assertTrue(links.shouldOverrideUrlLoading(view, whatsapp));
        Intent toWhatsapp = started.getNextStartedActivity();
        assertEquals(whatsapp, toWhatsapp.getDataString());
        assertTrue(toWhatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hallo"));

        String facebook = "https://www.facebook.com/sharer/sharer.php?u=" + PAGE + "&t=Hochwasser";
        // Without the app, the share link loads in the WebView after the toast.
        assertTrue(links.shouldOverrideUrlLoading(view, facebook));
        assertEquals("Facebook App ist nicht installiert", ShadowToast.getTextOfLatestToast());
        assertEquals(facebook, web.getLastLoadedUrl());
        install(packages, "com.facebook.katana");
        // Android grants the manifest's INTERNET permission at install; Robolectric leaves it to the test.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // With the package and INTERNET granted, the share goes to FacebookActivity with the page
        // as link parameter, read back through NativeProtocol.
        assertTrue(links.shouldOverrideUrlLoading(view, facebook));
        Intent share = started.getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertEquals(PAGE, NativeProtocol.getMethodArgumentsFromIntent(share).getBundle("params").getString("link"));

        // Twitter links load in place while no Twitter app resolves them.
        String tweet = "https://twitter.com/share?url=" + PAGE + "&text=Hochwasser%20am%20Inn";
        // Three link shapes: a share with text, a profile page and a profile in the app scheme.
        String[] twitterLinks = {tweet, "https://twitter.com/regioportal", "twitter://user?screen_name=regioportal"};
        for (String link : twitterLinks) {
            // Cleared so each round proves its own toast.
            ShadowToast.reset();
            assertTrue(links.shouldOverrideUrlLoading(view, link));
            assertEquals(link, web.getLastLoadedUrl());
            assertEquals("Twitter App ist nicht installiert", ShadowToast.getTextOfLatestToast());
            assertNull(started.getNextStartedActivity());
        }
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        // The composer accepts text/plain sends; the profile accepts VIEW on https twitter.com and
        // on the twitter scheme.
        installActivity(packages, composer, send);
        ComponentName profile = new ComponentName("com.twitter.android", "com.twitter.android.Profile");
        IntentFilter site = new IntentFilter(Intent.ACTION_VIEW);
        site.addDataScheme("https");
        site.addDataAuthority("twitter.com", null);
        IntentFilter app = new IntentFilter(Intent.ACTION_VIEW);
        app.addDataScheme("twitter");
        installActivity(packages, profile, site, app);

        // The share link becomes a send to the composer with title and page joined by one space.
        assertTrue(links.shouldOverrideUrlLoading(view, tweet));
        Intent toTweet = started.getNextStartedActivity();
        assertEquals(composer, toTweet.getComponent());
        assertEquals("Hochwasser am Inn " + PAGE, toTweet.getStringExtra(Intent.EXTRA_TEXT));
        // Profile links, web or app scheme, go to the profile activity with the link as data.
        assertTrue(links.shouldOverrideUrlLoading(view, "https://twitter.com/regioportal"));
        Intent toProfile = started.getNextStartedActivity();
        assertEquals(profile, toProfile.getComponent());
        assertEquals("https://twitter.com/regioportal", toProfile.getDataString());
        assertTrue(links.shouldOverrideUrlLoading(view, "twitter://user?screen_name=regioportal"));
        toProfile = started.getNextStartedActivity();
        assertEquals(profile, toProfile.getComponent());
        assertEquals("twitter://user?screen_name=regioportal", toProfile.getDataString());

        String pdf = "http://localhost:18080/ausgabe.pdf";
        // Android refuses to start an intent that no app takes.
        shadowOf(viewer.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails, and the test
        // expects the PDF toast instead.
        assertTrue(links.shouldOverrideUrlLoading(view, pdf));
        assertEquals("PDF App ist nicht installiert", ShadowToast.getTextOfLatestToast());
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataScheme("http");
        // Any http viewer now resolves the PDF link, so a VIEW intent carrying it as data starts.
        installActivity(packages, new ComponentName("de.example.pdf", "de.example.pdf.Viewer"), pdfs);
        assertTrue(links.shouldOverrideUrlLoading(view, pdf));
        Intent toViewer = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toViewer.getAction());
        assertEquals(pdf, toViewer.getDataString());

        // about:blank returns false, leaving the WebView to load it itself.
        assertFalse(links.shouldOverrideUrlLoading(view, "about:blank"));
        String other = "http://localhost:18080/weiter.html";
        // Other links return true, load in the WebView and start nothing.
        assertTrue(links.shouldOverrideUrlLoading(view, other));
        assertEquals(other, web.getLastLoadedUrl());
        assertNull(started.getNextStartedActivity());
    }
}
