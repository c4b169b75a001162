/*
 * Turns a mixed list of Feedback entries and AdStub placeholders into feedback_list_cell rows for
 * a list view. A native ad Unit is requested from the ad Controller at construction, and again
 * when getView reaches a preload position reported by AdFrequency; the callbacks store the latest
 * result in adUnit, which getView reads. An AdStub row shows a clone of that unit only when native
 * ads are enabled and a unit is loaded. Feedback rows are filled by helpers for read state, image,
 * user icons, text, event icon and date, and tapping them logs the tap, opens the entry's intent,
 * marks it read and recolors the cell.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.FeedbackActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.enums.FeedbackEventType;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Feedback;
import jp.daldalor.iqon.ui.feedback.UserListView;

public class FeedbackListAdapter extends ArrayAdapter<Object> {

    private final LayoutInflater inflater;
    private final UserSession userSession;
    private Unit adUnit;
    /**
     * Holds the last position that triggered loadAd, so repeated getView calls for the same
     * preload position do not send duplicate requests. It starts at 0, so a preload position of 0
     * never triggers a reload on its first visit.
     */
    private int adLoadPosition = 0;

    public FeedbackListAdapter(Context ctx, int resource_id, ArrayList<Object> feedbackList) {
        super(ctx, resource_id, feedbackList);

        // One inflater is fetched up front and reused for every row inflation.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userSession = new UserSession(ctx);
        // The first request starts right away but finishes later, so any AdStub drawn before a
        // callback arrives is rendered as a hidden empty row.
        loadAd();
    }

    private void loadAd() {
        Controller ctrl;
        try {
            ctrl = new Controller(getContext());
            // Every outcome overwrites adUnit, so an empty or failed reload removes a previously
            // loaded ad from rows bound after it; rows already showing an ad keep their own clone.
            ctrl.load("4", new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    adUnit = unit;
                }

                @Override
                public void onEmpty(String s) {
                    adUnit = null;
                }

                @Override
                public void onFailed(String s) {
                    adUnit = null;
                }
            }, userSession.getUserId());
        } catch (AdException e) {
            // A Controller error is printed and treated the same as an empty result, leaving no ad
            // to show.
            e.printStackTrace();
            adUnit = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below resets the views it uses. The container starts
        // GONE and is shown only once the row has content.
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.feedback_list_cell, null);
        }

        final LinearLayout feedbackContainer = (LinearLayout) convertView.findViewById(R.id.feedback_container_layout);
        feedbackContainer.setVisibility(View.GONE);

        final Object data = this.getItem(position);

        // ネイティブ広告表示
        if (AdFrequency.getInstance().isEnableNativeAd() && data instanceof AdStub && adUnit != null) {
            // Each ad row works on its own clone, so its click listener and impression keep using
            // this unit even if a later loadAd replaces adUnit.
            final Unit unit = adUnit.clone();

            feedbackContainer.setVisibility(View.VISIBLE);

            final View eventMaskImage = convertView.findViewById(R.id.event_image_mask);
            // Ad cells always use the read colors (white container, transparent mask) because they
            // have no read or unread state.
            changeCellColor(feedbackContainer, eventMaskImage, android.R.color.white, android.R.color.transparent);

            final ImageView image = (ImageView) convertView.findViewById(R.id.event_image);
            ImageViewUpdater.updateImageView(getContext(), image, unit.getUrlImageSmall());

            TextView textTitle = (TextView) convertView.findViewById(R.id.event_title);
            // The whole ad title is made bold, matching how bold names appear in feedback text.
            SpannableStringBuilder sb = new SpannableStringBuilder(unit.getTitle());
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textTitle.setText(sb);

            TextView textDescription = (TextView) convertView.findViewById(R.id.event_description);
            textDescription.setVisibility(View.VISIBLE);
            textDescription.setText(unit.getDescription());

            // hide icon view
            convertView.findViewById(R.id.user_icons).setVisibility(View.GONE);

            ImageView eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
            eventIcon.setVisibility(View.GONE);

            TextView eventTextIcon = (TextView) convertView.findViewById(R.id.event_text_icon);
            eventTextIcon.setVisibility(View.GONE);

            // The date field is reused to show the sponsored label instead of a time.
            TextView eventDate = (TextView) convertView.findViewById(R.id.event_date);
            eventDate.setText(getContext().getString(R.string.sponsored));

            // A logging failure is printed and does not stop navigation. The unit either opens its
            // landing URL in the in-app web view or handles the click itself.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        new LogEventPublishController(getContext())
                                .publishNativeAdTapEvent("feedback", unit.getType(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (unit.isInAppWebView()) {
                        Util.intentToWebViewActivity(getContext(), unit.getUrlLp());
                    } else {
                        unit.onClick(getContext());
                    }
                }
            };
            // The image gets the same listener because updateEventImage may have left a feedback
            // click listener on it in a recycled row.
            convertView.setOnClickListener(listener);
            image.setOnClickListener(listener);

            // An impression is sent on every bind of the row, including rebinding after it scrolls
            // back into view.
            unit.sendImpression(getContext());

        } else {
            // 広告リクエストを投げる
            if (AdFrequency.getInstance().isPreLoadFeedbackAdPosition(position)) {
                // 設定したポジションが連続して呼ばれないようにする
                if (this.adLoadPosition != position) {
                    loadAd();
                    this.adLoadPosition = position;
                }
            }

            // An AdStub with ads disabled or no loaded unit becomes a hidden empty row. This check
            // comes before the Feedback cast, which would throw ClassCastException for an AdStub.
            if (data instanceof AdStub) {
                return convertView;
            }

            final Feedback feedback = (Feedback) data;

            // A Feedback that reports an error is also left as a hidden empty row.
            if (feedback.hasError()) {
                return convertView;
            }

            feedbackContainer.setVisibility(View.VISIBLE);
            // The read-state colors must be applied before the click handlers, which later repaint
            // the same two views.
            final FrameLayout eventImageMask = (FrameLayout) convertView.findViewById(R.id.event_image_mask);

            // detect read/unread feedback
            this.detectReadAndUnread(feedbackContainer, eventImageMask, feedback);

            // イベント画像をセット
            this.updateEventImage(feedbackContainer, eventImageMask, convertView, feedback, position);

            // ユーザーアイコンリストをセット
            this.updateUserIcons(convertView, feedback);

            // イベントテキストをセット
            this.updateEventText(convertView, feedback);

            // フィードバックアイコン（イベント種別ごと）をセット
            this.updateEventIcon(convertView, feedback);

            // イベント時刻をセット
            this.updateEventDate(convertView, feedback);

            // The listener is replaced on each bind and captures this row's feedback and position.
            // After opening the base intent it marks the entry read and repaints the cell in read
            // colors directly, without rebinding the list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> attr = new HashMap<>();
                    attr.put("tab_position", String.valueOf(feedback.getTabType()));
                    attr.put("event_type", String.valueOf(feedback.getEventType()));
                    attr.put("position", String.valueOf(position));

                    Logger.publishEvent("/tap/feedback/", userSession.getUserId(), attr);

                    // lp 画面に飛ばす
                    getContext().startActivity(feedback.getActionIntent(getContext()).getFeedbackBaseIntent());
                    //フィードバックを既読の状態に変更
                    feedback.setAlreadyRead();
                    //フィードバックの表示を更新
                    changeCellColor(feedbackContainer, eventImageMask, android.R.color.white, android.R.color.transparent);
                }
            });

        }

        return convertView;
    }

    /**
     * Unread entries get the unread background on both the container and the image mask. Read
     * entries get white with a transparent mask, the same colors the click handlers apply after
     * marking an entry read.
     */
    private void detectReadAndUnread(View feedbackContainer, View eventImageMask, Feedback feedback) {
        if (feedback.isAlreadyRead()) {
            changeCellColor(feedbackContainer, eventImageMask, android.R.color.white, android.R.color.transparent);
        } else {
            changeCellColor(feedbackContainer, eventImageMask, R.color.feedback_unread_background, R.color.feedback_unread_background);
        }
    }

    /**
     * Both ids are color resource ids, resolved to color values through ContextCompat before they
     * are set as backgrounds.
     */
    private void changeCellColor(View feedbackContainer, View eventImageMask, int feedbackContainerColorId, int eventImageMaskColorId) {
        feedbackContainer.setBackgroundColor(ContextCompat.getColor(getContext(), feedbackContainerColorId));
        eventImageMask.setBackgroundColor(ContextCompat.getColor(getContext(), eventImageMaskColorId));
    }

    /**
     * イベントテキストを更新
     */
    private void updateEventText(View convertView, Feedback userFeedback) {
        TextView textTitle = (TextView) convertView.findViewById(R.id.event_title);

        TextView textDescription = (TextView) convertView.findViewById(R.id.event_description);
        textDescription.setVisibility(View.GONE);

        // Each {{...}} marker is replaced by its inner text in bold. Example: "{{user}} liked your
        // set" becomes "user liked your set" with "user" in bold. The replacement shortens the
        // text, so after each one the matcher is reset on the edited builder and scans again from
        // the start. The non-greedy .+? keeps "{{a}} and {{b}}" as two markers, and an empty
        // "{{}}" does not match and stays as it is.
        String oldEventText = userFeedback.getEventText();
        SpannableStringBuilder sb = new SpannableStringBuilder(oldEventText);

        Pattern regex = Pattern.compile("\\{\\{.+?\\}\\}");
        Matcher m = regex.matcher(oldEventText);
        while (m.find()) {
            String oldString = m.group();
            String replaceString = oldString.replaceAll("\\{\\{|\\}\\}", "");
            SpannableString replaceSpannableString = new SpannableString(replaceString);
            replaceSpannableString.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    0,
                    replaceSpannableString.length(),
                    0
            );
            sb.replace(m.start(), m.end(), replaceSpannableString);
            m.reset(sb);
        }

        // Next, every backslash is deleted one at a time, with a reset after each removal.
        // Pattern.quote makes the single backslash a literal match rather than an escape.
        Pattern regex_remove_back_slash = Pattern.compile(Pattern.quote("\\"));
        Matcher mc = regex_remove_back_slash.matcher(sb);
        while (mc.find()) {
            sb.replace(mc.start(), mc.end(), "");
            mc.reset(sb);
        }

        textTitle.setText(sb);
    }

    /**
     * Follow events load the image with a round mask, and the listed item and ask events load a
     * plain image; both keep event_image_mask visible, while all other types hide it. The mask is
     * looked up again here by the same id as the eventImageMask parameter.
     */
    private void updateEventImage(View feedbackContainer, View eventImageMask, View convertView, Feedback userFeedback, int position) {
        int eventType = userFeedback.getEventType();
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.event_image);
        FrameLayout eventMaskImage = (FrameLayout) convertView.findViewById(R.id.event_image_mask);

        if (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber()) {
            ImageViewUpdater.updateImageViewWithRoundMask(getContext(), imageView, userFeedback.getEventImageUrl());
            eventMaskImage.setVisibility(View.VISIBLE);
        } else if (eventType == FeedbackEventType.ITEM_DISCOUNT.getEventNumber() || eventType == FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber()
                || eventType == FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber() || eventType == FeedbackEventType.ASK_LIKE.getEventNumber()
                || eventType == FeedbackEventType.ASK_ANSWER_FAVORITE.getEventNumber() || eventType == FeedbackEventType.ASK_ADD_ANSWER.getEventNumber()
                || eventType == FeedbackEventType.ASK_PUT_STAR.getEventNumber() || eventType == FeedbackEventType.ASK_CHECK_STAR.getEventNumber()) {
            ImageViewUpdater.updateImageView(getContext(), imageView, userFeedback.getEventImageUrl());
            eventMaskImage.setVisibility(View.VISIBLE);
        } else {
            ImageViewUpdater.updateImageView(getContext(), imageView, userFeedback.getEventImageUrl());
            eventMaskImage.setVisibility(View.GONE);
        }

        // イベント画像押下時のイベント
        final Feedback feedback = userFeedback;
        // Works like the row click but opens getFeedbackImageIntent. It is set on every bind,
        // which also overwrites an ad listener left on a recycled image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> attr = new HashMap<>();
                attr.put("tab_position", String.valueOf(feedback.getTabType()));
                attr.put("event_type", String.valueOf(feedback.getEventType()));
                attr.put("position", String.valueOf(position));

                Logger.publishEvent("/tap/feedback/", userSession.getUserId(), attr);
                // lp 画面に飛ばす
                getContext().startActivity(feedback.getActionIntent(getContext()).getFeedbackImageIntent());
                //フィードバックを既読の状態に変更
                feedback.setAlreadyRead();
                //フィードバックの表示を更新
                changeCellColor(feedbackContainer, eventImageMask, android.R.color.white, android.R.color.transparent);
            }
        });
    }

    /**
     * The icon list is shown for set likes and set comments, ask likes and answer favorites, and
     * for follow events only when more than one user followed. A single follow shows just the
     * round user image from updateEventImage.
     */
    private void updateUserIcons(View convertView, Feedback userFeedback) {
        int eventType = userFeedback.getEventType();
        final UserListView userIconList = (UserListView) convertView.findViewById(R.id.user_icons);
        ArrayList<Feedback.FeedbackUser> fromUsers = userFeedback.getFromUsers();

        if (eventType == FeedbackEventType.USER_SET_LIKE.getEventNumber() || eventType == FeedbackEventType.USER_SET_COMMENT.getEventNumber()
                || (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber() && fromUsers.size() > 1)
                || eventType == FeedbackEventType.ASK_LIKE.getEventNumber() || eventType == FeedbackEventType.ASK_ANSWER_FAVORITE.getEventNumber()) {
            userIconList.setVisibility(View.VISIBLE);
            userIconList.setUserCount(userFeedback.getUsersCount());
            userIconList.setUserData(fromUsers);
            userIconList.setEventType(userFeedback.getEventType());
            userIconList.build();

            // The icon row width is cached on the hosting FeedbackActivity, so the context must be
            // that activity or the cast throws. Until the width is known, a global layout listener
            // reads it after layout. The listener stays registered, so each later layout pass
            // stores the width again and recomputes the number of icons.
            Integer userIconLayoutWidth = ((FeedbackActivity) getContext()).userIconLayoutWidth;
            if (userIconLayoutWidth == null) {
                userIconList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = userIconList.getWidth();
                        ((FeedbackActivity) getContext()).userIconLayoutWidth = width;
                        userIconList.updateUserIconNum(width);
                    }
                });
            } else {
                // Once cached, the width is reused directly, so later rows skip waiting for
                // layout.
                userIconList.updateUserIconNum(userIconLayoutWidth);
            }
        } else {
            userIconList.setVisibility(View.GONE);
        }


    }

    /**
     * Both icon views are hidden first, so types not listed here, ANNOUNCE included, show no icon.
     * Social and award types use the image icon, and item types use a labeled text badge that is
     * pink for sales and grey for low stock and new items.
     */
    private void updateEventIcon(View convertView, Feedback userFeedback) {
        final ImageView eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
        final TextView eventTextIcon = (TextView) convertView.findViewById(R.id.event_text_icon);
        eventIcon.setVisibility(View.GONE);
        eventTextIcon.setVisibility(View.GONE);

        final int eventType = userFeedback.getEventType();

        if (eventType == FeedbackEventType.ANNOUNCE.getEventNumber()) {
            eventIcon.setVisibility(View.GONE);
        } else if (eventType == FeedbackEventType.USER_SET_COMMENT.getEventNumber()) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setImageResource(R.drawable.feedback_icon_comment);
        } else if (eventType == FeedbackEventType.USER_SET_LIKE.getEventNumber()) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setImageResource(R.drawable.feedback_icon_like);
        } else if (eventType == FeedbackEventType.ITEM_DISCOUNT.getEventNumber()) {
            eventTextIcon.setVisibility(View.VISIBLE);
            eventTextIcon.setText(R.string.feedback_item_sale);
            Util.updateDrawable(getContext(), eventTextIcon, R.drawable.feedback_item_icon_pink);
        } else if (eventType == FeedbackEventType.ITEM_SMALL_STOCK.getEventNumber()) {
            eventTextIcon.setVisibility(View.VISIBLE);
            eventTextIcon.setText(R.string.feedback_item_small_stock);
            Util.updateDrawable(getContext(), eventTextIcon, R.drawable.feedback_item_icon_gray);
        } else if (eventType == FeedbackEventType.LIKE_BRAND_ITEM.getEventNumber()) {
            eventTextIcon.setVisibility(View.VISIBLE);
            eventTextIcon.setText(R.string.feedback_item_new);
            Util.updateDrawable(getContext(), eventTextIcon, R.drawable.feedback_item_icon_gray);
        } else if (eventType == FeedbackEventType.USER_WIN_PRIZE.getEventNumber()) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setImageResource(R.drawable.feedback_icon_award);
        } else if (eventType == FeedbackEventType.USER_PUBLISHED_ARTICLE.getEventNumber()) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setImageResource(R.drawable.feedback_icon_publish);
        } else if (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber()) {
            eventIcon.setVisibility(View.VISIBLE);
            eventIcon.setImageResource(R.drawable.feedback_icon_follow);
        }
    }

    /**
     * Shows the create time string exactly as Feedback returns it, with no formatting in this
     * adapter.
     */
    private void updateEventDate(View convertView, Feedback userFeedback) {
        TextView eventDateTextView = (TextView) convertView.findViewById(R.id.event_date);
        eventDateTextView.setText(userFeedback.getCreateTime());
    }
}
