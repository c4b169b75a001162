/*
 * Fills the header of a question detail screen from an Ask: the asker, the body with tappable
 * hashtags, an attached item with its price, comment and like counts, and, for a solved question,
 * a best-answer card. ButterKnife binds the child views in onFinishInflate, and build must run
 * before any click handler, because the handlers read the ask, item, best-answer, session and
 * like-button fields that build sets. Each handler either starts an activity or posts an
 * AskDetailEvent on the bus for the host screen to act on. Guest users (no user id in the session)
 * mostly get a SHOW_GUEST_USER_DIALOG event instead of navigation. Likes update the counts at
 * once, ignore further taps until AskTasks answers, and roll back with a snack bar message on
 * failure.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.AskSearchResultListActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.UserListActivity;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.HashTagHelper;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.AskDetailEventType;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.events.AskDetailEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskCommon;
import jp.daldalor.iqon.tasks.AskTasks;

public class AskDetailHeaderView extends RelativeLayout {

    /**
     * Static, so every instance shares it; its only use here is delaying the like button reset
     * after a failed like request.
     */
    private final static Handler handler = new Handler();

    /**
     * Set by build and read by the click handlers; ask.isLike() decides whether a tap likes or
     * unlikes.
     */
    private Ask ask;
    private AskCommon.AskUserInfo userInfo;
    private AskCommon.AskItemInfo itemInfo;

    /**
     * Null when the question has no best answer; the best-answer card and its click handlers
     * depend on it.
     */
    private Ask.BestAnswerInfo bestAnswerInfo;

    /**
     * Replaced on every build and wrapping likeButtonImageView; it plays the like animation and
     * switches between start (not liked) and end (liked) states.
     */
    private LikeButton likeButton;

    /**
     * True from a like or unlike tap until the AskTasks callback runs, so repeated taps cannot
     * send overlapping requests or shift the counts twice.
     */
    private boolean lockAskLikeEvent = false;
    /**
     * Recomputed by build from the session: true when the session has no user id.
     */
    private boolean isGuestUser = false;
    private UserSession userSession;

    /**
     * Screen density, used to turn the dp sizes of the best-answer image into pixels.
     */
    private float density;

    @BindView(R.id.ask_user_image)
    ImageView askUserImage;

    @BindView(R.id.ask_user_name)
    AppCompatTextView askUserName;

    @BindView(R.id.ask_publish_time)
    AppCompatTextView askPublishTime;

    @BindView(R.id.ask_detail_comment_count_layout)
    RelativeLayout commentCountLayout;

    @BindView(R.id.ask_detail_comment_count)
    AppCompatTextView commentCount;

    @BindView(R.id.ask_detail_comment_write)
    AppCompatTextView commentWrite;

    @BindView(R.id.ask_detail_like_count)
    AppCompatTextView likeButtonCount;

    @BindView(R.id.ask_detail_like_button)
    ImageView likeButtonImageView;

    @BindView(R.id.ask_detail_like_user_count)
    AppCompatTextView likeUserCount;

    @BindView(R.id.ask_body)
    AppCompatTextView askBody;

    @BindView(R.id.ask_item_image)
    ImageView askItemImage;

    @BindView(R.id.ask_item_brand_name)
    AppCompatTextView brandName;

    @BindView(R.id.ask_item_price)
    AppCompatTextView priceLayout;

    @BindView(R.id.ask_item_discount_rate)
    AppCompatTextView discountRateLayout;

    @BindView(R.id.ask_detail_label_comment_count)
    AppCompatTextView labelCommentCount;

    @BindView(R.id.ask_detail_label_comment_count_layout)
    RelativeLayout labelCommentCountLayout;

    @BindView(R.id.ask_appended_item_layout)
    RelativeLayout askAppendedItemLayout;

    @BindView(R.id.ask_star_comment_card)
    CardView starCommentCard;

    @BindView(R.id.ask_star_comment_user_image)
    ImageView starCommentUserImage;

    @BindView(R.id.ask_star_comment_user_name)
    AppCompatTextView starCommentUserName;

    @BindView(R.id.ask_star_comment_publish_time)
    AppCompatTextView starCommentPublishTime;

    @BindView(R.id.ask_star_comment_image_layout)
    RelativeLayout starImageLayout;

    @BindView(R.id.ask_star_comment_image_item_layout)
    RelativeLayout starImageItemLayout;

    @BindView(R.id.ask_star_comment_image_item_brand_name)
    AppCompatTextView starImageItemBrandName;

    @BindView(R.id.ask_star_comment_image_item_price)
    AppCompatTextView starImageItemPrice;

    @BindView(R.id.ask_star_comment_image_item_discount_rate)
    AppCompatTextView starImageItemDiscountRate;

    @BindView(R.id.ask_star_comment_image)
    ImageView starCommentImage;

    @BindView(R.id.ask_star_comment_body)
    AppCompatTextView starCommentBody;

    /**
     * Shown by disableEvent and hidden by enableEvent.
     */
    @BindView(R.id.ask_detail_header_disable_event_mask)
    FrameLayout disableEventMask;

    /**
     * Two-argument form used by XML inflation; it passes 0 as the default style attribute.
     */
    public AskDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read once here; later density changes are not picked up by this view.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the @BindView fields only after the children exist; until then every bound field
        // is null.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.ask_user_image)
    public void OnClickConsultUserImage() {
        // Guests get the guest dialog event; signed-in users go to the asker's profile, tagged
        // "ask_detail" as the source. Nothing happens if the ask had no user info.
        if (isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            if (userInfo != null) {
                IntentController intentController = new IntentController(getContext());
                intentController.intentToUserDetail(userInfo.getUserId(), "ask_detail");
            }
        }
    }

    @OnClick(R.id.ask_detail_comment_count_layout)
    public void onClickShowComment() {
        // With answers, the host is asked to scroll to them; with none, guests get the guest
        // dialog and signed-in users get the prompt to choose an answer type.
        if (ask.getAnswerCount() > 0) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SCROLL_TO_ANSWER_LIST);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            if (isGuestUser) {
                AskDetailEvent event = new AskDetailEvent();
                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
                event.addEvent(c);
                BusHolder.get().post(event);
            } else {
                AskDetailEvent event = new AskDetailEvent();
                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                c.setEventType(AskDetailEventType.SHOW_SELECT_ANSWER_TYPE);
                event.addEvent(c);
                BusHolder.get().post(event);
            }

        }
    }

    @OnClick(R.id.ask_detail_like_user_count)
    public void onClickAskLikeUserList() {

        // Guests get the dialog; others open the list of users who liked this ask.
        if (isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            getContext().startActivity(UserListActivity.createIntent(getContext(), UserListType.ASK_LIKE_USERS, ask.getAskId(), "ask_detail"));
        }
    }

    @OnClick(R.id.ask_item_image)
    public void onClickItemImage() {
        // A user-uploaded photo opens in a photo viewer using its large image URL; any other
        // attached image counts as a catalog item and opens item detail, with guests stopped by
        // the dialog first.
        if (itemInfo != null && itemInfo.isUserPhoto()) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_PHOTO_VIEW);
            c.setExtraString(itemInfo.getImageLarge());
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            if (isGuestUser) {
                AskDetailEvent event = new AskDetailEvent();
                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
                event.addEvent(c);
                BusHolder.get().post(event);
            } else {
                IntentController intentController = new IntentController(getContext());
                intentController.intentToItemDetail(itemInfo.getItemId(), "ask_detail");
            }
        }
    }

    @OnClick(R.id.ask_star_comment_user_image)
    public void OnClickBestAnswerUserImage() {
        if (isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            // This local userInfo is the best answerer's, not the asker's field of the same name.
            AskCommon.AskUserInfo userInfo = bestAnswerInfo.getUserInfo();
            if (userInfo != null) {
                IntentController intentController = new IntentController(getContext());
                intentController.intentToUserDetail(userInfo.getUserId(), "ask_detail");
            }
        }
    }

    @OnClick(R.id.ask_star_comment_image)
    public void onClickBestAnswerImage() {
        if (isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else if (bestAnswerInfo != null && bestAnswerInfo.getItemInfo() != null) {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToItemDetail(bestAnswerInfo.getItemInfo().getItemId(), "ask_detail");
        } else if (bestAnswerInfo != null && bestAnswerInfo.getSetInfo() != null) {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToSetDetail(bestAnswerInfo.getSetInfo().getSetId(), "ask_detail");
        }
    }

    @OnClick(R.id.ask_detail_like_button)
    public void OnClickLikeButton() {

        if (isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

            c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(c);
            BusHolder.get().post(event);
        } else {
            // Taps made while a request is in flight are dropped without feedback.
            if (!lockAskLikeEvent) {


                // The count comes from the displayed text rather than the model, so it includes
                // earlier local changes. Example: the text shows "12"; a like shows "13" at once,
                // and a failure puts "12" back.
                final Integer currentLikeCount = Integer.valueOf(likeButtonCount.getText().toString());
                lockAskLikeEvent = true;

                // ask.isLike() changes only on a successful response, so it reflects the last
                // state the server confirmed.
                if (!ask.isLike()) {
                    likeButton.executeAnimation();
                    likeButtonCount.setText(String.format("%s", currentLikeCount + 1));
                    likeUserCount.setText(String.format("%s", currentLikeCount + 1));

                    AskTasks.likeAsk(userSession, ask.getAskId(), (response) -> {
                        // The lock is released first, whatever the outcome, so a failed request
                        // never leaves the button stuck.
                        lockAskLikeEvent = false;
                        try {

                            if (response.isSuccess()) {
                                ask.setIsLike(true);
                            } else {
                                // The reset to the start state runs one second after the failure
                                // response rather than at once, since the like animation was
                                // started at tap time.
                                handler.postDelayed(() -> likeButton.setStartState(), 1000);
                                likeButtonCount.setText(String.format("%s", currentLikeCount));
                                likeUserCount.setText(String.format("%s", currentLikeCount));

                                AskDetailEvent event = new AskDetailEvent();
                                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();
                                // Falls back to a generic localized message when the response
                                // carries none.
                                String message = response.getMessage();
                                if (message == null) {
                                    message = getResources().getString(R.string.unknown_message);
                                }
                                c.setExtraString(message);
                                c.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                event.addEvent(c);
                                BusHolder.get().post(event);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                } else {
                    // Unliking switches the button back at once, before the request is sent.
                    likeButton.setStartState();
                    // With a displayed count of 0 or below, no request is sent: the liked state is
                    // restored, the lock is released, and the method returns before logging.
                    if (currentLikeCount <= 0) {
                        lockAskLikeEvent = false;
                        likeButton.setEndState();
                        return;
                    }
                    // Example: "5" becomes "4" in both count views; a failed cancel restores "5"
                    // and the liked state.
                    likeButtonCount.setText(String.format("%s", currentLikeCount - 1));
                    likeUserCount.setText(String.format("%s", currentLikeCount - 1));

                    AskTasks.cancelLikeAsk(userSession, ask.getAskId(), (response) -> {
                        lockAskLikeEvent = false;
                        try {

                            if (response.isSuccess()) {
                                ask.setIsLike(false);
                            } else {
                                likeButton.setEndState();
                                likeButtonCount.setText(String.format("%s", currentLikeCount));
                                likeUserCount.setText(String.format("%s", currentLikeCount));

                                AskDetailEvent event = new AskDetailEvent();
                                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                                String message = response.getMessage();
                                if (message == null) {
                                    message = getResources().getString(R.string.unknown_message);
                                }
                                c.setExtraString(message);
                                c.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                event.addEvent(c);
                                BusHolder.get().post(event);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }

                // The tap is logged with the ask id once a like or cancel request has been sent;
                // guest taps, locked taps and the early return above are not logged.
                HashMap<String, String> attr = new HashMap<>();
                attr.put("ask_id", ask.getAskId());
                Logger.publishEvent("/tap/ask_detail/like/", userSession.getUserId(), attr);
            }
        }
    }

    /**
     * Hides the mask view; disableEvent shows it again.
     */
    public void enableEvent() {
        disableEventMask.setVisibility(View.GONE);
    }

    public void disableEvent() {
        disableEventMask.setVisibility(View.VISIBLE);
    }

    /**
     * Repeats the whole build, so the session, guest flag and like button are all refreshed as
     * well.
     */
    public void rebuild(Ask ask) {
        build(ask);
    }

    public void build(Ask ask) {

        // The session is read again on each build so that a login or logout since the last build
        // changes the guest behavior.
        userSession = new UserSession(getContext());
        isGuestUser = userSession.getUserId() == null;

        this.ask = ask;
        this.userInfo = ask.getUserInfo();
        this.itemInfo = ask.getItemInfo();
        this.bestAnswerInfo = ask.getBestAnswer();

        // ユーザーの設定
        if (userInfo != null) {
            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), askUserImage, userInfo.getProfileImageUrl());
            askUserName.setText(userInfo.getName());
        }

        // ask publish date
        askPublishTime.setText(ask.getPublishTime());

        // Both views are reset first because build can run again on the same view; the branches
        // below then override them.
        commentCountLayout.setVisibility(View.VISIBLE);
        commentWrite.setVisibility(View.GONE);

        // Examples: 42 answers show "42"; 100 or more show the over_100 string; 0 hides the
        // counter and shows the write-a-comment prompt instead.
        if (ask.getAnswerCount() > 0 && ask.getAnswerCount() < 100) {
            commentCount.setText(String.valueOf(ask.getAnswerCount()));
        } else if (ask.getAnswerCount() >= 100) {
            commentCount.setText(R.string.over_100);
        } else {
            commentCountLayout.setVisibility(View.GONE);
            commentWrite.setVisibility(View.VISIBLE);
        }

        // Both like counters start from the model's favorite count; the like handlers later read
        // this text back as their base value.
        likeButtonCount.setText(String.valueOf(ask.getFavoriteCount()));
        likeUserCount.setText(String.valueOf(ask.getFavoriteCount()));

        // The button's initial state follows the confirmed like state: end when liked, start
        // otherwise.
        likeButton = new LikeButton(likeButtonImageView);
        if (ask.isLike()) {
            likeButton.setEndState();
        } else {
            likeButton.setStartState();
        }

        // Hashtags found in the body are turned into tappable spans; a tap opens the question
        // search with the tag as EXTRA_KEYWORD, or the guest dialog for guests.
        SpannableStringBuilder sb = HashTagHelper.linkify(getContext(), ask.getAskBody(), HashTagHelper.searchTag(ask.getAskBody(), ask.getTags()), (tag) -> {

            if (isGuestUser) {
                AskDetailEvent event = new AskDetailEvent();
                AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
                event.addEvent(c);
                BusHolder.get().post(event);
            } else {
                Intent intent = new Intent(getContext(), AskSearchResultListActivity.class);
                intent.putExtra("EXTRA_KEYWORD", tag);
                getContext().startActivity(intent);
            }
        });

        // LinkMovementMethod is what lets the clickable spans in the TextView receive taps.
        askBody.setMovementMethod(LinkMovementMethod.getInstance());
        askBody.setText(sb);

        if (itemInfo != null) {
            // Without a large image URL, a bundled placeholder drawable is shown.
            if (itemInfo.getImageLarge() != null) {
                ImageViewUpdater.updateImageView(getContext(), askItemImage, itemInfo.getImageLarge());
            } else {
                Util.updateDrawable(getContext(), askItemImage, R.drawable.ask_no_item_image);
            }

            brandName.setText(itemInfo.getBrandName());

            // A discount price wins over the regular price and is drawn in the app color. Example:
            // a discount rate of 30 shows "30%OFF"; a rate of 0 leaves the rate view as it was.
            // Prices are shown with a yen sign and the number formatted by Util.
            if (itemInfo.getDiscountPrice() > 0) {
                priceLayout.setText(String.format("\u00A5%s", Util.getFormattedNumber(itemInfo.getDiscountPriceString())));
                priceLayout.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));

                int pricePercent = itemInfo.getDiscountRate();
                if (pricePercent != 0) {
                    discountRateLayout.setVisibility(View.VISIBLE);
                    discountRateLayout.setText(String.format("%s%%OFF", itemInfo.getDiscountRate()));
                }
                priceLayout.setVisibility(View.VISIBLE);
            } else if (itemInfo.getPrice() > 0) {
                priceLayout.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black));
                priceLayout.setText(String.format("\u00A5%s", Util.getFormattedNumber(itemInfo.getPriceString())));
                priceLayout.setVisibility(VISIBLE);
                discountRateLayout.setVisibility(View.GONE);
            } else {
                // Neither price is positive, so both the price and the rate are hidden.
                priceLayout.setVisibility(View.GONE);
                discountRateLayout.setVisibility(View.GONE);
            }
        } else {
            // No attached item, so the whole item area is hidden.
            askAppendedItemLayout.setVisibility(GONE);
        }

        // This label shows the full count in full-width parentheses, e.g. 150 gives "（150）",
        // unlike the capped counter above. It is only made visible here, never hidden.
        int answerCount = ask.getAnswerCount();
        if (answerCount > 0) {
            labelCommentCountLayout.setVisibility(View.VISIBLE);
            labelCommentCount.setText(String.format("（%s）", answerCount));
        }

        // The best-answer card appears only when the question is SOLVED and a best answer exists;
        // every other case hides it.
        if (ask.getStatus() == Ask.AskStatus.SOLVED && bestAnswerInfo != null) {
            starCommentCard.setVisibility(View.VISIBLE);

            // These locals shadow the fields: they describe the best answer's attachment, not the
            // question's.
            AskCommon.AskItemInfo itemInfo = bestAnswerInfo.getItemInfo();
            AskCommon.AskSetInfo setInfo = bestAnswerInfo.getSetInfo();

            AskCommon.AskUserInfo bestAnswerUserInfo = bestAnswerInfo.getUserInfo();
            if (bestAnswerUserInfo != null) {
                ImageViewUpdater.updateImageViewWithRoundMask(getContext(), starCommentUserImage, bestAnswerUserInfo.getProfileImageUrl());
                starCommentUserName.setText(bestAnswerUserInfo.getName());
            }

            if (itemInfo != null) {
                starImageLayout.setVisibility(View.VISIBLE);
                starImageItemLayout.setVisibility(VISIBLE);

                // The item image is 168 dp square; at density 3.0 that is 504 px. The new params
                // carry only the size, so they replace any layout rules the view had.
                int imageSize = (int) ((168 * density));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
                starCommentImage.setLayoutParams(lp);

                ImageViewUpdater.updateImageView(getContext(), starCommentImage, itemInfo.getImageLarge());

                starImageItemBrandName.setText(itemInfo.getBrandName());

                // Same price rules as the question's item: discount price first, then regular
                // price, otherwise hidden.
                if (itemInfo.getDiscountPrice() > 0) {
                    starImageItemPrice.setText(String.format("\u00A5%s", Util.getFormattedNumber(itemInfo.getDiscountPriceString())));
                    starImageItemPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));

                    int pricePercent = itemInfo.getDiscountRate();
                    if (pricePercent != 0) {
                        starImageItemDiscountRate.setVisibility(View.VISIBLE);
                        starImageItemDiscountRate.setText(String.format("%s%%OFF", itemInfo.getDiscountRate()));
                    }
                    starImageItemPrice.setVisibility(View.VISIBLE);
                } else if (itemInfo.getPrice() > 0) {
                    starImageItemPrice.setText(String.format("\u00A5%s", Util.getFormattedNumber(itemInfo.getPriceString())));
                    starImageItemPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black));
                    starImageItemPrice.setVisibility(VISIBLE);
                    starImageItemDiscountRate.setVisibility(View.GONE);
                } else {
                    starImageItemPrice.setVisibility(View.GONE);
                    starImageItemDiscountRate.setVisibility(View.GONE);
                }

            } else if (setInfo != null) {
                starImageLayout.setVisibility(View.VISIBLE);
                starImageItemLayout.setVisibility(View.GONE);

                int imageSize = (int) ((216 * density));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
                starCommentImage.setLayoutParams(lp);

                // Sets use their WebP image URL rather than a large image URL.
                ImageViewUpdater.updateImageView(getContext(), starCommentImage, setInfo.getImageWebp());
            } else {
                // A best answer with neither an item nor a set shows only its text.
                starImageLayout.setVisibility(View.GONE);
                starImageItemLayout.setVisibility(View.GONE);
            }

            // Plain text is set first, then replaced below by the linkified version.
            starCommentBody.setText(bestAnswerInfo.getAnswerBody());

            // Best-answer hashtags open the tag list of sets with a "tag" extra and
            // FLAG_ACTIVITY_NEW_TASK, a different destination from the question-body hashtags.
            SpannableStringBuilder starCommentSb = HashTagHelper.linkify(getContext(), bestAnswerInfo.getAnswerBody(), HashTagHelper.searchTag(bestAnswerInfo.getAnswerBody(), bestAnswerInfo.getTags()), (tag) -> {

                if (isGuestUser) {
                    AskDetailEvent event = new AskDetailEvent();
                    AskDetailEvent.EventContainer c = new AskDetailEvent.EventContainer();

                    c.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
                    event.addEvent(c);
                    BusHolder.get().post(event);
                } else {
                    Intent intent = new Intent(getContext(), SetsTagListActivity.class);
                    intent.putExtra("tag", tag);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });

            starCommentBody.setMovementMethod(LinkMovementMethod.getInstance());
            starCommentBody.setText(starCommentSb);
            starCommentPublishTime.setText(bestAnswerInfo.getPublishTime());
        } else {
            starCommentCard.setVisibility(View.GONE);
        }
    }
}
