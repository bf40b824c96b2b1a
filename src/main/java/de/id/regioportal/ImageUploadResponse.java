/*
 * Bundles a success flag and an error message, each with a getter and setter, plus a file id
 * exposed through a getter alone; unset fields keep Java defaults, false and null.
 */
package de.id.regioportal;

/**
 * Diese Klasse repräsentiert die JSON-Antwort auf einen Bild-Upload
 */
public class ImageUploadResponse {
    private boolean success;
    private String errorMessage;
    private String fileId;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean pSuccess) {
        this.success = pSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String pErrorMessage) {
        this.errorMessage = pErrorMessage;
    }

    public String getFileId() {
        return fileId;
    }
}
