/*
 * Navigation drawer menu inflated from menu_list, with its profile header views bound through
 * ButterKnife. buildLayout must run before any tap: it stores the current MenuType and
 * DrawerLayout that onClick uses, makes this the click listener of every direct child and marks
 * the current item selected. bindUserData fills the header from a session or explicit values.
 * onClick clears the bitmap cache, logs the tap, closes the drawer and after a delay starts the
 * chosen screen, finishing the current activity unless it is home.
 */
package jp.daldalor.iqon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.HashMap;

import jp.daldalor.iqon.HelpIndexActivity;
import jp.daldalor.iqon.IabLpActivity;
import jp.daldalor.iqon.MyProfileActivity;
import jp.daldalor.iqon.OfficialBlogActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserPreferenceActivity;
import jp.daldalor.iqon.cache.BitmapCache;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

public class MenuListView extends LinearLayout implements View.OnClickListener {

	/**
	 * Milliseconds between closeDrawers and the navigation, so the drawer is seen closing first.
	 */
	protected static final int NAVDRAWER_CLOSE_DELAY = 250;

	protected Activity activity;
	protected DrawerLayout drawerLayout;
	@BindView(R.id.menu_profile)
	FrameLayout menuProfileLayout;
	@BindView(R.id.profile_name)
	TextView profileNameTextView;
	@BindView(R.id.profile_image)
	ImageView profileImageView;
	@BindView(R.id.profile_cover_image)
	ImageView profileCoverImageView;
	@BindView(R.id.menu_iab_lp)
	RelativeLayout menuIabLayout;
	/**
	 * Set by buildLayout and compared in onClick, so buildLayout must be called before the first
	 * tap.
	 */
	private MenuType menuType;
	/**
	 * Only ever set to true, when buildLayout receives HOME, and never cleared afterwards.
	 */
	private boolean isHomeFlag;
	/**
	 * Rewritten on each tap and read later inside the delayed runnable; only the profile item
	 * turns the fade transition off.
	 */
	private boolean enableOverridePendingTransition;
	private UserSession userSession;
	private Unbinder unbinder;

	public MenuListView(Context context) {
		this(context, null);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Requires an Activity because navigation calls startActivity, finish and
	 * overridePendingTransition on it; inflating into this adds the menu views as children, and
	 * binding must come after that so the lookups find them.
	 */
	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("You have to use activity in this context");
		}
		activity = (Activity) getContext();
		LayoutInflater.from(context).inflate(R.layout.menu_list, this);
		userSession = new UserSession(context);
		setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
		setVerticalScrollBarEnabled(false);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
		unbinder = ButterKnife.bind(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the reference prevents a second unbind, which the binding rejects with
		// IllegalStateException.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	public void bindUserData(UserSession userSession) {
		bindUserData(userSession.getUserId(), userSession.getNickname(), userSession.getUserImgPath(),
				userSession.getCoverImageUrl(), userSession.isPremium());
	}

	/**
	 * Only direct children get the listener and the selection check, so a child whose id matches
	 * no MenuType does nothing on tap beyond clearing the cache.
	 */
	public void buildLayout(MenuType menuType, DrawerLayout drawerLayout) {
		this.menuType = menuType;
		this.drawerLayout = drawerLayout;
		if (menuType == MenuType.HOME) {
			isHomeFlag = true;
		}

		// set click listeners and mark the current menu as selected
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			view.setOnClickListener(this);
			if (menuType.resId == view.getId()) {
				view.setSelected(true);
			}
		}
	}

	/**
	 * A null name or profile image leaves the current view content; a null cover falls back to a
	 * default resource chosen from the user id. A premium user hides the IAB item, and a later
	 * call with false does not show it again. The header is sized 16:9 to the drawer width, for
	 * example 720 px wide and 405 px tall.
	 */
	public void bindUserData(@Nullable String userId, @Nullable String userName, @Nullable String profileImageUrl, @Nullable String coverImageUrl, boolean isPremium) {

		// プロフィール情報(セッションから取得)の反映
		if (userName != null) {
			profileNameTextView.setText(userName);
		}
		if (profileImageUrl != null) {
			ImageViewUpdater.updateImageViewWithRoundMask(getContext(), profileImageView, profileImageUrl);
		}
		if (coverImageUrl != null) {
			ImageViewUpdater.updateImageViewWithoutMemory(getContext(), profileCoverImageView, coverImageUrl);
		} else {
			int coverImageResId = Util.getDefaultCoverImageResId(userId);
			Drawable drawable = ContextCompat.getDrawable(getContext(), coverImageResId);
			profileCoverImageView.setImageDrawable(drawable);
		}

		// プレミアムユーザの場合、IAB LP メニューを非表示に.
		if (isPremium) {
			menuIabLayout.setVisibility(GONE);
		}

		// profile layout resize
		int navDrawerWidth = Util.calcDrawerWidth(getContext());
		int menuProfileHeight = navDrawerWidth * 9 / 16;
		menuProfileLayout.setLayoutParams(new LinearLayout.LayoutParams(navDrawerWidth, menuProfileHeight));
	}

	@Override
	public void onClick(View v) {
		// メモリキャッシュをまとめてクリアする
		BitmapCache.clear();
		int id = v.getId();
		Intent fromDrawerIntent = null;
		// Reset to true on each tap, so only a profile tap disables the fade.
		enableOverridePendingTransition = true;
		if (id == MenuType.PROFILE.resId) {
			publishMenuEvent("user");
			fromDrawerIntent = new Intent(activity, MyProfileActivity.class);
			enableOverridePendingTransition = false;
		} else if (id == MenuType.HOME.resId) {
			// ログ
			publishMenuEvent("home");
			// 遷移
			postDelayed(() -> {
				try {
					// homeアクティビティなら閉じるだけ
					if (!isHomeFlag) {
						activity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, NAVDRAWER_CLOSE_DELAY);
			// 左ナビを閉じる
			drawerLayout.closeDrawers();
		} else if (id == MenuType.IAB.resId) {
			//LP に飛ぶ
			publishMenuEvent("iab");
			fromDrawerIntent = new Intent(activity, IabLpActivity.class);
			fromDrawerIntent.putExtra("IS_LANDSCAPE", Util.isLandscape(getContext()));
		} else if (id == MenuType.NEWS_FROM_IQON.resId) {
			publishMenuEvent("news_from_iqon");
			fromDrawerIntent = new Intent(activity, OfficialBlogActivity.class);
		} else if (id == MenuType.PREFERENCES.resId) {
			publishMenuEvent("preferences");
			fromDrawerIntent = new Intent(activity, UserPreferenceActivity.class);
		} else if (id == MenuType.HELP.resId) {
			publishMenuEvent("help");
			fromDrawerIntent = new Intent(activity, HelpIndexActivity.class);
		}
		if (fromDrawerIntent != null) {
			// I.e: if the same as we had, just close  the drawer
			if (id == menuType.resId) {
				drawerLayout.closeDrawers();
				return;
			}
			final Intent finalFromDrawerIntent = fromDrawerIntent;
			postDelayed(() -> {
				try {
					activity.startActivity(finalFromDrawerIntent);
					if (enableOverridePendingTransition)
						activity.overridePendingTransition(R.anim.select_menu_fade_in, R.anim.select_menu_fade_out);
					// homeアクティビティなら閉じるだけ
					if (!isHomeFlag) {
						activity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}, NAVDRAWER_CLOSE_DELAY);
			// 左ナビを閉じる
			drawerLayout.closeDrawers();
		}
	}

	/**
	 * Logs a "/tap/menu/" event carrying the session's user id and the tapped item's name under
	 * "tap".
	 */
	protected void publishMenuEvent(String from) {
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("tap", from);
		Logger.publishEvent("/tap/menu/", userSession.getUserId(), attrs);
	}

	/**
	 * List Item TYPE
	 */
	public enum MenuType {
		PROFILE(R.id.menu_profile),
		HOME(R.id.menu_home),
		IAB(R.id.menu_iab_lp),
		NEWS_FROM_IQON(R.id.menu_news_from_iqon),
		PREFERENCES(R.id.menu_preferences),
		HELP(R.id.menu_help),
		/**
		 * DETAIL holds -1 instead of a menu view id, and onClick has no branch for it.
		 */
		DETAIL(-1);

		/**
		 * Compared against View.getId() in buildLayout and onClick to find the matching item.
		 */
		public int resId;

		MenuType(int resId) {
			this.resId = resId;
		}
	}
}
