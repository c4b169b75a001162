/*
 * Shows a card for an empty section of a profile. One EmptyCardEnum value supplies the picture,
 * title, description and button text, and the card type decides where the button leads. Callers
 * must call setType, and for PUBLISH_SETS also setUser, before build, because build reads both
 * fields and the views are bound only in onFinishInflate. The button opens an editor entry screen
 * or restarts the home screen on a chosen tab.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.EditorLPActivity;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.v2.User;

public class UserDetailEmptyCardView extends CardView {

    @BindView(R.id.empty_view_thumbnail_image)
    AppCompatImageView thumbnailImage;
    @BindView(R.id.empty_view_description_title)
    AppCompatTextView descriptionTitle;
    @BindView(R.id.empty_view_description)
    AppCompatTextView description;
    @BindView(R.id.empty_view_button)
    Button actionButton;

    /**
     * Null until setType is called; build dereferences it first in buildThumbnail.
     */
    private EmptyCardEnum cardType;
    /**
     * Read only when the PUBLISH_SETS button is clicked, to check the set and draft counts.
     */
    private User user;

    public UserDetailEmptyCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserDetailEmptyCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setType(EmptyCardEnum type) {
        this.cardType = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * All three steps read cardType, so setType must come before build.
     */
    public void build() {
        buildThumbnail();
        buildDescription();
        buildButtonAction();
    }

    private void buildThumbnail() {
        // The image is applied as a background resource, not through setImageResource.
        thumbnailImage.setBackgroundResource(cardType.getThumbnailImageRes());
    }

    private void buildDescription() {
        descriptionTitle.setText(cardType.getDescriptionTitleRes());
        description.setText(cardType.getDescriptionRes());
        actionButton.setText(cardType.getButtonTextRes());
    }

    private void buildButtonAction() {
        // Each of the four constants has a case with its own listener, so the default branch
        // leaves the button's listener unchanged.
        switch (cardType) {
            case PUBLISH_SETS:
                actionButton.setOnClickListener(view -> {
                    intentToEditorTop();
                });
                break;
            case LIKE_ITEM:
                actionButton.setOnClickListener(view -> {
                    intentToHomeActivity(HomeTab.ITEM);
                });
                break;
            case LIKE_SETS:
                actionButton.setOnClickListener(view -> {
                    intentToHomeActivity(HomeTab.SET);
                });
                break;
            case LIKE_CLIPPING:
                actionButton.setOnClickListener(view -> {
                    intentToHomeActivity(HomeTab.CLIPPING);
                });
                break;
            default:
                break;
        }
    }

    private void intentToEditorTop() {
        // The application context's default preferences are read, so the flag is the same
        // app-wide.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        // The flag defaults to false, so a missing key counts as not yet shown.
        boolean isShowEditorLP = sharedPreferences.getBoolean("editor_lp_popup_done", false);
        // The landing screen opens only when the flag is unset and the user has no published set
        // and no draft. For example, counts 0 and 0 with no flag open EditorLPActivity, while a
        // single draft goes straight to EditorTopActivity. Both intents carry the same two extras.
        if (!isShowEditorLP && user.getSetsCount() < 1 && user.getDraftSetsCount() < 1) {
            Intent intent = new Intent(getContext(), EditorLPActivity.class);
            intent.putExtra("FROM", "my_profile");
            intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getContext().getApplicationContext()));
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), EditorTopActivity.class);
            intent.putExtra("FROM", "my_profile");
            intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getContext().getApplicationContext()));
            getContext().startActivity(intent);
        }
    }

    private void intentToHomeActivity(HomeTab targetTab) {
        // Started with NEW_TASK and CLEAR_TASK, which clears the task's existing activities and
        // leaves HomeActivity as the only one.
        Intent intent = new Intent(getContext().getApplicationContext(), HomeActivity.class);
        // The tab is sent as its ordinal, so the receiver maps positions in HomeTab declaration
        // order, and reordering HomeTab changes which tab opens.
        intent.putExtra("INITIAL_POSITION", targetTab.ordinal());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Each constant holds four resource ids in the constructor's order: drawable, title,
     * description and button text.
     */
    public enum EmptyCardEnum {
        PUBLISH_SETS(R.drawable.user_detail_profile_publish_sets_no_match, R.string.my_profile_publish_sets_no_match_title, R.string.my_profile_publish_sets_no_match_description, R.string.my_profile_publish_sets_no_match_button_text),
        LIKE_ITEM(R.drawable.user_detail_profile_like_item_no_match, R.string.my_profile_like_item_no_match_title, R.string.my_profile_like_item_no_match_description, R.string.my_profile_like_item_no_match_button_text),
        LIKE_SETS(R.drawable.user_detail_profile_like_sets_no_match, R.string.my_profile_like_sets_no_match_title, R.string.my_profile_like_sets_no_match_description, R.string.my_profile_like_sets_no_match_button_text),
        LIKE_CLIPPING(R.drawable.user_detail_profile_like_clipping_no_match, R.string.my_profile_like_clipping_no_match_title, R.string.my_profile_like_clipping_no_match_description, R.string.my_profile_like_clipping_no_match_button_text);

        EmptyCardEnum(@DrawableRes int thumbnailImageRes, @StringRes int descriptionTitleRes, @StringRes int descriptionRes, @StringRes int buttonTextRes) {
            this.thumbnailImageRes = thumbnailImageRes;
            this.descriptionTitleRes = descriptionTitleRes;
            this.descriptionRes = descriptionRes;
            this.buttonTextRes = buttonTextRes;
        }

        @DrawableRes
        private int thumbnailImageRes;
        @StringRes
        private int descriptionTitleRes;
        @StringRes
        private int descriptionRes;
        @StringRes
        private int buttonTextRes;

        @DrawableRes
        public int getThumbnailImageRes() {
            return thumbnailImageRes;
        }

        @StringRes
        public int getDescriptionTitleRes() {
            return descriptionTitleRes;
        }

        @StringRes
        public int getDescriptionRes() {
            return descriptionRes;
        }

        @StringRes
        public int getButtonTextRes() {
            return buttonTextRes;
        }
    }

}
