/*
 * Sends one multipart form POST in the background and reads the JSON reply into an
 * ImageUploadResponse. Each entry of the request's parameter map becomes a text field, and an
 * optional image file is added as a further part. The result starts as a failure and only changes
 * when a successful HTTP reply parses. Any exception leaves success false and stores the
 * exception's message.
 */
package de.id.regioportal;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class FileUploaderTask extends AsyncTask<ImageUploadRequest,Integer,ImageUploadResponse> {

    /**
     * The image part is sent under this form field name.
     */
    public final static String UPLOAD_PARAM_NAME = "qqfile";

    @Override
    protected ImageUploadResponse doInBackground(ImageUploadRequest... params) {
        ImageUploadResponse uploadResponse = new ImageUploadResponse();
        uploadResponse.setSuccess(false);
        try {
            // Only the first request is used; a call with no arguments throws here and ends in the
            // catch below.
            ImageUploadRequest param = params[0];
            OkHttpClient client = new OkHttpClient();
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

            //Addiere alle Parameter
            for(String key:param.getParameters().keySet()){
                builder.addFormDataPart(key,param.getParameters().get(key));
            }

            //Addiere das File(s)
            if(param.getImage() != null) {
                // The part's filename is the file's own name, and its bytes are labelled
                // image/jpeg whatever the file really holds.
                builder.addFormDataPart(UPLOAD_PARAM_NAME, param.getImage().getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), param.getImage()));
            }

            Request request = new Request.Builder()
                    .url(param.getSubmitUrl())
                    .post(builder.build())
                    .build();

            // This call blocks until the reply arrives, and a network failure throws into the
            // catch.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.v("Success",result);
                // Gson replaces the whole object, so success and the error message come only from
                // the JSON body. An empty body parses to nothing and leaves success false.
                ImageUploadResponse parsed = new Gson().fromJson(result,ImageUploadResponse.class);
                if (parsed != null) {
                    uploadResponse = parsed;
                }
            }
            else{
                // A non-2xx status leaves success false with no error message set.
                Log.v("Error response",response.body().string());
            }
        }
        catch(Exception e){
            uploadResponse.setErrorMessage(e.getMessage());
            Log.e("Upload error:",String.valueOf(e.getMessage()));
        }
        return uploadResponse;
    }
}
