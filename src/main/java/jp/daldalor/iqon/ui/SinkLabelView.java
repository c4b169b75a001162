/*
 * A titled header row for a card that can show an optional icon, bold label text with an optional
 * styled suffix in full-width parentheses, and a "see more" label that appears only while a click
 * listener is set. Callers store the icon, label and suffix through the setters, then call build()
 * to push them into the child views. The child views are bound in onFinishInflate, so build() and
 * both click-listener methods need inflation to have finished first.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;

public class SinkLabelView extends RelativeLayout {

    @BindView(R.id.label_icon_image)
    AppCompatImageView labelIconImage;
    @BindView(R.id.label_text)
    AppCompatTextView labelText;
    @BindView(R.id.see_more_label)
    AppCompatTextView seeMoreLabel;

    /**
     * -1 means no icon was given; build() uses it to decide whether to touch the image view at
     * all.
     */
    private int labelIconImageResId = -1;
    private String labelString;
    private String subString;

    public SinkLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SinkLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills labelIconImage, labelText and seeMoreLabel from the inflated children; before this
        // they are null.
        ButterKnife.bind(this);
    }

    public void setLabelIconImage(int resId) {
        this.labelIconImageResId = resId;
    }

    public void setLabelString(String label) {
        labelString = label;
    }

    public void setSubString(String label) {
        subString = label;
    }

    /**
     * Sets the height to 56dp in pixels, for example 168px at density 3. It changes the existing
     * LayoutParams object, so the view must already have params, which it gets from being inflated
     * into a parent.
     */
    public void setUseInternalCard() {
        final float density = getContext().getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) (56 * density);
    }

    /**
     * Setters only store values; nothing is shown until this runs. Calling it again re-applies the
     * current values.
     */
    public void build() {
        if (subString != null) {
            final SpannableStringBuilder string = new SpannableStringBuilder();
            string.append(labelString);
            // Bold covers only the label part, which is the span from 0 to the current length. For
            // a label "News" this is characters 0 to 4.
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan countTextAppearanceSpan = new TextAppearanceSpan(
                    getContext(),
                    R.style.iQON_SinkLabelCountTextStyle
            );

            // The suffix span starts where the label ends. With label "News" and suffix "3h", the
            // text becomes "News（3h）" and the count style covers characters 4 to 8.
            int start = string.length();
            string.append("（")
                    .append(subString)
                    .append("）");
            string.setSpan(countTextAppearanceSpan, start, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelText.setText(string);
        } else {
            // Without a suffix, the whole view is set to bold through its typeface rather than
            // through a span.
            labelText.setTypeface(null, Typeface.BOLD);
            labelText.setText(labelString);
        }

        // The icon is only ever made visible here and never hidden, so with no icon it keeps its
        // layout visibility.
        if (this.labelIconImageResId != -1) {
            labelIconImage.setVisibility(View.VISIBLE);
            labelIconImage.setImageResource(labelIconImageResId);
        }
    }

    /**
     * Sets the "see more" text from a resource id, then uses the override below, so the label's
     * visibility follows whether listener is null.
     */
    public void setOnClickListener(int resId, OnClickListener listener) {
        seeMoreLabel.setText(getContext().getResources().getText(resId));
        setOnClickListener(listener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // A null listener hides the "see more" label and clears clicks on the row, so it takes up
        // no space.
        if (listener != null) {
            seeMoreLabel.setVisibility(View.VISIBLE);
        } else {
            seeMoreLabel.setVisibility(View.GONE);
        }
        super.setOnClickListener(listener);
    }
}
