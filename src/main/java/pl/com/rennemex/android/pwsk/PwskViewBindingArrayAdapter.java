/*
 * Builds popup list rows from pwsk_popup_item through its view binding: getView inflates a new row
 * or rebinds a recycled one, hands the binding and the item at that position to the subclass's
 * bindView, and returns the root view.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;

/**
 * Popup list whose rows are pwsk_popup_item views; subclasses fill a row in bindView.
 */
public abstract class PwskViewBindingArrayAdapter<T> extends ArrayAdapter<T> {

    public PwskViewBindingArrayAdapter(@NonNull Context context, @NonNull List<T> items) {
        super(context, R.layout.pwsk_popup_item, items);
    }

    public abstract void bindView(PwskPopupItemBinding binding, T item);

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled convertView is rebound instead of inflated, so bindView must set every field
        // it uses, or values left from another item stay visible.
        PwskPopupItemBinding binding = (convertView == null)
                ? PwskPopupItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : PwskPopupItemBinding.bind(convertView);
        bindView(binding, getItem(position));
        return binding.getRoot();
    }
}
