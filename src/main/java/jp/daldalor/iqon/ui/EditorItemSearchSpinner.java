package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Filter drop-down of the editor's item search. onDetachedFromWindow is public so that a choice
 * in the drop-down can close it.
 */
public class EditorItemSearchSpinner extends AppCompatSpinner {

    public EditorItemSearchSpinner(Context context) {
        super(context);
    }

    public EditorItemSearchSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorItemSearchSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
