/*
 * Renders one question cell in a list: item image, body text, tappable hashtags, the asker's icon
 * and name, answer count, time and an open label. setAsk fills every part from an Ask. It also
 * wires taps that log an event through Logger, tagged with the attrs map from setWhere, before
 * opening tag search, user detail or question detail. Because cells are reused, setAsk resets
 * images and listeners when a field is absent, so earlier data does not remain.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskCommon;

public class AskCellView extends FrameLayout {

    /**
     * Limit on the summed length of the tags shown, not counting the # and space added to each
     * one.
     */
    private static final int TAGS_CHAR_LIMIT_NUMBER = 10;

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
     * Holds only the where key. It stays null until setWhere is called, and is passed as is to
     * every tap event.
     */
    private HashMap<String, String> attrs;

    private UserSession userSession;

    public AskCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userSession = new UserSession(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Hides the item image.
     */
    public void isUsedAskItem() {
        askItemImage.setVisibility(GONE);
    }

    /**
     * Hides the divider under the final cell and restores it for all others, since a recycled cell
     * may have had it hidden.
     */
    public void isLastItem(boolean isLastItem) {
        if (isLastItem) {
            askBottomBorder.setVisibility(GONE);
        } else {
            askBottomBorder.setVisibility(VISIBLE);
        }
    }

    public void setWhere(@NonNull String where) {
        // Listeners read this field when tapped, so setWhere may be called before or after setAsk.
        attrs = new HashMap<>();
        attrs.put("where", where);
    }

    public void setAsk(Ask ask) {
        if (ask.getItemInfo() != null) {
            ImageViewUpdater.updateImageView(getContext(), askItemImage, ask.getItemInfo().getImageLarge());
        } else {
            // Clearing the drawable first drops any image left from a previous ask before the
            // placeholder is applied.
            askItemImage.setImageDrawable(null);
            Util.updateDrawable(getContext(), askItemImage, R.drawable.ask_no_item_image);
        }
        // Newlines are removed, not turned into spaces, so lines are joined directly.
        askBodyText.setText(ask.getAskBody().replace("\n", ""));

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int spanStart = 0;
        // Example with tags shirt, denim, red: the running total goes 5, 10, 13, so the loop stops
        // at red and the text is "#shirt #denim ". A first tag longer than ten characters leaves
        // the tag line empty.
        int tagsCharNumber = 0;
        for (final String tag : ask.getTags()) {
            tagsCharNumber += tag.length();
            if (tagsCharNumber > TAGS_CHAR_LIMIT_NUMBER) break; // stop once the total tag length exceeds the limit
            sb.append("#").append(tag).append(" ");
            NoUnderLineClickableSpan clickableSpan = new NoUnderLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.publishEvent("/tap/ask_cell/tag/", userSession.getUserId(), attrs);
                    Intent intent = new Intent(getContext(), AskSearchResultListActivity.class);
                    intent.putExtra("EXTRA_KEYWORD", tag);
                    getContext().startActivity(intent);
                }
            };
            // The span covers the # and the tag but not the trailing space. In the example, #shirt
            // spans 0 to 6 and #denim spans 7 to 13.
            sb.setSpan(clickableSpan, spanStart, spanStart + "#".length() + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Advances past the space, so the next span starts at the next #.
            spanStart += "#".length() + tag.length() + " ".length();
        }
        askTags.setText(sb);
        // LinkMovementMethod routes touches on the text to the clickable spans; without it, tag
        // taps do nothing.
        askTags.setMovementMethod(LinkMovementMethod.getInstance());
        AskCommon.AskUserInfo askUserInfo = ask.getUserInfo();
        if (askUserInfo != null) {
            // Clearing the icon before loading keeps a reused cell from showing the previous
            // asker's picture.
            askUserIcon.setImageResource(0);
            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), askUserIcon, askUserInfo.getProfileImageUrl());
            askUserName.setText(askUserInfo.getName());
            View.OnClickListener userOnClickListener = v -> {
                Logger.publishEvent("/tap/ask_cell/user_detail/", userSession.getUserId(), attrs);
                IntentController intentController = new IntentController(getContext());
                intentController.intentToUserDetail(askUserInfo.getUserId(), "ask_list");
            };
            askUserIcon.setOnClickListener(userOnClickListener);
            askUserName.setOnClickListener(userOnClickListener);
        } else {
            // Without a user, the icon, name and both listeners are cleared, so a reused cell
            // cannot open another user's detail.
            askUserIcon.setImageResource(0);
            askUserName.setText("");
            askUserIcon.setOnClickListener(null);
            askUserName.setOnClickListener(null);
        }
        answerCount.setText(String.valueOf(ask.getAnswerCount()));
        time.setText(ask.getPublishTime());
        // The whole cell opens the question detail with this ask's ID. Each setAsk call replaces
        // the listener, so only the latest ask is opened.
        setOnClickListener(view -> {
            Logger.publishEvent("/tap/ask_cell/detail/", userSession.getUserId(), attrs);
            Intent intent = new Intent(getContext(), AskDetailActivity.class);
            intent.putExtra("ASK_ID", ask.getAskId());
            getContext().startActivity(intent);
        });
        if (ask.getStatus() == Ask.AskStatus.OPEN) {
            openLabel.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            openLabel.setVisibility(INVISIBLE);
        }
    }

}
