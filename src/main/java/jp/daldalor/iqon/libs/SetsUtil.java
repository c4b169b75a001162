/*
 * Appends one tappable span per non-empty tag to the caller's description builder, which is
 * changed in place. It then puts the builder in the text view with link handling, so the spans get
 * taps.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.ui.NoUnderLineClickableSpan;

/**
 * Helpers of the set detail screen.
 */
public class SetsUtil {

    public interface OnClickContentListener {
        void onClick();
    }

    /**
     * Shows description followed by each tag as a tappable "#tag ". A tap tells listener, then,
     * unless the user is a guest, opens the sets of that tag.
     */
    public static void updateTags(final Context context, TextView textView, SpannableStringBuilder description, List<String> tags, final boolean isGuestUser, final OnClickContentListener listener) {
        for (final String tag : tags) {
            if (tag.isEmpty()) {
                continue;
            }
            int start = description.length();
            // With description "Nice" and tags a, "", b the text becomes "Nice#a #b ": the empty
            // tag is skipped and each span covers only "#tag", not the trailing space.
            description.append("#").append(tag);
            description.setSpan(new NoUnderLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick();
                    if (!isGuestUser) {
                        Intent intent = new Intent(context, SetsTagListActivity.class);
                        intent.putExtra(SetsTagListActivity.TAG, tag);
                        // The given Context need not be an Activity, and starting an activity from
                        // one that is not requires this flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }, start, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            description.append(" ");
        }
        textView.setText(description);
        // Without LinkMovementMethod a ClickableSpan in a TextView receives no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
