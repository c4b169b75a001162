/*
 * Grid cell showing one theme. A caller sets the theme and calls build to fill the thumbnail,
 * caption, type label, entry count and remaining time. getIntent picks what tapping the cell opens
 * from the theme's type. Views are bound in onFinishInflate, so build must run only after
 * inflation.
 */
package jp.daldalor.iqon.editor;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.Theme;

public class EditorThemeCellView extends FrameLayout {
    @BindView(R.id.theme_thumbnail) ImageView thumbnailImageView;
    @BindView(R.id.theme_caption) TextView themeTitleTextView;
    @BindView(R.id.theme_type_text) TextView themeTypeTextView;
    @BindView(R.id.entry_count) TextView entryCountTextView;
    @BindView(R.id.remain_time) TextView remainTimeTextView;

    private RelativeLayout editorThemeCellLayout;
    private Theme theme;

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Contests open a web view on the contest page, themes and today's theme open the template
     * list with tags and theme id, and a null theme or any other type gives null, which callers
     * must check.
     */
    public Intent getIntent() {
        Intent intent = null;

        if(theme == null) {
            return null;
        }

        if (theme.getType().equals(Theme.ThemeType.TYPE_CONTEST)) {
            intent = Util.getIntentToWebViewActivity(getContext(), Contest.buildContestUrl(theme.getContestId()));
        } else if (theme.getType().equals(Theme.ThemeType.TYPE_THEME) || theme.getType().equals(Theme.ThemeType.TYPE_TODAY_THEME)) {
            intent = new Intent(getContext(), EditorTemplateListActivity.class);
            intent.putExtra("TAGS", theme.getTag());
            intent.putExtra("THEME_ID", theme.getThemeId());
            // The new-task flag lets this intent start from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Does nothing without a theme; the views must already be bound.
     */
    public void build() {
        if(theme != null) {
            buildThumbnail();
            buildCaption();
            buildTypeText();
            buildEntryCount();
            buildRemainTime();
        }
    }

    public EditorThemeCellView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorThemeCellView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle
    ) {
        super(context, attrs, defStyle);
    }

    private void buildThumbnail() {
        ImageViewUpdater.updateImageView(getContext(), thumbnailImageView, theme.getThumbnailUrl());
    }

    private void buildCaption() {
        themeTitleTextView.setText(theme.getCaption());
    }

    private void buildTypeText() { themeTypeTextView.setText(theme.getTypeText()); }

    private void buildEntryCount() {
        // "%,d" groups digits with the locale's separator, e.g. 12345 becomes "12,345" after the
        // label.
        entryCountTextView.setText(String.format("投稿数：%,d", theme.getEntryCount()));
    }

    private void buildRemainTime() {
        remainTimeTextView.setText(theme.getRemainTimeString());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding needs the inflated children, and all five ids must exist in the layout or it
        // throws.
        ButterKnife.bind(this);
    }
}
