/*
 * Shows one friend's profile header and a grid of that friend's items, built row by row from
 * ItemGridCardView cards. Margins are bound in onFinishInflate, and setCellNum then derives card
 * and image widths from the screen width. build() uses the stored friend item, session and
 * listener. The required order is therefore: inflate, setCellNum, the other setters, then build.
 * Tapping the header opens the friend's UserDetailActivity, and tapping any card notifies the
 * cell's listener.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserDetailActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.FriendItem;
import jp.daldalor.iqon.models.Item;

public class FriendItemCellView extends LinearLayout {
    private LayoutInflater inflater;
    private FriendItem friendItem;
    private int cellNum;
    private int imageWidth;
    private int cardWidth;
    private int cardCellSpaceSize;
    private OnClickItemListener onClickItemListener;
    private UserSession userSession;

    public interface OnClickItemListener {
        void onClick();
    }

    @BindView(R.id.user_profile_layout)
    LinearLayout userProfileLayout;
    @BindView(R.id.user_profile_image_view)
    AppCompatImageView userProfileImageView;
    @BindView(R.id.user_profile_text_view)
    AppCompatTextView userProfileTextView;
    @BindView(R.id.item_container)
    LinearLayout itemContainer;

    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;

    public FriendItemCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendItemCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The gap between neighbouring cards; with unitMargin 16 and elevation 2 it is 16 - 2*2 =
        // 12px.
        cardCellSpaceSize = unitMargin - 2*cardElevation;
    }

    public void setUserSession(@Nullable UserSession userSession) {
        this.userSession = userSession;
    }

    /**
     * cellNum must be positive because both widths divide by it. Until it is set it stays 0, and
     * build() does nothing.
     */
    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;

        int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
        // With a 1080px screen, unitMargin 16 and two cells, each image is (1080 - 7*16) / 2 =
        // 484px wide.
        this.imageWidth = (displayWidth - (cellNum * 3 +1)*unitMargin)/cellNum;
        // In the same example each card is (1080 - 28 - 12) / 2 = 520px. The margins 14 + 520 + 12
        // + 520 then leave 14px at the right edge, matching the left.
        this.cardWidth = (displayWidth -  2*(unitMargin - cardElevation) - cardCellSpaceSize*(cellNum - 1))/cellNum;
    }

    public void setFriendItem(FriendItem friendItem) {
        this.friendItem = friendItem;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void build() {
        if(friendItem != null && cellNum != 0) {
            buildUserInfo();
            buildItems();
        }
    }

    private void buildUserInfo() {
        ImageViewUpdater.updateImageViewWithRoundMask(getContext(), userProfileImageView, friendItem.profileImage);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(friendItem.nickName);
        // Bold covers only the nickname, because the exclusive span does not extend onto the label
        // appended next.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(getContext().getString(R.string.friend_list_label_like_items));

        userProfileTextView.setText(sb);

        userProfileLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), UserDetailActivity.class);
            intent.putExtra("USER_ID", friendItem.userId);
            intent.putExtra("FROM", "home");
            // Lets startActivity work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        });
    }

    private void buildItems() {
        // Clears earlier rows so that repeated build() calls do not stack duplicate cards.
        itemContainer.removeAllViews();

        LinearLayout rowLayout = null;
        for(int i = 0, li = friendItem.itemsInfo.size(); i < li; i++) {
            // With three cells per row, the loop stops before the last item; seven items, for
            // example, show as two full rows of three.
            if(cellNum == 3 && i >= friendItem.itemsInfo.size() - 1) {
                return;
            }

            // A new row starts at every multiple of cellNum. Motion-event splitting is turned off,
            // so one gesture is not split across two cards.
            if(i%cellNum == 0) {
                rowLayout = new LinearLayout(getContext());
                rowLayout.setMotionEventSplittingEnabled(false);
                itemContainer.addView(rowLayout);
            }

            Item item = friendItem.itemsInfo.get(i);

            // Inflated without a parent, so its size comes entirely from the params built below.
            ItemGridCardView itemGridCardView = (ItemGridCardView) inflater.inflate(R.layout.item_grid_card_view, null);
            itemGridCardView.setImageWidth(imageWidth);
            itemGridCardView.setWhere("home");
            itemGridCardView.setUserSession(userSession);
            itemGridCardView.setItem(item);
            itemGridCardView.setOnClickItemListener(() -> {
                if(onClickItemListener != null) {
                    onClickItemListener.onClick();
                }
            });
            itemGridCardView.build();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first card in a row is inset by unitMargin minus the elevation from the edge.
            // Later cards are spaced by cardCellSpaceSize, and every card gets a bottom margin
            // equal to the elevation.
            if(i%cellNum == 0) {
                lp.setMargins(unitMargin - cardElevation, 0, 0, cardElevation);
            }
            else{
                lp.setMargins(cardCellSpaceSize, 0, 0, cardElevation);
            }
            if(rowLayout != null) {
                rowLayout.addView(itemGridCardView, lp);
            }
        }
    }
}
