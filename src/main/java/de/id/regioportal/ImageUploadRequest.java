/*
 * Holds the target URL, the text form fields and an optional image file for one upload, and both
 * upload tasks read it.
 */
package de.id.regioportal;

import java.io.File;
import java.util.Map;

/**
 * Diese Klasse repräsentiert einen Upload Request
 */
public class ImageUploadRequest {
    private String submitUrl;
    private Map<String,String> parameters;
    private File image;

    /**
     * The map is kept as given, and a null image means no file part.
     */
    public ImageUploadRequest(String pSubmitUrl,Map<String,String> pParameters,File pImage){
        this.submitUrl = pSubmitUrl;
        this.parameters = pParameters;
        this.image = pImage;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public File getImage() {
        return image;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }
}
