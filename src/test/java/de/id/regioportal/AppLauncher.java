/*
 * Test helper that resolves an Intent through the package manager and builds the resolved class
 * with Robolectric through its full setup lifecycle. startApp resolves the launcher entry,
 * startDeepLink a browsable VIEW link, and startNext replays the last intent an activity fired, so
 * each test exercises the real intent filters instead of naming activity classes directly.
 */
package de.id.regioportal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts activities as the system does: the intent is resolved through the app's manifest. */
final class AppLauncher {

    private AppLauncher() {
    }

    static Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // A null ResolveInfo means no declared filter matches; failing here gives a readable
        // message instead of a NullPointerException on the next line.
        assertNotNull("no activity for " + intent, info);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity startApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainActivity) start(intent);
    }

    static Activity startDeepLink(String link) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** Starts the activity that the given one asked for last. */
    static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return start(next);
    }
}
