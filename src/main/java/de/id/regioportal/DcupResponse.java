/*
 * Holds one completed flag, read and written through a plain getter and setter pair.
 */
package de.id.regioportal;

/**
 * Diese Klasse repräsentiert die JSON-Antwort auf das Absenden des Formulars
 */
public class DcupResponse {
    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean pCompleted) {
        this.completed = pCompleted;
    }
}
