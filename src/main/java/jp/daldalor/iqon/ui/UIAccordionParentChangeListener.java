/*
 * Callbacks for an accordion parent starting and finishing an open or close.
 */
package jp.daldalor.iqon.ui;

import android.view.View;

public interface UIAccordionParentChangeListener {

    void parentOpen(View v);

    void parentOpened(View v);

    void parentClose(View v);

    void parentClosed(View v);
}
