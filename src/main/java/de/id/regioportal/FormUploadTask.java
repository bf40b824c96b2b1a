/*
 * Posts the request's parameters as a URL-encoded form in the background and reads the JSON reply
 * into a DcupResponse. It takes the same ImageUploadRequest as the multipart task but never reads
 * its image. completed stays false on a non-2xx status, an empty body or any exception.
 */
package de.id.regioportal;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class FormUploadTask extends AsyncTask<ImageUploadRequest,Integer,DcupResponse> {

    @Override
    protected DcupResponse doInBackground(ImageUploadRequest... params) {
        DcupResponse uploadResponse = new DcupResponse();
        uploadResponse.setCompleted(false);
        try {
            // Only the first request is used; a call with no arguments throws and ends in the
            // catch, leaving completed false.
            ImageUploadRequest param = params[0];
            OkHttpClient client = new OkHttpClient();
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

            //Addiere alle Parameter
            for(String key:param.getParameters().keySet()){
                formEncodingBuilder.add(key, param.getParameters().get(key));
            }
            RequestBody body = formEncodingBuilder.build();
            Request request = new Request.Builder()
                    .url(param.getSubmitUrl())
                    .post(body)
                    .build();

            // This call blocks, so it belongs in doInBackground, which AsyncTask runs off the main
            // thread.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.v("Success",result);
                DcupResponse parsed = new Gson().fromJson(result,DcupResponse.class);
                // This is set locally after parsing, so it marks a received reply, not what the
                // server reports. An empty body parses to nothing and leaves completed false.
                if (parsed != null) {
                    uploadResponse = parsed;
                    uploadResponse.setCompleted(true);
                }
            }
            else{
                Log.v("Error response",response.body().string());
            }
        }
        catch(Exception e){
            // Unlike the multipart task, no error message is stored, so the caller sees only
            // completed false.
            Log.e("Upload error:",String.valueOf(e.getMessage()));
        }
        return uploadResponse;
    }

    @Override
    protected void onPostExecute(DcupResponse dcupResponse) {
        super.onPostExecute(dcupResponse);
    }
}
