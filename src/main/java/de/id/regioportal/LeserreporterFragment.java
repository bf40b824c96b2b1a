/*
 * Shows a reader-report form where a user enters a story title, text and contact details, checks
 * two consent boxes and attaches one photo from the camera or the gallery. Each field is validated
 * while it is edited. Pressing send first stores the contact details in default shared preferences
 * when the save box is checked, then reruns every check. If no errors remain, the photo file is
 * uploaded, and the file id the server returns is sent with the form fields in a second request. A
 * static flag records that a photo is attached and disables both pickers, and a successful send
 * replaces the fragment with a fresh one.
 */
package de.id.regioportal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pushwoosh.PushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LeserreporterFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
     * result (1) from a camera result (3).
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private static int CAMERA_PIC_REQUEST = 3;
    /**
     * Used as a 0/1 flag for "a photo is already attached". It is static, so every instance of
     * this fragment shares it. restoreSavedData() resets it to 0 on each onCreateView, and the
     * image pickers set it to 1.
     */
    private static int MAX_NUMBER_PHOTOS_REACHED = 0;
    /**
     * Preview of the attached photo; imageisNull reads its drawable to decide whether a photo is
     * present during validation.
     */
    ImageView image1;
    Button capturePhoto, selectPhoto, sendReport;
    View rootView;
    EditText leserreporterTitle, leserreporterText, authorName, authorLastName, authorTelephone, authorEmail;
    /**
     * The error text on each wrapper is the validation state: a check sets a message on failure
     * and null on success, and formHasNoErrors treats null as passed.
     */
    TextInputLayout title_til, description_til, authorName_til, authorLastName_til, authorTelephone_til, authorEmail_til;
    /**
     * externalLinks is the terms checkbox and datashare the data-forwarding consent, and both must
     * be checked to send; saveData decides whether contact details are kept in preferences.
     */
    CheckBox externalLinks, saveData, datashare;
    TextView externalLinkAGBs, externalLinkDatenschutzerklaerung, imageNotification, errorAGBs, errorDataShare;
    /**
     * Photo file handed to the upload: either the camera target made by createImageFile or the
     * JPEG copy written by selectImageFromGallery. It is kept across recreation through
     * onSaveInstanceState.
     */
    File file;
    String mCurrentPhotoPath = "";
    /**
     * Output URI given to the camera; captureImageFromCamera reads the shot back from it.
     */
    private Uri mMakePhotoUri;

    public LeserreporterFragment() {
        // Leerer Konstruktor benötigt
    }

    public static LeserreporterFragment newInstance() {
        return new LeserreporterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Empties the container of any views left in it before this fragment's layout is inflated
        // for it.
        container.removeAllViews();

        // The camera app may outlive this view; its file comes back from the saved state.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
            mMakePhotoUri = savedInstanceState.getParcelable("makePhotoUri");
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_leserreporter, container, false);

        //Initialize View Elements
        leserreporterTitle = rootView.findViewById(R.id.storyTitle);
        leserreporterText = rootView.findViewById(R.id.storyText);
        authorName = rootView.findViewById(R.id.authorName);
        authorLastName = rootView.findViewById(R.id.authorLastName);
        authorTelephone = rootView.findViewById(R.id.authorTelephone);
        authorEmail = rootView.findViewById(R.id.authorEmail);
        externalLinkAGBs = rootView.findViewById(R.id.AGBs);
        externalLinkDatenschutzerklaerung = rootView.findViewById(R.id.Datenschutzerklärung);
        saveData = rootView.findViewById(R.id.saveData);
        externalLinks = rootView.findViewById(R.id.checkBox_externalLinks);
        datashare = rootView.findViewById(R.id.checkBox_datashare);
        image1 = rootView.findViewById(R.id.imgView);
        selectPhoto = rootView.findViewById(R.id.selectPhoto);
        capturePhoto = rootView.findViewById(R.id.capturePhoto);
        sendReport = rootView.findViewById(R.id.send);
        imageNotification = rootView.findViewById(R.id.bildNachricht);
        errorAGBs = rootView.findViewById(R.id.errorMessageCheckboxAGBs);
        errorDataShare = rootView.findViewById(R.id.errorMessageCheckboxDataShare);
        title_til = rootView.findViewById(R.id.title_til);
        description_til = rootView.findViewById(R.id.description_til);
        authorName_til = rootView.findViewById(R.id.authorName_til);
        authorLastName_til = rootView.findViewById(R.id.authorLastName_til);
        authorTelephone_til = rootView.findViewById(R.id.authorTelephone_til);
        authorEmail_til = rootView.findViewById(R.id.authorEmail_til);

        /*
         * Formular-Validierung
         */
        leserreporterTitle.addTextChangedListener(new LeserreporterTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Revalidates on every keystroke, so the error appears as soon as the field
                // becomes empty and clears once a character is typed.
                checkForTitle();
            }
        });
        leserreporterText.addTextChangedListener(new LeserreporterTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForDescription();
            }
        });
        authorName.addTextChangedListener(new LeserreporterTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForAuthorName();
            }
        });
        authorLastName.addTextChangedListener(new LeserreporterTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForAuthorLastName();
            }
        });
        authorTelephone.addTextChangedListener(new LeserreporterTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForAuthorTelephone();
            }
        });
        // The email is checked only when focus leaves the field, so a half-typed address is not
        // flagged; on regaining focus the error is cleared while the user edits.
        authorEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    checkForAuthorEmail();
                } else {
                    authorEmail_til.setError(null);
                }
            }
        });
        externalLinks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling either consent box updates both its error marker and the separate error
                // text at once.
                checkForAGB();
            }
        });
        datashare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkForDataShare();
            }
        });

        /*
         * Weiterleitung zu externen Links-Views
         */
        externalLinkAGBs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AGBsActivity.class);
                startActivity(intent);
            }
        });
        externalLinkDatenschutzerklaerung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DatenschutzerklaerungActivity.class);
                startActivity(intent);
            }
        });

        /*
         * Bild aus Galerie auswählen
         */
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images content URI returns a content URI in the
                // result data, which selectImageFromGallery resolves to a file path.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        /*
         * Kamera starten und Bild aufnehmen
         */
        capturePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new temp file in the public Pictures directory is made for each shot, and
                    // its URI goes in EXTRA_OUTPUT so the camera writes the full-size image there
                    // rather than returning a thumbnail. If the file cannot be created the camera
                    // is not started and the exception is only printed.
                    file = createImageFile();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mMakePhotoUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mMakePhotoUri);
                    startActivityForResult(intent, CAMERA_PIC_REQUEST);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

         /*
          * Überprüfung der eingetragenen Informationen
         */
        sendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact details are stored before validation, so they are kept even when the
                // send is rejected because of other fields.
                checkedIfSavedOptions();
                if (formHasNoErrors()) {
                    sendForm();
                } else {
                    // Reruns all checks so every failing field shows its marker, including the
                    // image notice; scrolling the root view to 0,0 then brings the first fields
                    // into sight.
                    checkEachFieldIndividually();
                    rootView.scrollTo(0, 0);
                }
            }
        });

        // Resets the photo flag and refills the contact fields from preferences each time the view
        // is built.
        restoreSavedData();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Wenn die Bildauswahl mit OK durchgeführt wurde, wird das
        // ausgewählte Bild extrahiert
        if (resultCode == Activity.RESULT_OK)
            if (resultCode != Activity.RESULT_CANCELED) {
                // Once a photo is attached, any further result is ignored. The flag is checked
                // again after loading because each loader sets it only on success; only then are
                // the pickers disabled and the missing-image notice cleared.
                if (!isPhotoSelected()) {
                    if (requestCode == RESULT_LOAD_IMAGE) {
                        selectImageFromGallery(data);

                        if (isPhotoSelected()) {
                            disableAddMorePhotos();
                            deleteImageErrorMessage();
                        }
                    } else if (requestCode == CAMERA_PIC_REQUEST) {
                        captureImageFromCamera();
                        if (isPhotoSelected()) {
                            disableAddMorePhotos();
                            deleteImageErrorMessage();
                        }
                    }
                }
            }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file is serialized and the URI parceled so the camera result can still be read if
        // the fragment is recreated while the camera app runs.
        outState.putSerializable("file", file);
        outState.putParcelable("makePhotoUri", mMakePhotoUri);
    }

    /**
     * image1 is the view that the pickers fill. Any drawable on it counts as a selected image.
     */
    private boolean imageisNull() {
        if (image1.getDrawable() == null)
            return true;
        else
            return false;
    }

    private File createImageFile() throws IOException {
        // Diese Funktion erzeugt einen Image File Name
        String imageFileName = "Upload1";
        // Public Pictures directory on external storage, which the camera app, a separate process,
        // writes into.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a random part between prefix and suffix, so repeated shots get
        // distinct names like Upload1 followed by digits and .jpg; the file exists empty until the
        // camera fills it.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Speichere den File Pfad
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void showSuccessMessage() {
        // Info dialog whose OK button only dismisses it; sendForm shows it just before replacing
        // the fragment.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.infoTitleAlertDialog)
                .setMessage(R.string.infoFormularSaved)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    private void showImageErrorMessage() {

        // The missing-photo notice is shown in red; deleteImageErrorMessage only empties the text
        // and leaves the color as it is.
        imageNotification.setText(getResources().getString(R.string.errorNoImage));
        imageNotification.setTextColor(Color.parseColor("#DF1404"));

    }

    private void deleteImageErrorMessage() {

        imageNotification.setText(getResources().getString(R.string.emptyString));

    }

    private void resetAllFields() {
        // Replaces this fragment with a new instance in the leserreporter container, so the new
        // view starts empty; its restoreSavedData clears the photo flag and refills contact fields
        // only if the save box was left checked.
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(R.id.leserreporter, new LeserreporterFragment());
        tr.commit();
    }


    private boolean isPhotoSelected() {
        // Reads the static flag that both loaders set to 1 on success and restoreSavedData resets
        // to 0.
        if (MAX_NUMBER_PHOTOS_REACHED == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void selectImageFromGallery(Intent data) {
        // Asks the content resolver for the DATA column, the file path of the picked image; if the
        // query returns no cursor, nothing is shown and the flag stays 0.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Suche in einem Android Cursor nach dem Bild
        Context context = getContext();
        Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {

            // A single picked URI yields one row, so the first row holds the path.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Resources res = context.getResources();
            BitmapDrawable bd = new BitmapDrawable(res, picturePath);
            Bitmap bitmap = bd.getBitmap();
            // Width is fixed at 512 and height kept in ratio: a 4000 by 3000 photo gives
            // (int)(3000 * 512.0 / 4000) = 384, so the result is 512 by 384.
            int newHeight = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
            Bitmap image = Bitmap.createScaledBitmap(bitmap, 512,
                    newHeight, true);
            Matrix matrix = new Matrix();
            // Rotation follows the device's current orientation, not the photo: in portrait the
            // preview is turned 90 degrees clockwise, so a 512 by 384 image shows as 384 by 512.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                matrix.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                image1.setImageBitmap(rotated);
            } else {
                image1.setImageBitmap(image);
            }

            //Komprimieren und in temporären Ordner speichern
            file = context.getApplicationContext().getCacheDir();
            try {
                file = File.createTempFile("Upload1", ".jpeg", file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                // The upload copy is written from bitmap, the image as decoded before scaling and
                // rotation, at JPEG quality 70 on a scale of 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);

                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Marks the photo as attached; onActivityResult checks this to disable both pickers.
            MAX_NUMBER_PHOTOS_REACHED = 1;
        }

    }

    private void captureImageFromCamera() {
        try {
            // Reads back the image the camera wrote to mMakePhotoUri. The file field already
            // points at that same file, so only the preview is built here, with the same scaling
            // and rotation as the gallery path.
            InputStream is = getActivity().getContentResolver().openInputStream(mMakePhotoUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            int newHeight = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
            Bitmap image = Bitmap.createScaledBitmap(bitmap, 512,
                    newHeight, true);
            Matrix matrix = new Matrix();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                matrix.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                image1.setImageBitmap(rotated);
            } else {
                image1.setImageBitmap(image);
            }
            // Reached only when opening, decoding and closing threw no IOException; otherwise the
            // flag stays 0 and the pickers stay enabled.
            MAX_NUMBER_PHOTOS_REACHED = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void disableAddMorePhotos() {
        // Only one photo is allowed; both buttons stay disabled until a new fragment view is
        // created.
        selectPhoto.setEnabled(false);
        capturePhoto.setEnabled(false);

    }

    public static boolean isEmailValid(String email) {
        // matches() tests the whole string against the platform email pattern, so leading or
        // trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhoneNumberValid(String number) {
        // isDigitsOnly accepts digit characters only, so a number with a plus sign, spaces or
        // dashes such as 0170-123 gets the format error.
        return TextUtils.isDigitsOnly(number);
    }

    private void loadSavedPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The save box defaults to checked when nothing has been stored, so on first use it starts
        // checked with empty contact fields.
        boolean checkBoxValue = sharedPreferences.getBoolean("CheckBox_Value", true);
        String firstname = sharedPreferences.getString("storedFirstName", "");
        String lastname = sharedPreferences.getString("storedName", "");
        String email = sharedPreferences.getString("storedEmail", "");
        String telephone = sharedPreferences.getString("storedTelephone", "");


        // When saving was turned off on the last send, the contact fields are emptied instead of
        // filled.
        if (checkBoxValue == true) {
            saveData.setChecked(true);
            authorName.setText(firstname);
            authorLastName.setText(lastname);
            authorEmail.setText(email);
            authorTelephone.setText(telephone);
        } else {
            saveData.setChecked(false);
            authorName.setText("");
            authorLastName.setText("");
            authorEmail.setText("");
            authorTelephone.setText("");
        }
        // Setting the text fires the watchers on name, last name and telephone, which mark empty
        // fields; these lines drop those errors so a fresh form shows none.
        authorName_til.setError(null);
        authorLastName_til.setError(null);
        authorEmail_til.setError(null);
        authorTelephone_til.setError(null);
    }

    private void savePreferences(String key, boolean value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();

    }

    private void savePreferences(String key, String value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }

    public void checkedIfSavedOptions() {
        // The box state is saved on every send, but the details only while it is checked; after
        // unchecking, the old values stay stored, yet loadSavedPreferences ignores them.
        savePreferences("CheckBox_Value", saveData.isChecked());

        if (saveData.isChecked()) {
            savePreferences("storedFirstName", authorName.getText().toString());
            savePreferences("storedName", authorLastName.getText().toString());
            savePreferences("storedEmail", authorEmail.getText().toString());
            savePreferences("storedTelephone", authorTelephone.getText().toString());
        }
    }

    public void checkEachFieldIndividually() {

        checkForAllFields();
    }

    public void restoreSavedData() {
        // The flag is static and shared across instances, so each new view must reset it, or
        // onActivityResult would ignore its picker results.
        MAX_NUMBER_PHOTOS_REACHED = 0;
        loadSavedPreferences();
    }

    /**
     * Sendet das Formular an den Server
     */
    public void sendForm() {

        // Two requests run in sequence: the photo upload returns a file id, and the form request
        // refers to it. Each task's get waits for its result before the code continues.
        ImageUploadResponse data = null;
        try {
            FileUploaderTask task = new FileUploaderTask();
            Map<String, String> params = new HashMap<String, String>();
            params.put("formConfigId", getResources().getString(R.string.formConfigId));
            params.put("elementId", getResources().getString(R.string.elementId));
            task.execute(new ImageUploadRequest(getResources().getString(R.string.urlUploadImage), params, file));

            //wait for response
            data = task.get();

        } catch (Exception e) {
            // Any failure here leaves data null, which the checks below treat like a failed
            // upload.
            Log.v("Error:", String.valueOf(e.getMessage()));
        }

        // check if we received all data
        if (data != null && !data.getSuccess()) {
            Log.v("Result:", String.valueOf(data.getErrorMessage()));
        }
        // Without the photo's file id the form can't be sent.
        if (data == null || !data.getSuccess()) {
            Toast.makeText(getActivity(), R.string.errorFormularNotSent, Toast.LENGTH_LONG).show();
            return;
        }
        // upload the submission request.
        try {
            FormUploadTask task = new FormUploadTask();
            Map<String, String> params = new HashMap<String, String>();
            params.put("formid", getResources().getString(R.string.formConfigId));
            // The photo's key is fileToken joined with elementId, the same element id sent with
            // the upload.
            params.put(getResources().getString(R.string.fileToken).concat(getResources().getString(R.string.elementId)), data.getFileId());
            // A fresh random UUID goes with each submission as tkn.
            params.put("tkn", UUID.randomUUID().toString());
            // Checkbox states are sent as the strings true or false.
            params.put(getResources().getString(R.string.dataForward), datashare.isChecked() ? "true" : "false");
            params.put(getResources().getString(R.string.acceptTerms), externalLinks.isChecked() ? "true" : "false");
            params.put(getResources().getString(R.string.headline), leserreporterTitle.getText().toString());
            params.put(getResources().getString(R.string.description), leserreporterText.getText().toString());
            params.put(getResources().getString(R.string.firstName), authorName.getText().toString());
            params.put(getResources().getString(R.string.lastName), authorLastName.getText().toString());
            params.put(getResources().getString(R.string.telephone), authorTelephone.getText().toString());
            params.put(getResources().getString(R.string.email), authorEmail.getText().toString());
            task.execute(new ImageUploadRequest(getResources().getString(R.string.urlUploadForm), params, null));

            // wait for response
            DcupResponse responseForm = task.get();

            // The success dialog, the push tag and the form reset happen only when the server
            // reports completion. Otherwise the entered data stays in place and a notice shows.
            if (responseForm.isCompleted()) {
                showSuccessMessage();
                Map<String, Object> tags = new HashMap<String, Object>();
                tags.put("Leserreporter", "Submitted Story");
                PushManager.sendTags(getActivity().getApplicationContext(), tags, null);
                resetAllFields();
            } else {
                Toast.makeText(getActivity(), R.string.errorFormularNotSent, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Failures here, including a null form response, are only logged; no message is shown
            // and the form keeps its content.
            Log.e("Error:", "", e);
        }

    }

    /**
     * Runs every check so each failing field shows its marker at once; the image check only sets
     * the notice text, while formHasNoErrors reads the image view directly.
     */
    public void checkForAllFields() {
        checkForTitle();
        checkForDescription();
        checkForAuthorName();
        checkForAuthorLastName();
        checkForAuthorTelephone();
        checkForAuthorEmail();
        checkForAGB();
        checkForDataShare();
        checkForImage();
    }

    public void checkForTitle() {
        // Only the length is tested, so a title of spaces alone passes.
        if (leserreporterTitle.getText().length() == 0) {
            title_til.setError(getResources().getString(R.string.errorField));
        } else {
            title_til.setError(null);
        }
    }

    public void checkForDescription() {
        if (leserreporterText.getText().length() == 0) {
            description_til.setError(getResources().getString(R.string.errorField));
        } else {
            description_til.setError(null);
        }
    }

    public void checkForAuthorName() {
        if (authorName.getText().length() == 0) {
            authorName_til.setError(getResources().getString(R.string.errorField));
        } else {
            authorName_til.setError(null);
        }
    }

    public void checkForAuthorLastName() {
        if (authorLastName.getText().length() == 0) {
            authorLastName_til.setError(getResources().getString(R.string.errorField));
        } else {
            authorLastName_til.setError(null);
        }
    }

    public void checkForAuthorTelephone() {
        // An empty field gets the missing-field message, and a non-empty field with any non-digit
        // gets the format message.
        if (authorTelephone.getText().length() == 0) {
            authorTelephone_til.setError(getResources().getString(R.string.errorField));
        } else if (!isPhoneNumberValid(authorTelephone.getText().toString())) {
            authorTelephone_til.setError(getResources().getString(R.string.errorFieldFormat));
        } else {
            authorTelephone_til.setError(null);
        }
    }

    public void checkForAuthorEmail() {
        if (authorEmail.getText().length() == 0) {
            authorEmail_til.setError(getResources().getString(R.string.errorField));
        } else if (!isEmailValid(authorEmail.getText().toString())) {
            authorEmail_til.setError(getResources().getString(R.string.errorFieldFormat));
        } else {
            authorEmail_til.setError(null);
        }
    }

    public void checkForAGB() {
        if (!externalLinks.isChecked()) {
            // formHasNoErrors reads the checkbox's own error; the separate text view only displays
            // the message.
            externalLinks.setError(getResources().getString(R.string.errorField));
            errorAGBs.setVisibility(View.VISIBLE);
        } else {
            externalLinks.setError(null);
            // INVISIBLE keeps the message's space in the layout, so the form does not shift when
            // the message toggles.
            errorAGBs.setVisibility(View.INVISIBLE);
        }
    }

    public void checkForDataShare() {
        if (!datashare.isChecked()) {
            datashare.setError(getResources().getString(R.string.errorField));
            errorDataShare.setVisibility(View.VISIBLE);
        } else {
            datashare.setError(null);
            errorDataShare.setVisibility(View.INVISIBLE);
        }
    }

    public void checkForImage() {
        if (imageisNull()) {
            showImageErrorMessage();
        } else {
            deleteImageErrorMessage();
        }
    }

    /**
     * Runs every field check, so untouched fields count too, and then reads the error states.
     */
    public boolean formHasNoErrors() {
        checkForAllFields();
        boolean formHasNoErrors = false;
        // Each check leaves a null error on success, so all nine nested conditions must hold; the
        // image is judged by the view's drawable, not the static flag.
        if (title_til.getError() == null) {
            if (description_til.getError() == null) {
                if (authorName_til.getError() == null) {
                    if (authorLastName_til.getError() == null) {
                        if (authorTelephone_til.getError() == null) {
                            if (authorEmail_til.getError() == null) {
                                if (imageisNull() == false) {
                                    if (externalLinks.getError() == null) {
                                        if (datashare.getError() == null) {
                                            formHasNoErrors = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return formHasNoErrors;
    }

}
