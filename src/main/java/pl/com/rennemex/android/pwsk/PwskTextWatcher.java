/*
 * Adapter that reduces TextWatcher to a single abstract callback, with the two earlier callbacks
 * left empty.
 */
package pl.com.rennemex.android.pwsk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reacts only after the text has changed.
 */
public abstract class PwskTextWatcher implements TextWatcher {

    public abstract void onAfterTextChanged(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onAfterTextChanged(s);
    }
}
