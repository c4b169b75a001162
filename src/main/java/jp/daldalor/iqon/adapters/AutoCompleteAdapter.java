/*
 * Bridges an ArrayAdapter to an AutoCompleteInterface: the constructor starts with an empty list
 * and hands the adapter to the interface, and both row views and filtering are delegated to it, so
 * the interface decides how items are shown and matched.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

import jp.daldalor.iqon.ui.AutoCompleteInterface;

public class AutoCompleteAdapter<T> extends ArrayAdapter<T> {
    private AutoCompleteInterface<T>    autoCompleteInterface;

    public AutoCompleteAdapter(Context context, AutoCompleteInterface<T> autoCompleteInterface) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());

        this.autoCompleteInterface = autoCompleteInterface;
        // Registers this adapter with the interface before any view or filter call can reach it.
        this.autoCompleteInterface.setAdapter(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return autoCompleteInterface.getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return autoCompleteInterface.getFilter();
    }
}
