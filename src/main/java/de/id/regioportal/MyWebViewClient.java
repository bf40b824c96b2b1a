/*
 * Routes link taps inside a WebView either to external apps or back into the same WebView, and
 * drives a progress bar from page start and finish events. shouldOverrideUrlLoading checks the URL
 * prefix and hands mailto, whatsapp, facebook sharer, twitter and pdf links to helper methods that
 * build intents. The Twitter helpers store their intent in a field and set the shared resolved
 * flag, which the caller reads right after the call to choose between launching the app and
 * loading the page. The helpers also keep their parsed URL parts in shared string fields rather
 * than in locals.
 */
package de.id.regioportal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;

public class MyWebViewClient extends WebViewClient{
    /**
     * Weak handle on the activity, used for toasts and as the context given to newEmailIntent;
     * get() may return null, which the share-by-mail branch checks.
     */
    public final WeakReference<Activity> mActivityRef;
    public Activity activity;
    Context context;
    /**
     * Scratch fields written by the share and redirect helpers while splitting URLs; each call
     * overwrites the values left by the previous one.
     */
    String body,mailId,mandant,subject,subjectLine,bodyLink,mandantBegin,twitter_user_name,introWhatsapp;
    /**
     * Built by the Twitter helpers and launched by shouldOverrideUrlLoading only when resolved is
     * true.
     */
    Intent tweetIntent,profileIntent;
    ShareDialog shareDialog;
    /**
     * Set to true by the Twitter lookups when an activity from a package starting with
     * com.twitter.android handles the intent.
     */
    boolean resolved = false;
    private SmoothProgressBar mProgressBar;



    //constructor
    public MyWebViewClient(Activity activity,Context context) {
        mActivityRef = new WeakReference<Activity>(activity);
        shareDialog = new ShareDialog(activity);
        this.activity = activity;
        this.context = context;
        // The bar is looked up in the activity's layout, so the activity must call setContentView
        // before building this client; its background is made from the progress_background_colors
        // array at the bar's stroke width.
        mProgressBar = activity.findViewById(R.id.progressBar);
        mProgressBar.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        context.getResources().getIntArray(R.array.progress_background_colors),
                        ((SmoothProgressDrawable)mProgressBar.getIndeterminateDrawable()).getStrokeWidth()));
    }

    /*
     *  decides how a link is handled: mail, WhatsApp, Facebook, Twitter and pdf links
     *  are handed to the matching apps, other links are loaded in the web view
     */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the URL itself; the final else branch loads
        // it explicitly, and only about:blank returns false and is left to the WebView.
        boolean urlHandled;
        if (url.startsWith("mailto:")) {
            // A mailto with no address before the query is an article share; one with an address
            // is mailed to that address through sendEmailToReporter.
            if (url.startsWith("mailto:?")) {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    shareArticlePerEmail(url);
                    urlHandled = true;
                } else {
                    // When the activity reference is gone, the mailto URL goes back to the WebView
                    // instead of into an intent.
                    view.loadUrl(url);
                    urlHandled = true;
                }
            } else {
                sendEmailToReporter(url);
                urlHandled = true;
            }
        }
        else if(url.startsWith("whatsapp://")){
            // The WhatsApp link is only opened when that package is installed; otherwise a toast
            // is shown and nothing loads.
            boolean appExistence = appInstalledOrNot("com.whatsapp");
            if (appExistence) {
                shareArticlePerWhatsapp(url);
                urlHandled = true;
            } else {
                Toast.makeText(mActivityRef.get(), "WhatsApp App ist nicht installiert",
                        Toast.LENGTH_LONG).show();
                urlHandled = true;
            }
        }
        else if(url.startsWith("https://www.facebook.com/sharer")) {
            boolean appExistence = appInstalledOrNot("com.facebook.katana");
            if (appExistence) {
                shareArticlePerFacebook(url);
                urlHandled = true;
            } else {
                Toast.makeText(mActivityRef.get(), "Facebook App ist nicht installiert",
                        Toast.LENGTH_LONG).show();
                // Without the Facebook app, the sharer page is loaded in the WebView instead.
                view.loadUrl(url);
                urlHandled = true;
            }
        }
        else if(url.startsWith("https://twitter")){
            if(url.startsWith("https://twitter.com/share?")) {
                // shareArticlePerTwitter fills tweetIntent and sets resolved, so the check below
                // must follow this call.
                shareArticlePerTwitter(url);
                if(resolved) {
                    context.startActivity(tweetIntent);
                    urlHandled = true;
                }
                else{
                    view.loadUrl(url);
                    Toast.makeText(mActivityRef.get(), "Twitter App ist nicht installiert",
                            Toast.LENGTH_LONG).show();
                    urlHandled = true;
                }
            }
            else if(url.startsWith("https://twitter.com/")){
                // Same pattern as the share branch, with profileIntent filled by
                // redirectToTwitterProfile.
                redirectToTwitterProfile(url);
                if(resolved) {
                    context.startActivity(profileIntent);
                    urlHandled = true;
                }
                else{
                    view.loadUrl(url);
                    Toast.makeText(mActivityRef.get(), "Twitter App ist nicht installiert",
                            Toast.LENGTH_LONG).show();
                    urlHandled = true;
                }
            }else{
                // Any other twitter-prefixed URL returns true without a load, so the tap has no
                // effect.
                urlHandled = true;
            }
        }
        else if(url.startsWith("twitter://user?")){
            // App-scheme profile link; redirectToTwitter rebuilds it from the screen name and
            // resolves it against the installed apps.
            redirectToTwitter(url);
            if(resolved) {
                context.startActivity(profileIntent);
                urlHandled = true;
            }
            else{
                view.loadUrl(url);
                Toast.makeText(mActivityRef.get(), "Twitter App ist nicht installiert",
                        Toast.LENGTH_LONG).show();
                urlHandled = true;
            }
        } else if(url.endsWith(".pdf")){
            // A PDF goes to whatever app views its URI; if none exists, ActivityNotFoundException
            // is caught and a toast shown, and the WebView still does not load it.
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setData(Uri.parse(url));
            try {
                context.startActivity(target);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivityRef.get(), "PDF App ist nicht installiert",
                        Toast.LENGTH_LONG).show();
            }
            urlHandled = true;
        } else if(url.startsWith("about:blank")){
            urlHandled = false;
        }
        else{
            // The bar is hidden before the load; onPageStarted makes it visible again once the new
            // page begins.
            mProgressBar.setVisibility(View.INVISIBLE);
            view.loadUrl(url);
            urlHandled = true;
        }
        return urlHandled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        // Stops the animation begun in onPageStarted and hides the bar.
        mProgressBar.progressiveStop();
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.progressiveStart();
    }

    // intent for choosing the mail client
    public Intent newEmailIntent(Context context, String address,String subject, String body, String cc) {
        // ACTION_SEND with type message/rfc822 makes the chooser offer mail apps; a null cc leaves
        // the CC extra null rather than a one-element array.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        intent.setType("message/rfc822");
        return intent;
    }

    /*
     *   sharing link of news article by mail to other person
     */

    public void shareArticlePerEmail(String url){

        MailTo mt = MailTo.parse(url);
        mandantBegin = "Artikel auf ";
        // The URL is split by hand: for mailto:?subject=A%20-%20B&body=Text:%20L, subject becomes
        // subject=A%20-%20B and body becomes body=Text:%20L, then bodyLink is L, subjectLine
        // A%20-%20B and mandant B. The subject must come before the body and contain %20-%20, and
        // the body must contain :%20, or an index of 1 throws ArrayIndexOutOfBoundsException.
        mailId = url.split("\\?")[0];
        subject = url.split("\\?")[1].split("&")[0];
        body = url.split("\\?")[1].split("&")[1];
        bodyLink = body.split("\\:%20")[1];
        subjectLine = subject.split("\\=")[1];
        mandant = subjectLine.split("\\%20-%20")[1];
        // In the example the mail gets the decoded subject A - B and the body Artikel auf B: L;
        // recipient and cc come from MailTo.parse.
        Intent i = newEmailIntent(mActivityRef.get(), mt.getTo(),URLDecoder.decode(subjectLine),mandantBegin.concat(mandant).concat(": ").concat(bodyLink), mt.getCc());
        context.startActivity(i);
    }

    public void sendEmailToReporter(String url){
        // For mailto:name@host the text after the first colon, name@host, becomes the recipient;
        // subject, body and cc are empty strings, so the CC extra is a one-element array holding
        // an empty string.
        mailId = url.split("\\:")[1];
        Intent i = newEmailIntent(mActivityRef.get(),mailId,"","","");
        context.startActivity(i);
    }
    /*
    shares link of news article by whatsapp
     */

    public void shareArticlePerWhatsapp(String url){
        introWhatsapp ="Hallo, ich habe gerade einen sehr interessanten Artikel gelesen: ";
        // The whatsapp URL is opened unchanged with ACTION_VIEW, and the greeting is added as
        // EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TEXT,introWhatsapp);
        context.startActivity(intent);
    }

    /*
    shares link of news titles by facebook
   */

    public void shareArticlePerFacebook(String url){

        // For a sharer URL ending in ?u=L&t=T, subject gets L&t=T and bodyLink gets L; a URL
        // without ?u= throws at index 1.
        subject = url.split("\\?u=")[1];
        bodyLink = subject.split("\\&t=")[0];
        // The dialog only opens when the SDK reports it can show link content; otherwise the call
        // does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("")
                    .setContentDescription("")
                    .setContentUrl(Uri.parse(bodyLink))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    /*
     *  sharing link of news article via tweet
     */

    public void shareArticlePerTwitter(String url){
        tweetIntent = new Intent(Intent.ACTION_SEND);
        // For share?url=L&text=T, bodyLink is L and subjectLine is T, so the tweet text is the
        // decoded T, a space, then L; text must come after url in the query.
        subject = url.split("\\?url=")[1];
        bodyLink = subject.split("\\&text=")[0];
        subjectLine = subject.split("\\&text=")[1];
        tweetIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(subjectLine).concat(" ").concat(bodyLink));
        tweetIntent.setType("text/plain");
        PackageManager packManager = context.getPackageManager();
        // Lists the activities that take a plain-text send and pins the intent to the first one
        // whose package starts with com.twitter.android.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName
                    .startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
    }
    /*
     *  redirect link of twitter user name to twitter app
     */

    public void redirectToTwitterProfile(String url){
        // Takes everything after .com/, for example name from twitter.com/name, and rebuilds the
        // profile URL from it, so query strings and further path segments are kept.
        twitter_user_name = url.split("\\.com/")[1];
        profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+twitter_user_name));
        PackageManager packManager = context.getPackageManager();
        // The same package lookup as in shareArticlePerTwitter, pinning profileIntent to the
        // Twitter app activity when one matches.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(profileIntent,PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName
                    .startsWith("com.twitter.android")) {
                profileIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
    }

    public void redirectToTwitter(String url){
        twitter_user_name = url.split("screen_name=")[1];
        profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+twitter_user_name));
        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(profileIntent,PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName
                    .startsWith("com.twitter.android")) {
                profileIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
    }

    // verifies the desired app is installed or Not
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false.
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
