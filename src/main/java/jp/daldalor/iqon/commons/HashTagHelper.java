package jp.daldalor.iqon.commons;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.NoUnderLineClickableSpan;

/**
 * Finds the known tags written as "#tag" in a text and makes them tappable.
 */
public class HashTagHelper {

    /**
     * Returns the tags, given without "#", that appear as "#tag" in the text.
     */
    public static List<String> searchTag(String text, List<String> tags) {
        List<String> foundTags = new ArrayList<>();
        if (text != null && tags != null) {
            for (String tag : tags) {
                if (!tag.isEmpty() && text.contains("#" + tag)) {
                    foundTags.add(tag);
                }
            }
        }
        return foundTags;
    }

    /**
     * Every "#tag" of the found tags becomes a span in the app colour that hands the tag to the
     * listener. The TextView needs LinkMovementMethod for the taps to arrive.
     */
    public static SpannableStringBuilder linkify(Context context, String text, List<String> foundTags,
                                                 OnHashTagClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        String plain = sb.toString();
        for (final String tag : foundTags) {
            String hashTag = "#" + tag;
            for (int start = plain.indexOf(hashTag); start >= 0; start = plain.indexOf(hashTag, start + hashTag.length())) {
                int end = start + hashTag.length();
                sb.setSpan(new NoUnderLineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onHashTagClick(tag);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.iqon)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public interface OnHashTagClickListener {
        void onHashTagClick(String tag);
    }
}
