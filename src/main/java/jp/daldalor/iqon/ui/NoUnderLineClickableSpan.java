/*
 * Base for clickable text spans drawn without underline; not calling super also leaves the link
 * colour unapplied.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * URL下線をなしにするClickableSpan
 *
 */
public abstract class NoUnderLineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setUnderlineText(false);
    }
}
