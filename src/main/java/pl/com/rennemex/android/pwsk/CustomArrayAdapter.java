/*
 * Lets list adapters hand over only a context and their items; with layout resource 0 the base
 * class has nothing to inflate, so subclasses must override getView.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter without a row layout: subclasses build their rows in getView.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
    public CustomArrayAdapter(Context context, List<T> items) {
        super(context, 0, items);
    }
}
