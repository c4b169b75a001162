/*
 * Drawer menu variant for detail screens. Each recognised tap logs an event and closes the drawer.
 * After NAVDRAWER_CLOSE_DELAY it starts HomeActivity and then, for every item except Home, the
 * chosen screen on top of it. Unlike the parent onClick, it never finishes the current activity,
 * never skips the already selected item and leaves the default transition.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import jp.daldalor.iqon.HelpIndexActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.IabLpActivity;
import jp.daldalor.iqon.MyProfileActivity;
import jp.daldalor.iqon.OfficialBlogActivity;
import jp.daldalor.iqon.UserPreferenceActivity;
import jp.daldalor.iqon.cache.BitmapCache;
import jp.daldalor.iqon.libs.Util;

public class MenuFromDetailListView extends MenuListView {

    public MenuFromDetailListView(Context context) {
        this(context, null);
    }

    public MenuFromDetailListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuFromDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the bitmap memory cache before any navigation; Home launches only HomeActivity, while
     * every other item builds its intent for the shared block below.
     */
    @Override
    public void onClick(View v) {
        BitmapCache.clear();
        int id = v.getId();
        Intent fromDrawerIntent = null;
        if (id == MenuType.PROFILE.resId) {
            publishMenuEvent("user");
            fromDrawerIntent = new Intent(activity, MyProfileActivity.class);
        } else if (id == MenuType.HOME.resId) {
            publishMenuEvent("home");
            // The delay lets the drawer's closing animation run before the new activity covers it.
            postDelayed(() -> {
                try {
                    Intent homeActivityIntent = new Intent(activity, HomeActivity.class);
                    activity.startActivity(homeActivityIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, NAVDRAWER_CLOSE_DELAY);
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
        // An id that matches no MenuType leaves the intent null, so nothing launches and the
        // drawer stays open.
        if (fromDrawerIntent != null) {
            final Intent finalFromDrawerIntent = fromDrawerIntent;
            postDelayed(() -> {
                try {
                    // リストを作ってから、選択されたメニューを起動する
                    Intent homeActivityIntent = new Intent(activity, HomeActivity.class);
                    activity.startActivity(homeActivityIntent);
                    activity.startActivity(finalFromDrawerIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, NAVDRAWER_CLOSE_DELAY);
            drawerLayout.closeDrawers();
        }
    }
}
