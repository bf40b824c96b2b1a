/*
 * Robolectric tests for attaching a photo and submitting the report. A photo arrives either from a
 * gallery pick, where a media store row's DATA path receives a generated JPEG, or from the camera
 * intent, where the test writes into the file the app created for EXTRA_OUTPUT; both must show a
 * downscaled portrait preview and disable the two photo buttons. Sending runs against an
 * UploadServer on the port of urlUploadImage, started per test and stopped in stopServer, and the
 * main looper is idled after each click so queued callbacks finish before the asserts. A server
 * built with a form id other than formConfigId must end up with no submission and an error toast.
 */
package de.id.regioportal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import uploadserver.UploadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: a photo from the gallery or the camera, and sending the report to the form server. */
@RunWith(RobolectricTestRunner.class)
public class SendReportTest {

    /**
     * Set by startWithServer; stays null in tests that never start one, which stopServer checks.
     */
    private UploadServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Stopping after each test frees the port for the next test's server.
            server.stop();
        }
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        // ImageIO.write returns false when no writer takes the format, so the assert catches a
        // JPEG that was never written.
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file));
    }

    /** Picks a photo as the gallery hands it back: a media store URI whose DATA column names a JPEG. */
    private static void pickFromGallery(MainActivity app, String name) throws IOException {
        app.findViewById(R.id.selectPhoto).performClick();
        // The click must start the picker for a result; the recorded intent is reused below so
        // receiveResult matches that request.
        Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row supplies the DATA path; parent folders and the JPEG are created at that
        // path next.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            File picture = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            picture.getParentFile().mkdirs();
            // 2048x1536 forces the app to scale; the preview expects 512 on the long side.
            writeJpeg(picture, 2048, 1536);
        }
        // Delivers RESULT_OK with the row's URI as data, as a gallery app hands it back.
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static File cachedUpload(MainActivity app) {
        // Exactly one cached .jpeg must exist, so a second pick may replace the upload copy but
        // never add another.
        File[] files = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpeg"));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void photoFromGallery() throws IOException {
        MainActivity app = AppLauncher.startApp();
        pickFromGallery(app, "1");

        ImageView preview = app.findViewById(R.id.imgView);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // 2048x1536 scaled to 512 wide is 384 high, then turned for portrait.
        assertEquals(384, shown.getWidth());
        assertEquals(512, shown.getHeight());
        // A non-empty cached file shows the upload copy is written right after the pick.
        assertTrue(cachedUpload(app).length() > 0);
        assertFalse(app.findViewById(R.id.selectPhoto).isEnabled());
        assertFalse(app.findViewById(R.id.capturePhoto).isEnabled());

        // A second pick with a photo already attached must leave the preview bitmap the same
        // object, which assertSame checks by identity.
        pickFromGallery(app, "2");
        assertSame(shown, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Still exactly one cached upload after the second pick.
        cachedUpload(app);
    }

    @Test
    public void photoFromCamera() throws IOException {
        // A phone has the public Pictures folder and a media scanner; Robolectric leaves both to the test.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Registered before the capture click so the provider exists whenever that scan is
        // requested.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Built through a controller instead of AppLauncher so the same activity can be recreated
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = controller.get();

        app.findViewById(R.id.capturePhoto).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT must be present; the test then finds its target as the only file in
        // Pictures.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app writes into the file that the app created for it.
        File[] photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The app must have created exactly one target file before starting the camera.
        assertEquals(1, photos.length);
        File photo = photos[0];
        // 1024x768 also ends at 384x512: scaled to 512 wide gives 384 high, then turned to
        // portrait.
        writeJpeg(photo, 1024, 768);
        // The screen turns while the camera app runs.
        app = controller.recreate().get();
        // The result reaches the recreated instance with null data, so the photo can only be found
        // through the output file chosen before the recreation, which the app has to carry over.
        shadowOf(app).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) ((ImageView) app.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(384, shown.getWidth());
        assertEquals(512, shown.getHeight());
        assertFalse(app.findViewById(R.id.selectPhoto).isEnabled());
        assertFalse(app.findViewById(R.id.capturePhoto).isEnabled());
    }

    private MainActivity startWithServer(String serverFormId) throws IOException {
        MainActivity app = AppLauncher.startApp();
        // Listens on the port of the urlUploadImage resource so the app's requests reach it;
        // serverFormId is the form id this server is built with.
        server = new UploadServer(Uri.parse(app.getString(R.string.urlUploadImage)).getPort(), serverFormId);
        server.start();
        return app;
    }

    private MainActivity fillValidForm(String serverFormId) throws IOException {
        MainActivity app = startWithServer(serverFormId);
        ((EditText) app.findViewById(R.id.storyTitle)).setText("Hochwasser am Inn");
        ((EditText) app.findViewById(R.id.storyText)).setText("Der Pegel steigt.");
        ((EditText) app.findViewById(R.id.authorName)).setText("Anna");
        ((EditText) app.findViewById(R.id.authorLastName)).setText("Huber");
        ((EditText) app.findViewById(R.id.authorTelephone)).setText("0861123");
        ((EditText) app.findViewById(R.id.authorEmail)).setText("anna@example.org");
        ((CheckBox) app.findViewById(R.id.checkBox_externalLinks)).setChecked(true);
        ((CheckBox) app.findViewById(R.id.checkBox_datashare)).setChecked(true);
        // The photo is attached last, after every field and both consent boxes hold valid values.
        pickFromGallery(app, "1");
        return app;
    }

    @Test
    public void sendUploadsPhotoThenFormAndStartsAFreshForm() throws IOException {
        MainActivity app = fillValidForm(RuntimeEnvironment.getApplication().getString(R.string.formConfigId));
        // Bytes are read before sending, to compare with what the server received.
        byte[] upload = Files.readAllBytes(cachedUpload(app).toPath());

        app.findViewById(R.id.send).performClick();
        // Idling the main looper runs the callbacks queued by sending, so the dialog and the reset
        // form exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // One Submission carries both the photo bytes and the form fields.
        assertEquals(1, server.submissions().size());
        UploadServer.Submission sent = server.submissions().get(0);
        // The server must receive the same bytes as the cached file, so that file is uploaded
        // unchanged.
        assertArrayEquals(upload, sent.photo);
        Map<String, String> fields = sent.fields;
        // Field names come from string resources; the file token key is fileToken followed by
        // elementId.
        assertNotNull(fields.get(app.getString(R.string.fileToken) + app.getString(R.string.elementId)));
        // Only the presence of tkn is checked, not its value.
        assertFalse(fields.get("tkn").isEmpty());
        // Checked consent boxes travel as the string true.
        assertEquals("true", fields.get(app.getString(R.string.acceptTerms)));
        assertEquals("true", fields.get(app.getString(R.string.dataForward)));
        assertEquals("Hochwasser am Inn", fields.get(app.getString(R.string.headline)));
        assertEquals("Der Pegel steigt.", fields.get(app.getString(R.string.description)));
        assertEquals("Anna", fields.get(app.getString(R.string.firstName)));
        assertEquals("Huber", fields.get(app.getString(R.string.lastName)));
        assertEquals("0861123", fields.get(app.getString(R.string.telephone)));
        assertEquals("anna@example.org", fields.get(app.getString(R.string.email)));

        // getLatestDialog returns the newest dialog of this test; it must still be showing with
        // the saved message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.infoFormularSaved),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pushwoosh keeps the tags it was handed in its own cache until its server has them.
        assertEquals("Submitted Story", com.pushwoosh.internal.utils.d.r(app).get("Leserreporter"));

        // After success the story fields and photo are cleared while the contact data stays, and
        // photo selection is enabled again.
        assertEquals("", ((EditText) app.findViewById(R.id.storyTitle)).getText().toString());
        assertEquals("Anna", ((EditText) app.findViewById(R.id.authorName)).getText().toString());
        assertNull(((ImageView) app.findViewById(R.id.imgView)).getDrawable());
        assertTrue(app.findViewById(R.id.selectPhoto).isEnabled());
    }

    @Test
    public void untouchedFieldsAreCheckedBeforeSending() throws IOException {
        // Only a photo is attached; the text fields were never typed in, so no watcher has marked
        // them.
        MainActivity app = startWithServer(RuntimeEnvironment.getApplication().getString(R.string.formConfigId));
        pickFromGallery(app, "1");

        app.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Send must check untouched fields itself: nothing reaches the server and the title gets
        // errorField.
        assertTrue(server.submissions().isEmpty());
        assertEquals(app.getString(R.string.errorField), ((TextInputLayout) app.findViewById(R.id.title_til)).getError());
    }

    @Test
    public void failedSendingIsShownAndKeepsTheEntries() throws IOException {
        // The server is built with a form id the app does not send, and the test expects it to
        // accept nothing.
        MainActivity app = fillValidForm("andere-form");

        app.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.submissions().isEmpty());
        // No dialog appears, only the errorFormularNotSent toast, and the entered text and photo
        // stay for another try.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.errorFormularNotSent), ShadowToast.getTextOfLatestToast());
        assertEquals("Hochwasser am Inn", ((EditText) app.findViewById(R.id.storyTitle)).getText().toString());
        assertTrue(((ImageView) app.findViewById(R.id.imgView)).getDrawable() != null);

        // The photo upload fails when the server can't be reached.
        server.stop();
        // Cleared so the toast read next can only come from the second send.
        ShadowToast.reset();
        app.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.errorFormularNotSent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers the scan that Android runs on a camera's file:// EXTRA_OUTPUT for apps below target 30:
     * the file gets a media store URI, which the intent then carries to the camera.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call, whatever method or arguments, with EXTRA_STREAM set to the image URI
         * ending in 1.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // True reports the provider as loaded; the other methods return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
