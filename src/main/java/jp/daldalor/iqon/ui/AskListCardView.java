/*
 * Fills a card with one Ask: item image, body text, a length-limited row of tappable hashtags,
 * poster icon and name, answer count, publish time and an open label. Child views are bound once
 * in onFinishInflate, and setAsk may then be called again and again. Each call overwrites every
 * view and click listener, so one card can show a different Ask each time. Each tap logs an event
 * with the session's user id, then opens the ask detail, a tag search or the poster's profile.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.AskSearchResultListActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskCommon;

public class AskListCardView extends CardView {
    /**
     * Budget for the summed length of the tag texts, not counting the added '#' and trailing
     * space.
     */
    private static final int TAGS_CHAR_LIMIT_NUMBER = 10;

    @BindView(R.id.open_label) AppCompatTextView openLabel;
    @BindView(R.id.ask_item_image) ImageView askItemImage;
    @BindView(R.id.ask_body_text) AppCompatTextView askBodyText;
    @BindView(R.id.ask_tags) AppCompatTextView askTags;
    @BindView(R.id.ask_user_icon) ImageView askUserIcon;
    @BindView(R.id.ask_user_name) AppCompatTextView askUserName;
    @BindView(R.id.answer_count) AppCompatTextView answerCount;
    @BindView(R.id.time) AppCompatTextView time;

    /**
     * Created in the three-argument constructor and read only to supply the user id for tap logs.
     */
    private UserSession userSession;
    /**
     * Read at tap time, so it may be set before or after setAsk; null means no callback.
     */
    private OnClickAskListener onClickAskListener;

    public AskListCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskListCardView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userSession = new UserSession(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bound fields stay null until this runs, so setAsk must only be called after
        // inflation finishes.
        ButterKnife.bind(this);
    }

    public void setOnClickAskListener(OnClickAskListener onClickAskListener) {
        this.onClickAskListener = onClickAskListener;
    }

    public void setAsk(Ask ask) {
        if (ask.getItemInfo() != null) {
            ImageViewUpdater.updateImageView(getContext(), askItemImage, ask.getItemInfo().getImageLarge());
        } else {
            askItemImage.setImageDrawable(null);
            // Clears the earlier Ask's image before the placeholder is applied.
            Util.updateDrawable(getContext(), askItemImage, R.drawable.ask_no_item_image);
        }

        // Line breaks are removed, not replaced with spaces, so "a", newline, "b" shows as "ab".
        askBodyText.setText(ask.getAskBody().replace("\n", ""));

        SpannableStringBuilder sb;
        {
            sb = new SpannableStringBuilder();
            // Offset in sb where the current tag's '#' begins, kept in step with the text appended
            // below.
            int startIndex = 0;

            int currentTagsCharNumber = 0;
            for (final String tag : ask.getTags()) {
                currentTagsCharNumber += tag.length();
                // The running total already includes the current tag, so the loop stops at the
                // first tag that overflows and drops every tag after it. Example: coat (4), black
                // (5), winter (6) give 4, 9, 15, so coat and black show and winter does not.
                if (currentTagsCharNumber > TAGS_CHAR_LIMIT_NUMBER) {
                    // 表示数制限
                    break;
                }

                sb.append("#").append(tag).append(" ");
                // The span covers the '#' and the tag but not the space: for coat at offset 0 it
                // spans 0 to 5, and the offset then moves to 6. The captured tag becomes the
                // search keyword.
                sb.setSpan(new NoUnderLineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Logger.publishEvent("/tap/ask_cell/tag/", userSession.getUserId());
                        Intent intent = new Intent(getContext(), AskSearchResultListActivity.class);
                        intent.putExtra("EXTRA_KEYWORD", tag);
                        getContext().startActivity(intent);
                    }
                }, startIndex, startIndex + "#".length() + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex += "#".length() + tag.length() + " ".length();
            }
        }

        askTags.setText(sb);
        // Without LinkMovementMethod the clickable spans receive no taps.
        askTags.setMovementMethod(LinkMovementMethod.getInstance());

        final AskCommon.AskUserInfo askUserInfo = ask.getUserInfo();
        // When the user info is null, the icon, name and click listeners are cleared.
        if (askUserInfo != null) {
            // Clears the previous poster's icon before the rounded image for the new URL is
            // requested.
            askUserIcon.setImageResource(0);
            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), askUserIcon, askUserInfo.getProfileImageUrl());
            askUserName.setText(askUserInfo.getName());

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.publishEvent("/tap/ask_cell/user_detail/", userSession.getUserId());
                    IntentController intentController = new IntentController(getContext());
                    intentController.intentToUserDetail(askUserInfo.getUserId(), "ask_list");
                }
            };
            askUserIcon.setOnClickListener(onClickListener);
            askUserName.setOnClickListener(onClickListener);
        } else {
            askUserIcon.setImageResource(0);
            askUserName.setText("");
            askUserIcon.setOnClickListener(null);
            askUserName.setOnClickListener(null);
        }

        answerCount.setText(String.valueOf(ask.getAnswerCount()));
        time.setText(ask.getPublishTime());

        // Replaces the listener from any earlier setAsk; the callback runs first, then the log,
        // then the detail screen keyed by this Ask's id.
        setOnClickListener(view -> {
            if (onClickAskListener != null) onClickAskListener.onClick();
            Logger.publishEvent("/tap/ask_cell/detail/", userSession.getUserId());
            Intent intent = new Intent(getContext(), AskDetailActivity.class);
            intent.putExtra("ASK_ID", ask.getAskId());
            getContext().startActivity(intent);
        });

        if (ask.getStatus() == Ask.AskStatus.OPEN) {
            openLabel.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, unlike GONE.
            openLabel.setVisibility(INVISIBLE);
        }
    }

    public interface OnClickAskListener {
        void onClick();
    }
}
