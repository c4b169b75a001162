/*
 * Renders one answer comment on a question-detail screen and handles the taps on it. A host must
 * call setUserSession, setConsultUserId and setAskStatus before build, because build reads all
 * three to decide which delete, star, favorite and image areas appear and how they look. Some taps
 * open other screens directly. Work the host owns, such as loading masks, snackbars, header
 * reloads and guest prompts, is requested by posting AskDetailEvent batches on the shared bus. The
 * star, delete and favorite actions go through AskTasks callbacks, and those callbacks update both
 * this card's views and the AskComment it holds.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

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
import jp.daldalor.iqon.models.AskComment;
import jp.daldalor.iqon.models.AskCommon;
import jp.daldalor.iqon.tasks.AskTasks;

public class AskDetailCommentCardView extends RelativeLayout {
    @BindView(R.id.ask_comment_user_image)
    ImageView userImage;
    @BindView(R.id.ask_comment_user_name)
    AppCompatTextView userName;
    @BindView(R.id.ask_comment_consult_icon)
    ImageView commentConsultIcon;
    @BindView(R.id.ask_publish_time)
    AppCompatTextView publishTime;
    @BindView(R.id.ask_comment_body)
    AppCompatTextView askCommentBody;
    @BindView(R.id.ask_comment_vote_favorite)
    AppCompatTextView voteFavorite;
    @BindView(R.id.ask_comment_delete_layout)
    RelativeLayout askCommentDeleteLayout;
    @BindView(R.id.ask_comment_favorite_layout)
    RelativeLayout favoriteLayout;
    @BindView(R.id.ask_comment_favorite_count)
    AppCompatTextView favoriteCountTextView;
    @BindView(R.id.ask_comment_image_layout)
    RelativeLayout imageLayout;
    @BindView(R.id.ask_comment_image)
    ImageView commentImage;
    @BindView(R.id.ask_comment_image_item_layout)
    RelativeLayout imageItemLayout;
    @BindView(R.id.ask_comment_image_item_discount_rate)
    AppCompatTextView imageItemDiscountRate;
    @BindView(R.id.ask_comment_image_item_price)
    AppCompatTextView imageItemPrice;
    @BindView(R.id.ask_comment_image_item_brand_name)
    AppCompatTextView imageItemBrandName;
    /**
     * Overlay that enableEvent hides and disableEvent shows; its visibility is the only thing
     * those two methods change.
     */
    @BindView(R.id.ask_comment_disable_event_mask)
    FrameLayout disableEventMask;
    @BindView(R.id.ask_comment_star_badge)
    RelativeLayout starBadge;
    @BindView(R.id.ask_comment_star_button)
    ImageView starButton;
    /**
     * Shown together with deleteMaskLoading while a delete request is in flight, and hidden again
     * in both response branches.
     */
    @BindView(R.id.ask_comment_delete_mask)
    FrameLayout deleteCommentMask;
    @BindView(R.id.loading)
    RelativeLayout deleteMaskLoading;
    @BindView(R.id.ask_comment_card_content)
    RelativeLayout askCommentCardContent;

    /**
     * Must be set before build; a null user id in it is what marks the viewer as a guest.
     */
    private UserSession userSession;
    private AskComment askComment;
    /**
     * Set by build from the comment; the other model fields below are only refreshed when this is
     * non-null.
     */
    private AskCommon.AskUserInfo userInfo;
    private AskCommon.AskItemInfo itemInfo;

    private AskCommon.AskSetInfo setInfo;

    /**
     * Read only by build; changing it has no visible effect until build runs again.
     */
    private Ask.AskStatus askStatus;

    /**
     * Id of the user who posted the question; build calls equals on it, so it has to be set before
     * build.
     */
    private String consultUserId;

    /**
     * True from a favorite tap until that request's callback runs; taps in between are ignored so
     * a like and an unlike cannot overlap.
     */
    private boolean lockFavoriteEvent = false;

    /**
     * Set in build; while true, user, image, favorite-list, vote and tag taps only post
     * SHOW_GUEST_USER_DIALOG.
     */
    private boolean isGuestUser = false;

    /**
     * Field initialisers run after the super constructor, so getContext is already available; used
     * to turn dp sizes into pixels.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;

    public AskDetailCommentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Two-argument form used by XML inflation; it delegates with a default style attribute of 0.
     */
    public AskDetailCommentCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until inflation finishes because the bound child views do not exist
        // earlier; every @BindView field is null before this.
        ButterKnife.bind(this);
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setConsultUserId(String consultUserId) {
        this.consultUserId = consultUserId;
    }

    /**
     * Hides the overlay; disableEvent below shows it again.
     */
    public void enableEvent() {
        disableEventMask.setVisibility(GONE);
    }

    public void disableEvent() {
        disableEventMask.setVisibility(VISIBLE);
    }

    public void setAskStatus(Ask.AskStatus askStatus) {
        this.askStatus = askStatus;
    }

    /**
     * Guests get the guest dialog; everyone else opens the author's user detail with "ask_detail"
     * as the source. If no user info is stored, nothing happens.
     */
    @OnClick(R.id.ask_comment_user_image)
    public void onClickAskCommentUserImage() {
        if(isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
            eventContainer.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(eventContainer);
            BusHolder.get().post(event);
        } else if (userInfo != null) {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToUserDetail(userInfo.getUserId(), "ask_detail");
        }
    }

    /**
     * Asks for confirmation, then posts one TOGGLE_LOADING_MASK before calling putStar with the
     * ask id and answer id. The cancel handler does nothing.
     */
    @OnClick(R.id.ask_comment_star_button)
    public void onClickStarButton() {
        Util.showDialog(getContext(), getContext().getString(R.string.ask_comment_star_confirm),
                getContext().getString(R.string.ask_comment_put_star),
                getContext().getString(R.string.cancel),
                (dialog, which) -> {
                    AskDetailEvent event = new AskDetailEvent();
                    AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
                    eventContainer.setEventType(AskDetailEventType.TOGGLE_LOADING_MASK);
                    event.addEvent(eventContainer);
                    BusHolder.get().post(event);
                    // Each response branch below posts a second TOGGLE_LOADING_MASK, so the host's
                    // mask is flipped once before the request and once after it.
                    AskTasks.putStar(userSession,
                            askComment.getAskId(),
                            askComment.getAnswerAId(),
                            response -> {
                        try {
                            if (response.isSuccess()) {
                                AskDetailEvent putStarEvent = new AskDetailEvent();
                                AskDetailEvent.EventContainer putStartEvent = new AskDetailEvent.EventContainer();
                                AskDetailEvent.EventContainer toggleLoadingEvent = new AskDetailEvent.EventContainer();
                                // PUT_STAR is queued ahead of the loading toggle in the same
                                // event, so the host sees both in that order from one post.
                                putStartEvent.setEventType(AskDetailEventType.PUT_STAR);
                                putStarEvent.addEvent(putStartEvent);
                                toggleLoadingEvent.setEventType(AskDetailEventType.TOGGLE_LOADING_MASK);
                                putStarEvent.addEvent(toggleLoadingEvent);
                                BusHolder.get().post(putStarEvent);
                            } else {
                                AskDetailEvent showSnackbarEvent = new AskDetailEvent();
                                AskDetailEvent.EventContainer showSnackbarEventContainer = new AskDetailEvent.EventContainer();
                                AskDetailEvent.EventContainer toggleLoadingEventContainer = new AskDetailEvent.EventContainer();
                                String message;
                                // A null server message falls back to the generic unknown-message
                                // string. Every handler here follows the same rule.
                                if (response.getMessage() != null) {
                                    message = response.getMessage();
                                } else {
                                    message = getResources().getString(R.string.unknown_message);
                                }
                                showSnackbarEventContainer.setExtraString(message);
                                toggleLoadingEventContainer.setExtraString(message);
                                showSnackbarEventContainer.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                showSnackbarEvent.addEvent(showSnackbarEventContainer);
                                toggleLoadingEventContainer.setEventType(AskDetailEventType.TOGGLE_LOADING_MASK);
                                showSnackbarEvent.addEvent(toggleLoadingEventContainer);
                                BusHolder.get().post(showSnackbarEvent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                },
                (dialog, which) -> {

                });
    }

    /**
     * Guests get the dialog. Otherwise the item detail opens if item info exists, else the set
     * detail if set info exists. Item is checked first, so item wins when both are present.
     */
    @OnClick({ R.id.ask_comment_image, R.id.ask_comment_image_item_layout })
    public void onClickAskCommentImage() {
        if(isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
            eventContainer.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(eventContainer);
            BusHolder.get().post(event);
        } else if (itemInfo != null) {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToItemDetail(itemInfo.getItemId(), "ask_detail");
        } else if (setInfo != null) {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToSetDetail(setInfo.getSetId(), "ask_detail");
        }
    }

    /**
     * Asks for confirmation, shows the delete mask and spinner, and calls deleteComment. Success
     * hides the masks, turns this card into the deleted layout and posts RELOAD_HEADER then
     * SHOW_SNACK_BAR together. Failure hides the masks and posts only the snackbar.
     */
    @OnClick(R.id.ask_comment_delete_layout)
    public void onClickDeleteComment() {
        Util.showDialog(getContext(), getContext().getString(R.string.ask_comment_delete_confirm),
                        getContext().getString(R.string.delete),
                        getContext().getString(R.string.cancel),
                        (dialog, which) -> {
                            deleteCommentMask.setVisibility(VISIBLE);
                            deleteMaskLoading.setVisibility(VISIBLE);
                            AskTasks.deleteComment(userSession, askComment.getAskId(), askComment.getAnswerAId(), response -> {
                                try {
                                    if (response.isSuccess()) {
                                        deleteCommentMask.setVisibility(GONE);
                                        deleteMaskLoading.setVisibility(GONE);
                                        // Marking the model itself deleted means a later build
                                        // with the same AskComment goes straight to the deleted
                                        // layout.
                                        askComment.setIsDeleted(true);
                                        changeDeletedCommentLayout();
                                        AskDetailEvent event = new AskDetailEvent();
                                        AskDetailEvent.EventContainer headerReload = new AskDetailEvent.EventContainer();
                                        AskDetailEvent.EventContainer snackbarShow = new AskDetailEvent.EventContainer();
                                        String message;
                                        if (response.getMessage() != null) {
                                            message = response.getMessage();
                                        } else {
                                            message = getResources().getString(R.string.unknown_message);
                                        }
                                        snackbarShow.setExtraString(message);
                                        // Both containers ride in one event: the header reload is
                                        // added before the snackbar.
                                        headerReload.setEventType(AskDetailEventType.RELOAD_HEADER);
                                        snackbarShow.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                        event.addEvent(headerReload);
                                        event.addEvent(snackbarShow);
                                        BusHolder.get().post(event);
                                    } else {
                                        deleteCommentMask.setVisibility(GONE);
                                        deleteMaskLoading.setVisibility(GONE);
                                        AskDetailEvent event = new AskDetailEvent();
                                        AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
                                        String message;
                                        if (response.getMessage() != null) {
                                            message = response.getMessage();
                                        } else {
                                            message = getResources().getString(R.string.unknown_message);
                                        }
                                        eventContainer.setExtraString(message);
                                        eventContainer.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                        event.addEvent(eventContainer);
                                        BusHolder.get().post(event);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            });
                        },
                        (dialog, which) -> {

                        });
    }

    @OnClick(R.id.ask_comment_favorite_layout)
    public void onClickFavoriteUserList() {
        if(isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
            eventContainer.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(eventContainer);
            BusHolder.get().post(event);
        } else {
            // Opens the list of users who favorited this answer, keyed by the answer id, not the
            // ask id.
            getContext().startActivity(UserListActivity.createIntent(getContext(), UserListType.ASK_FAVORITE_USERS, askComment.getAnswerAId(), "ask_detail"));
        }
    }

    /**
     * Guests get the dialog. For others, a tap toggles the like on this answer, and the lock field
     * blocks repeats until the server replies.
     */
    @OnClick(R.id.ask_comment_vote_favorite)
    public void onClickVoteFavorite() {
        if(isGuestUser) {
            AskDetailEvent event = new AskDetailEvent();
            AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
            eventContainer.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
            event.addEvent(eventContainer);
            BusHolder.get().post(event);
        } else {
            if (!lockFavoriteEvent) {
                lockFavoriteEvent = true;
                // The starting count is parsed from the displayed text, not the model; build
                // writes that text from the model, so the two normally agree.
                Integer currentFavCount = Integer.valueOf(favoriteCountTextView.getText().toString());
                // The UI is updated up front and rolled back if the request fails.
                if (!askComment.isLike()) {
                    // Like path: logs the tap with the ask id, then raises the count, for example
                    // 5 to 6, and switches to the liked style before the request is sent. On
                    // failure the captured 5 is written back to both model and view, the unliked
                    // style returns, and a snackbar event is posted.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ask_id", askComment.getAskId());
                    Logger.publishEvent("/tap/ask_detail/favorite/", userSession.getUserId(), params);
                    favoriteCountTextView.setText(String.format("%s", currentFavCount + 1));
                    askComment.setFavoriteCount(currentFavCount + 1);
                    askComment.setIsLike(true);
                    Util.updateDrawable(getContext(), voteFavorite, R.drawable.item_ec_site_button);
                    voteFavorite.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    AskTasks.favoriteComment(userSession, askComment.getAnswerAId(), response -> {
                        // The lock is released before the result is checked, so both success and
                        // failure allow the next tap.
                        lockFavoriteEvent = false;
                        try {
                            if (!response.isSuccess()) {
                                askComment.setIsLike(false);
                                askComment.setFavoriteCount(currentFavCount);
                                favoriteCountTextView.setText(String.format("%s", currentFavCount));
                                Util.updateDrawable(getContext(), voteFavorite, R.drawable.item_detail_editor_button);
                                voteFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));

                                AskDetailEvent event = new AskDetailEvent();
                                AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
                                String message;
                                if (response.getMessage() != null) {
                                    message = response.getMessage();
                                } else {
                                    message = getResources().getString(R.string.unknown_message);
                                }
                                eventContainer.setExtraString(message);
                                eventContainer.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                event.addEvent(eventContainer);
                                BusHolder.get().post(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // Unlike path: the count only drops when it is above zero, so a displayed 0
                    // stays 0. The liked flag and the style are cleared either way.
                    if (currentFavCount > 0) {
                        favoriteCountTextView.setText(String.format("%s", currentFavCount - 1));
                        askComment.setFavoriteCount(currentFavCount - 1);
                    }
                    askComment.setIsLike(false);
                    Util.updateDrawable(getContext(), voteFavorite, R.drawable.item_detail_editor_button);
                    voteFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                    AskTasks.cancelFavoriteComment(userSession, askComment.getAnswerAId(), response -> {
                        lockFavoriteEvent = false;
                        try {
                            if (!response.isSuccess()) {
                                // Rollback restores the captured value. For example, 3 was shown
                                // as 2 and goes back to 3 when the request fails.
                                askComment.setIsLike(true);
                                askComment.setFavoriteCount(currentFavCount);
                                favoriteCountTextView.setText(String.format("%s", currentFavCount));
                                Util.updateDrawable(getContext(), voteFavorite, R.drawable.item_ec_site_button);
                                voteFavorite.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

                                AskDetailEvent event = new AskDetailEvent();
                                AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
                                String message;
                                if (response.getMessage() != null) {
                                    message = response.getMessage();
                                } else {
                                    message = getResources().getString(R.string.unknown_message);
                                }
                                eventContainer.setExtraString(message);
                                eventContainer.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                                event.addEvent(eventContainer);
                                BusHolder.get().post(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds one comment. Nothing but userInfo is updated when the comment has no user info, so the
     * card keeps whatever the previous build showed. Deleted comments skip the body, favorite and
     * image setup and use the deleted layout instead.
     */
    public void build(final AskComment askComment) {
        this.userInfo = askComment.getUserInfo();
        if (userInfo != null) {
            this.askComment = askComment;
            this.setInfo = askComment.getSetInfo();
            this.itemInfo = askComment.getItemInfo();
            // A guest is a session with no user id; that single check drives every guest branch in
            // the tap handlers.
            this.isGuestUser = userSession.getUserId() == null;
            // isConsultUser means the viewer asked the question; isConsultUserComment means this
            // comment's author asked it.
            boolean isConsultUser = consultUserId.equals(userSession.getUserId());
            boolean isStaredComment = askComment.isBestAnswer();
            boolean isConsultUserComment = consultUserId.equals(userInfo.getUserId());

            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), userImage, userInfo.getProfileImageUrl());
            userName.setText(userInfo.getName());

            // The asker's own comments carry the consult icon.
            if (isConsultUserComment) {
                commentConsultIcon.setVisibility(VISIBLE);
            } else {
                commentConsultIcon.setVisibility(GONE);
            }

            // Only the viewer's own comment, and only when it is not the best answer, shows the
            // delete control. The deleted layout hides it again afterwards.
            if (userInfo.getUserId().equals(userSession.getUserId()) && !isStaredComment) {
                askCommentDeleteLayout.setVisibility(VISIBLE);
            } else {
                askCommentDeleteLayout.setVisibility(GONE);
            }

            publishTime.setText(askComment.getPublishTime());

            // CLOSED shows the star button only to the asker on other people's comments. SOLVED
            // highlights the best answer with its background and badge. Any other status shows
            // neither.
            if (!askComment.isDeleted()) {
                if (askStatus == Ask.AskStatus.CLOSED) {
                    starBadge.setVisibility(GONE);
                    if (isConsultUser && !isConsultUserComment) {
                        starButton.setVisibility(VISIBLE);
                        askCommentCardContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    } else {
                        starButton.setVisibility(GONE);
                    }
                } else if (askStatus == Ask.AskStatus.SOLVED) {
                    starButton.setVisibility(GONE);

                    if (isStaredComment) {
                        askCommentCardContent.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ask_star_comment_background));
                        starBadge.setVisibility(VISIBLE);
                    } else {
                        askCommentCardContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                        starBadge.setVisibility(GONE);

                    }
                } else {
                    starButton.setVisibility(GONE);
                    starBadge.setVisibility(GONE);
                    askCommentCardContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }

                // Tags from the comment that appear in the body become clickable spans. A tap on
                // one shows the guest dialog or opens the tag list for that tag.
                SpannableStringBuilder sb = HashTagHelper.linkify(
                        getContext(),
                        askComment.getBody(),
                        HashTagHelper.searchTag(askComment.getBody(), askComment.getTags()),
                        (tag) -> {
                            if(isGuestUser) {
                                AskDetailEvent event = new AskDetailEvent();
                                AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
                                eventContainer.setEventType(AskDetailEventType.SHOW_GUEST_USER_DIALOG);
                                event.addEvent(eventContainer);
                                BusHolder.get().post(event);
                            } else {
                                Intent intent = new Intent(getContext(), SetsTagListActivity.class);
                                intent.putExtra("tag", tag);
                                // NEW_TASK lets startActivity work even when this view's context
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }
                        }
                );

                // Without LinkMovementMethod the clickable spans in the body would not receive
                // taps.
                askCommentBody.setMovementMethod(LinkMovementMethod.getInstance());
                askCommentBody.setText(sb);
                askCommentBody.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black));
                favoriteLayout.setVisibility(VISIBLE);
                // onClickVoteFavorite later parses this text back as its starting count.
                favoriteCountTextView.setText(String.valueOf(askComment.getFavoriteCount()));
                if (userInfo != null) {
                    // The vote button is hidden on the viewer's own comments. Otherwise its style
                    // mirrors isLike: the item_ec_site_button drawable with white text when liked,
                    // item_detail_editor_button with R.color.iqon text when not.
                    if (!userInfo.getUserId().equals(userSession.getUserId())) {
                        voteFavorite.setVisibility(VISIBLE);

                        if (askComment.isLike()) {
                            Util.updateDrawable(getContext(), this.voteFavorite, R.drawable.item_ec_site_button);
                            voteFavorite.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                        } else {
                            Util.updateDrawable(getContext(), this.voteFavorite, R.drawable.item_detail_editor_button);
                            voteFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                        }
                    } else {
                        voteFavorite.setVisibility(GONE);
                    }
                }

                // A set takes precedence over an item here. It uses a 216dp square with an 8dp
                // bottom margin, for example 432px and 16px at density 2.0, and no item caption.
                if (setInfo != null) {
                    imageLayout.setVisibility(VISIBLE);
                    imageItemLayout.setVisibility(GONE);
                    final int imageSize = (int) (216 * this.density);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    layoutParams.setMargins(0, 0, 0, (int)(8 * density));
                    commentImage.setLayoutParams(layoutParams);
                    ImageViewUpdater.updateImageView(getContext(), commentImage, setInfo.getImageWebp());
                } else if (itemInfo != null) {
                    imageLayout.setVisibility(VISIBLE);

                    // Items use a smaller 168dp square, 336px at density 2.0, and then may show a
                    // brand and price caption.
                    final int imageSize = (int) (168 * this.density);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    layoutParams.setMargins(0, 0, 0, (int)(8 * density));
                    commentImage.setLayoutParams(layoutParams);
                    ImageViewUpdater.updateImageView(getContext(), commentImage, itemInfo.getImageLarge());

                    String brandName = itemInfo.getBrandName();
                    // The caption appears only when a brand name exists; an empty or null brand
                    // hides the whole caption, price included.
                    if (TextUtils.isEmpty(brandName)) {
                        imageItemLayout.setVisibility(GONE);
                    } else {
                        imageItemLayout.setVisibility(VISIBLE);
                        imageItemBrandName.setText(brandName);
                        // A positive discount price is shown instead of the regular price, in
                        // brand colour. A non-zero rate adds a label, for example 30 gives
                        // "30%OFF".
                        if (itemInfo.getDiscountPrice() > 0) {
                            // The price string is formatted by Util.getFormattedNumber and
                            // prefixed with a yen sign.
                            imageItemPrice.setText(String.format("¥%s", Util.getFormattedNumber(itemInfo.getDiscountPriceString())));
                            imageItemPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));

                            int pricePercent = itemInfo.getDiscountRate();
                            if (pricePercent != 0) {
                                imageItemDiscountRate.setVisibility(VISIBLE);
                                imageItemDiscountRate.setText(String.format("%s%%OFF", itemInfo.getDiscountRate()));
                            }
                            imageItemPrice.setVisibility(VISIBLE);
                        } else if (itemInfo.getPrice() > 0) {
                            imageItemPrice.setText(String.format("¥%s", Util.getFormattedNumber(itemInfo.getPriceString())));
                            imageItemPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_black));
                            imageItemPrice.setVisibility(VISIBLE);
                            imageItemDiscountRate.setVisibility(GONE);
                        } else {
                            imageItemPrice.setVisibility(GONE);
                            imageItemDiscountRate.setVisibility(GONE);
                        }
                    }
                } else {
                    // With neither a set nor an item, the whole image area and caption are hidden.
                    imageLayout.setVisibility(GONE);
                    imageItemLayout.setVisibility(GONE);
                }
            } else {
                // Deleted comments still show author, icon and time, but the rest comes from the
                // deleted layout.
                changeDeletedCommentLayout();
            }
        }
    }

    /**
     * Shared by build and the delete-success callback. It hides the star controls, favorites,
     * images and delete button, and resets the background so no best-answer highlight remains. It
     * also replaces the body with the deleted-comment text in light gray.
     */
    private void changeDeletedCommentLayout() {
        starButton.setVisibility(GONE);
        askCommentCardContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        starBadge.setVisibility(GONE);
        askCommentBody.setText(getContext().getString(R.string.ask_comment_deleted));
        askCommentBody.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_light_gray));
        favoriteLayout.setVisibility(GONE);
        imageLayout.setVisibility(GONE);
        imageItemLayout.setVisibility(GONE);
        askCommentDeleteLayout.setVisibility(GONE);
    }
}
