package jp.daldalor.iqon.ui.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.enums.FeedbackEventType;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Feedback;

/**
 * A row of at most five round user icons, plus a mask counting the rest. Set the data, count and
 * event type before build; call build before updateUserIconNum.
 */
public class UserListView extends RelativeLayout
{
  private int userCount = 0;
  private int eventType;
  private ArrayList<Feedback.FeedbackUser> userList;
  private Integer userIconLayoutWidth = null;
  private RoundMaskView mask;
  private ImageView lastIconView;
  private int requiredWidth;
  private int shownUserCount = 0;

  public UserListView(Context context) {
    this(context, null);
  }

  public UserListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UserListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setUserData(ArrayList<Feedback.FeedbackUser> userList) {
    this.userList = userList;
  }

  public void setUserCount(int userCount) {
    this.userCount = userCount;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }

  public void build() {
    Float density = getContext().getResources().getDisplayMetrics().density;
    int width = (int)(24 * density);
    int height = (int)(24 * density);
    int margin = (int)(5 * density);

    // This is the width five icons need, including their left margins. At density 2.0 it is (48 +
    // 10) * 5 = 290px.
    requiredWidth = (width + margin) * 5;

    LinearLayout iconListLayout = (LinearLayout) findViewById(R.id.user_icon_list);
    // The row is cleared so that building again does not append duplicate icons.
    iconListLayout.removeAllViews();

    mask = (RoundMaskView) findViewById(R.id.user_icon_mask);
    mask.setVisibility(View.GONE);

    // A copy is used so the removal below leaves the caller's list unchanged.
    ArrayList<Feedback.FeedbackUser> _userList = Util.castObject(userList.clone());
    int _userCount = userCount;

    // For follow events the first user is dropped from both the icons and the count, but only
    // while at least one user remains.
    if (eventType == FeedbackEventType.USER_FOLLOW.getEventNumber() && _userList.size() > 1) {
      _userList.remove(0);
      _userCount--;
    }

    shownUserCount = _userCount;
    int usersSize = _userList.size();

    for(int i = 0; i < usersSize ; i++) {
      ImageView userIcon = new ImageView(getContext());

      LinearLayout.LayoutParams userIconLp = new LinearLayout.LayoutParams(width, height);
      userIconLp.setMargins(margin, 0, 0, 0);
      userIcon.setLayoutParams(userIconLp);

      ImageViewUpdater.updateImageViewWithRoundMask(getContext(), userIcon, _userList.get(i).getImageUrl());
      iconListLayout.addView(userIcon);

      // At most five icons are shown; the rest are counted on the mask
      if (i == 4) {
        lastIconView = userIcon;
        // The mask appears only when more than five users remain. Twelve users show "+7".
        int displayNumber = _userCount - 5;

        if (displayNumber > 0) {
          mask.setVisibility(View.VISIBLE);
          refreshIconMaskText(mask, displayNumber);
        }

        break;
      }
    }
  }

  /**
   * Call this after build, passing the available width in pixels.
   */
  public void updateUserIconNum(Integer userIconLayoutWidth) {
    this.userIconLayoutWidth = userIconLayoutWidth;
    adjustUserIconNum(mask, requiredWidth, lastIconView, shownUserCount);
  }

  private void adjustUserIconNum(RoundMaskView mask, int requiredWidth, View lastIconView, int userCount) {
    // If the row is too narrow, the fifth icon is hidden and counted on the mask instead. With 12
    // users the mask shows "+8".
    if (requiredWidth > this.userIconLayoutWidth) {
      if (lastIconView != null && lastIconView.getVisibility() == View.VISIBLE) {
        lastIconView.setVisibility(View.GONE);
        int displayNumber = userCount - 4;
        mask.setVisibility(View.VISIBLE);
        refreshIconMaskText(mask, displayNumber);
      }
    } else {
      // Once the row is wide enough again, the fifth icon is restored, but only when there are at
      // least five users.
      if (lastIconView != null && lastIconView.getVisibility() == View.GONE && userCount >= 5) {
        lastIconView.setVisibility(View.VISIBLE);
        int displayNumber = userCount - 5;
        mask.setVisibility(displayNumber > 0 ? View.VISIBLE : View.GONE);
        refreshIconMaskText(mask, displayNumber);
      }
    }
  }

  private void refreshIconMaskText(RoundMaskView mask, int displayNumber) {
    // Counts of 100 or more are shown as "+99".
    if (displayNumber >= 100) {
      mask.setText("+99");
    } else {
      mask.setText("+" + String.valueOf(displayNumber));
    }
  }
}
