/*
 * Declares the filter, adapter setter and per-position view lookup that an autocomplete source
 * exposes, typed by its item T.
 */
package jp.daldalor.iqon.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

public interface AutoCompleteInterface<T> {
    Filter getFilter();

    void setAdapter(ArrayAdapter<T> adapter);

    View getView(int position, View convertView, ViewGroup parent);
}
