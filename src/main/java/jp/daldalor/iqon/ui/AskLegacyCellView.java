/*
 * Shows one Ask in a list: body text, up to a set length of tappable hashtags, the poster's icon
 * and name, the answer count, the publish time and an open marker. Tapping a tag opens a keyword
 * search, tapping the user opens the user's detail, and tapping the cell opens the Ask's detail.
 * Each tap is first logged through Logger with the map set by setWhere. Views are bound in
 * onFinishInflate, so setAsk and isLastItem need the inflated layout.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.AskSearchResultListActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskCommon;

/**
 * A list cell for one Ask. setAsk replaces the click handlers on each call, but apart from the
 * item image and the user it leaves untouched any parts that the new ask does not supply.
 */
public class AskLegacyCellView extends FrameLayout {
    /**
     * Lets the owner react to a cell tap; it is called before the detail screen is started.
     */
    public interface OnClickAskListener {
        void onClick();
    }

    @BindView(R.id.ask_item_image)
    ImageView askItemImage;
    @BindView(R.id.ask_body_text)
    AppCompatTextView askBodyText;
    @BindView(R.id.ask_tags)
    AppCompatTextView askTags;
    @BindView(R.id.ask_user_icon)
    ImageView askUserIcon;
    @BindView(R.id.answer_count)
    AppCompatTextView answerCount;
    @BindView(R.id.time)
    AppCompatTextView time;
    @BindView(R.id.ask_user_name)
    AppCompatTextView askUserName;
    @BindView(R.id.ask_bottom_border)
    View askBottomBorder;
    @BindView(R.id.open_label)
    AppCompatTextView openLabel;

    /**
     * Optional and may be null; the cell click handler checks it before calling.
     */
    private OnClickAskListener onClickAskListener;

    /**
     * Limit on the summed length of the tag names, not counting the "#" and the trailing space.
     */
    private static final int TAGS_CHAR_LIMIT_NUMBER = 10;
    private UserSession userSession;
    /**
     * Holds the single "where" entry sent with each logged tap; it stays null until setWhere is
     * called, and each call replaces the whole map.
     */
    private HashMap<String, String> attrs;

    public AskLegacyCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskLegacyCellView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created once per cell and read only when a tap is logged, to supply the user id.
        userSession = new UserSession(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The @BindView fields are null until this runs, so no setter that touches views may be
        // called before inflation finishes.
        ButterKnife.bind(this);
    }

    /**
     * Hides the bottom border on the last cell with GONE, which also frees its space, and shows it
     * again on any other cell, since recycled cells keep their last state.
     */
    public void isLastItem(boolean isLastItem) {
        if (isLastItem) {
            askBottomBorder.setVisibility(GONE);
        } else {
            askBottomBorder.setVisibility(VISIBLE);
        }
    }

    public void setOnClickAskListener(OnClickAskListener onClickAskListener) {
        this.onClickAskListener = onClickAskListener;
    }

    public void setWhere(@NonNull final String where) {
        attrs = new HashMap<String, String>();
        attrs.put("where", where);
    }

    public void setAsk(final Ask ask) {
        // Without item info, the image view is cleared.
        if (ask.getItemInfo() != null) {
            ImageViewUpdater.updateImageView(getContext(), askItemImage, ask.getItemInfo().getImageLarge());
        } else {
            askItemImage.setImageResource(0);
        }
        // Newlines are removed, not replaced by spaces, so a body of "a\nb" is shown as "ab".
        askBodyText.setText(ask.getAskBody().replace("\n", ""));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int spanStart = 0;
        int tagsCharNumber = 0;
        // Tags are shown until their total length exceeds the limit; each one is a clickable "#tag " span.
        for (final String tag : ask.getTags()) {
            // Worked example with tags "denim" (5) and "summer" (6): the total goes 5, then 11,
            // which is more than 10, so only "#denim " is shown. The loop breaks rather than
            // skips, so a long tag also hides every tag after it.
            tagsCharNumber += tag.length();
            if (tagsCharNumber > TAGS_CHAR_LIMIT_NUMBER) break;
            sb.append("#").append(tag).append(" ");
            // The span covers "#" plus the tag but not the trailing space, so tapping the gap
            // between tags does nothing.
            sb.setSpan(
                    new NoUnderLineClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Logger.publishEvent("/tap/ask_cell/tag/", userSession.getUserId(), attrs);
                            Intent intent = new Intent(getContext(), AskSearchResultListActivity.class);
                            intent.putExtra("EXTRA_KEYWORD", tag);
                            getContext().startActivity(intent);
                        }
                    },
                    spanStart,
                    spanStart + "#".length() + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Moves to where the next "#" goes; after "#denim " spanStart becomes 0 + 1 + 5 + 1 =
            // 7.
            spanStart += "#".length() + tag.length() + " ".length();
        }
        askTags.setText(sb);
        // Without LinkMovementMethod the text view does not pass touches to the clickable spans,
        // so the tags would not respond.
        askTags.setMovementMethod(LinkMovementMethod.getInstance());
        final AskCommon.AskUserInfo askUserInfo = ask.getUserInfo();
        if (askUserInfo != null) {
            // Clears the icon left from a previous ask before ImageViewUpdater loads the new
            // round-masked image.
            askUserIcon.setImageResource(0);
            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), askUserIcon, askUserInfo.getProfileImageUrl());
            askUserName.setText(askUserInfo.getName());
            // One listener is shared by the icon and the name, so both open the same user's
            // detail.
            final OnClickListener userOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.publishEvent("/tap/ask_cell/user_detail/", userSession.getUserId(), attrs);
                    IntentController controller = new IntentController(getContext());
                    controller.intentToUserDetail(askUserInfo.getUserId(), "ask_list");
                }
            };
            askUserIcon.setOnClickListener(userOnClickListener);
            askUserName.setOnClickListener(userOnClickListener);
        } else {
            // With no user info the icon, name and both listeners are reset, so a reused cell
            // neither shows nor opens the previous user.
            askUserIcon.setImageResource(0);
            askUserName.setText("");
            askUserIcon.setOnClickListener(null);
            askUserName.setOnClickListener(null);
        }
        answerCount.setText(String.valueOf(ask.getAnswerCount()));
        time.setText(ask.getPublishTime());

        // Replaced on every setAsk, so the captured ask is always the one shown last. Order: owner
        // callback, then log event, then the detail activity started with ASK_ID.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickAskListener != null) {
                    onClickAskListener.onClick();
                }
                Logger.publishEvent("/tap/ask_cell/detail/", userSession.getUserId(), attrs);
                Intent intent = new Intent(getContext(), AskDetailActivity.class);
                intent.putExtra("ASK_ID", ask.getAskId());
                getContext().startActivity(intent);
            }
        });
        if (ask.getStatus() == Ask.AskStatus.OPEN) {
            openLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // between open and other asks.
            openLabel.setVisibility(View.INVISIBLE);
        }
    }

}
