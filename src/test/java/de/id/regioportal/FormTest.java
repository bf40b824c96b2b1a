/*
 * Robolectric tests that start the app through its launcher intent and drive the form through its
 * views, with small helpers reading strings, TextInputLayout errors and EditText contents by
 * resource id. They cover prefilling from the default SharedPreferences, the per-field error
 * rules, the full check on Send, and the saveData checkbox deciding whether contact data reaches
 * the next start. Later starts within one test read the preferences that earlier starts wrote.
 */
package de.id.regioportal;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 1 to 3: the start, the form's checks and the remembered contact data. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static CharSequence error(MainActivity app, int tilId) {
        // Returns null while the field is valid, which the tests assert with assertNull.
        return ((TextInputLayout) app.findViewById(tilId)).getError();
    }

    private static void type(MainActivity app, int id, String value) {
        ((EditText) app.findViewById(id)).setText(value);
    }

    private static String field(MainActivity app, int id) {
        return ((EditText) app.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsFormWithSavedContactData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the values are in place before startApp reads them.
        prefs.edit().putString("storedFirstName", "Anna").putString("storedName", "Huber")
                .putString("storedEmail", "anna@example.org").putString("storedTelephone", "0861123").commit();

        MainActivity app = AppLauncher.startApp();

        assertEquals(LeserreporterFragment.class, app.getSupportFragmentManager()
                .findFragmentById(R.id.leserreporter).getClass());
        assertEquals("Anna", field(app, R.id.authorName));
        assertEquals("Huber", field(app, R.id.authorLastName));
        assertEquals("anna@example.org", field(app, R.id.authorEmail));
        assertEquals("0861123", field(app, R.id.authorTelephone));
        // With stored contact data present, the test expects saveData to start checked.
        assertEquals(true, ((CheckBox) app.findViewById(R.id.saveData)).isChecked());
        // Prefilled text must not set an error marker.
        assertNull(error(app, R.id.authorName_til));
    }

    @Test
    public void fieldsAreMarkedByTheirRules() {
        MainActivity app = AppLauncher.startApp();
        // Each pair is an EditText id and its TextInputLayout id; typing then clearing shows the
        // error appears only for empty input.
        int[][] required = {{R.id.storyTitle, R.id.title_til}, {R.id.storyText, R.id.description_til},
                {R.id.authorName, R.id.authorName_til}, {R.id.authorLastName, R.id.authorLastName_til}};
        for (int[] pair : required) {
            type(app, pair[0], "x");
            assertNull(error(app, pair[1]));
            type(app, pair[0], "");
            assertEquals(text(R.string.errorField), error(app, pair[1]));
        }

        // With an inner space the number counts as badly formatted, so errorFieldFormat appears
        // instead of errorField; the digits-only value clears it.
        type(app, R.id.authorTelephone, "0861 123");
        assertEquals(text(R.string.errorFieldFormat), error(app, R.id.authorTelephone_til));
        type(app, R.id.authorTelephone, "");
        assertEquals(text(R.string.errorField), error(app, R.id.authorTelephone_til));
        type(app, R.id.authorTelephone, "0861123");
        assertNull(error(app, R.id.authorTelephone_til));

        // The e-mail is checked when it loses focus.
        String[][] emails = {{"anna@", text(R.string.errorFieldFormat)}, {"", text(R.string.errorField)},
                {"anna@example.org", null}};
        // Each row pairs an input with the expected error: bad format, empty, then valid with
        // null.
        for (String[] email : emails) {
            type(app, R.id.authorEmail, email[0]);
            app.findViewById(R.id.authorEmail).requestFocus();
            assertNull(error(app, R.id.authorEmail_til));
            app.findViewById(R.id.authorName).requestFocus();
            assertEquals(email[1], error(app, R.id.authorEmail_til));
        }

        // Each consent checkbox toggles its warning label: INVISIBLE once checked, VISIBLE again
        // once unchecked.
        CheckBox terms = app.findViewById(R.id.checkBox_externalLinks);
        terms.setChecked(true);
        assertEquals(View.INVISIBLE, app.findViewById(R.id.errorMessageCheckboxAGBs).getVisibility());
        terms.setChecked(false);
        assertEquals(View.VISIBLE, app.findViewById(R.id.errorMessageCheckboxAGBs).getVisibility());
        CheckBox share = app.findViewById(R.id.checkBox_datashare);
        share.setChecked(true);
        assertEquals(View.INVISIBLE, app.findViewById(R.id.errorMessageCheckboxDataShare).getVisibility());
        share.setChecked(false);
        assertEquals(View.VISIBLE, app.findViewById(R.id.errorMessageCheckboxDataShare).getVisibility());
    }

    @Test
    public void sendOnFaultyFormMarksEveryFieldAndSendsNothing() {
        MainActivity app = AppLauncher.startApp();

        // Send on an untouched form; every field shows errorField although no text has been typed,
        // so no watcher has fired.
        app.findViewById(R.id.send).performClick();

        int[] tils = {R.id.title_til, R.id.description_til, R.id.authorName_til, R.id.authorLastName_til,
                R.id.authorTelephone_til, R.id.authorEmail_til};
        for (int til : tils) {
            assertEquals(text(R.string.errorField), error(app, til));
        }
        assertEquals(View.VISIBLE, app.findViewById(R.id.errorMessageCheckboxAGBs).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.errorMessageCheckboxDataShare).getVisibility());
        // Without a chosen photo, bildNachricht carries the errorNoImage text.
        assertEquals(text(R.string.errorNoImage), ((TextView) app.findViewById(R.id.bildNachricht)).getText().toString());
    }

    @Test
    public void contactDataIsRememberedOnlyWhileSaveDataIsChecked() {
        MainActivity app = AppLauncher.startApp();
        type(app, R.id.authorName, "Anna");
        type(app, R.id.authorLastName, "Huber");
        type(app, R.id.authorEmail, "anna@example.org");
        type(app, R.id.authorTelephone, "0861123");
        // The form is incomplete, yet the test expects the contact data stored by this Send.
        app.findViewById(R.id.send).performClick();

        // A second startApp builds a fresh activity that shares the same default preferences.
        MainActivity next = AppLauncher.startApp();
        assertEquals("Anna", field(next, R.id.authorName));
        assertEquals("Huber", field(next, R.id.authorLastName));
        assertEquals("anna@example.org", field(next, R.id.authorEmail));
        assertEquals("0861123", field(next, R.id.authorTelephone));

        ((CheckBox) next.findViewById(R.id.saveData)).setChecked(false);
        // Unchecking saveData before Send removes the stored values, and the unchecked state
        // itself is remembered.
        next.findViewById(R.id.send).performClick();

        MainActivity third = AppLauncher.startApp();
        assertEquals(false, ((CheckBox) third.findViewById(R.id.saveData)).isChecked());
        // Empty strings instead of the earlier values show the stored contact data was removed.
        assertEquals("", field(third, R.id.authorName));
        assertEquals("", field(third, R.id.authorTelephone));
    }
}
