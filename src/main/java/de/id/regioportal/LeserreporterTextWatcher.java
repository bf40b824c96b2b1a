/*
 * Leaves beforeTextChanged and afterTextChanged as no-ops, so each concrete watcher reacts solely
 * in onTextChanged, which stays abstract from TextWatcher.
 */
package de.id.regioportal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for the form fields: subclasses override onTextChanged only.
 */
public abstract class LeserreporterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
