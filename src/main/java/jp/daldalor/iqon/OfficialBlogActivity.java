/*
 * Shows a list of blog posts read from an RSS feed, inside a screen that also carries the app's
 * navigation drawer. onCreate binds the views, shows the loading indicator, builds the drawer and
 * starts two background tasks: one fetches user data for the drawer menu and the other,
 * LoadBlogRSSData, downloads and parses the feed into RssData objects. The parsed list comes back
 * on the main thread to updateLayout, which hides the indicator and inflates one tappable cell per
 * post, skipping posts whose categories include "iOS". The activity also listens for drawer events
 * and passes them on to the ActionBarDrawerToggle.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.MenuListView;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfficialBlogActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @BindView(R.id.pr_list_scroll_view)
    LinearLayout containerView;
    @BindView(R.id.loading)
    RelativeLayout loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private MenuListView menuListView;
    private LayoutInflater inflater;

    /**
     * Feed address opened by LoadBlogRSSData.doInBackground; the response is read as UTF-8.
     */
    private static final String BLOG_URL = "https://company-blog.example/rss";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_blog_list);
        ButterKnife.bind(this);
        // The indicator stays visible until updateLayout receives a non-null list, so a failed
        // fetch leaves it showing.
        loading.setVisibility(View.VISIBLE);

        inflater = LayoutInflater.from(this);
        final UserSession userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/feedback/blog/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.menu_news_from_iqon));
        }

        // ナビゲーションドロワー
        initNavDrawer();
        // The callback checks menuListView for null because onDestroy clears that field and the
        // task may finish after the activity is gone.
        UserSessionFetchDataTask userSessionFetchDataTask = new UserSessionFetchDataTask(userSession, new UserSessionFetchDataTask.AsyncTaskCallback() {
            @Override
            public void onResponse(UserSession userSession) {
                if (menuListView != null) {
                    menuListView.bindUserData(userSession);
                }

            }
        });
        userSessionFetchDataTask.execute();

        // ブログ情報取得

        LoadBlogRSSData loadBlogRSSData = new LoadBlogRSSData(this);
        loadBlogRSSData.execute();
    }


    // ナビゲーションドロワー初期化
    private void initNavDrawer() {
        // ナビゲーションドロワーの内容を作成
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // 表示するリストメニューの種類を設定
        menuListView = new MenuListView(this);
        menuListView.buildLayout(MenuListView.MenuType.NEWS_FROM_IQON, drawerLayout);

        // ドロワーの幅を計算
        int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        // The drawer gets a width computed by Util and full height; Gravity.START makes it the
        // start-side drawer that onBackPressed tests with isDrawerOpen(menuListView).
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuListView, lp);

        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        // The activity, not the toggle, is registered as the listener, so the onDrawer overrides
        // below decide what the toggle is told.
        drawerLayout.addDrawerListener(this);
    }


    // レイアウト更新
    private void updateLayout(ArrayList<RssData> itemList) {
        try {
            // A null list (the fetch or parse failed) changes nothing on screen.
            if (containerView != null && itemList != null) {
                // Old cells are removed first, so a second call replaces the list instead of
                // appending to it.
                containerView.removeAllViews();

                loading.setVisibility(View.GONE);

                for (final RssData rssData : itemList) {
                    final CheckCategory category = new CheckCategory(rssData);
                    // Posts tagged with the category "iOS" get no cell; every other post,
                    // including one with no categories, is shown.
                    if (!category.isiOS()) {
                        final LinearLayout inc = (LinearLayout) inflater.inflate(R.layout.official_blog_cell, null);
                        inc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.publishEvent("/tap/feedback/blog/post/");
                                Intent intent = new Intent(OfficialBlogActivity.this, WebViewActivity.class);
                                intent.putExtra("URL", rssData.getLink());
                                startActivity(intent);
                            }
                        });
                        final TextView titleText = (TextView) inc.findViewById(R.id.pr_title);
                        titleText.setText(rssData.getTitle());

                        final TextView publishDateText = (TextView) inc.findViewById(R.id.pr_publish_date);
                        // The pubDate is read in the RSS day-name format, for example "Mon, 03 Apr
                        // 2017 10:00:00 +0900", and shown as "2017.04.03".
                        final String[] patterns = {
                                "EEE, dd MMM yyyy HH:mm:ss zzz",
                        };
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

                        try {
                            Date date = DateUtils.parseDate(rssData.getPubDate(), patterns);
                            publishDateText.setText(sdf.format(date));
                        } catch (DateParseException e) {
                            // If the date cannot be parsed, the cell is still added and the date
                            // view keeps its layout text.
                            e.printStackTrace();
                        }

                        containerView.addView(inc);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inflater = null;
        drawerToggle = null;
        menuListView = null;
    }

    @Override
    public void onBackPressed() {
        // ナビゲーションドロワが開いていてすぐに閉じるようにする
        if (drawerLayout.isDrawerOpen(menuListView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is handed to the toggle, which opens or closes the drawer; the
                // method reports every item as handled.
                drawerToggle.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerLayout);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerLayout);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The toggle is always given an offset of 0, so its icon does not follow the drag;
        // onDrawerOpened and onDrawerClosed still set its final states.
        drawerToggle.onDrawerSlide(drawerView, 0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // State changes can still arrive after onDestroy has cleared drawerToggle, so the call is
        // guarded.
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the restored state is applied, so the toggle icon matches whether
        // the drawer is open.
        drawerToggle.syncState();
    }

    // ブログ情報取得
    private static class LoadBlogRSSData extends AsyncTask<Void, Void, ArrayList<RssData>> {
        /**
         * onPostExecute reads this again and skips the update if the activity has been collected.
         */
        WeakReference<OfficialBlogActivity> reference;

        private LoadBlogRSSData(OfficialBlogActivity context) {
            reference = new WeakReference<>(context);
        }


        @Override
        protected ArrayList<RssData> doInBackground(Void... params) {
            ArrayList<RssData> itemList = new ArrayList<>();
            InputStream inputStream = null;
            try {
                URL url = new URL(BLOG_URL);

                XmlPullParser xmlPullParser = Xml.newPullParser();

                URLConnection connection = url.openConnection();
                inputStream = connection.getInputStream();
                xmlPullParser.setInput(inputStream, "UTF-8");

                int eventType = xmlPullParser.getEventType();
                // Starts at -1 and goes up on each item start tag, so it always holds the index of
                // the last RssData added.
                int rssItemCount = -1;
                // XmlPullParser counts the root as depth 1, so in rss > channel > item > title the
                // item's child is at depth 4, while the channel's own title at depth 3 is ignored.
                int rssItemElementCount = 4;
                RssData rssData;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // A new RssData is added on every item start tag, before any of that
                        // item's children are read.
                        if (xmlPullParser.getName().equals("item")) {
                            rssData = new RssData();
                            itemList.add(rssData);
                            rssItemCount++;
                        }
                        // The size check keeps depth-4 elements that come before the first item
                        // from indexing position -1.
                        if (xmlPullParser.getName().equals("title") && xmlPullParser.getDepth() == rssItemElementCount && itemList.size() > 0) {
                            itemList.get(rssItemCount).setTitle(xmlPullParser.nextText());
                        }
                        if (xmlPullParser.getName().equals("link") && xmlPullParser.getDepth() == rssItemElementCount && itemList.size() > 0) {
                            itemList.get(rssItemCount).setLink(xmlPullParser.nextText());
                        }
                        if (xmlPullParser.getName().equals("pubDate") && xmlPullParser.getDepth() == rssItemElementCount && itemList.size() > 0) {
                            itemList.get(rssItemCount).setPubDate(xmlPullParser.nextText());
                        }
                        if (xmlPullParser.getName().equals("category") && xmlPullParser.getDepth() == rssItemElementCount && itemList.size() > 0) {
                            // An item can list several categories; each one is added to the same
                            // list, which is then set back on the item.
                            ArrayList<String> categoryList = itemList.get(rssItemCount).getCategory();
                            categoryList.add(xmlPullParser.nextText());
                            itemList.get(rssItemCount).setCategory(categoryList);
                        }
                    }
                    // nextText leaves the parser on the element's end tag, so next() goes on after
                    // the element whose text was read.
                    eventType = xmlPullParser.next();
                }

            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                // Null tells updateLayout the fetch failed; a feed with no items gives an empty
                // list instead.
                return null;
            } finally {
                // The stream is closed on every path, including after a parse error.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<RssData> rssData) {
            if (reference.get() != null) {
                reference.get().updateLayout(rssData);
            }
            super.onPostExecute(rssData);
        }
    }


    /**
     * Holds the fields of one feed item; the text fields stay null if their element is missing,
     * and category starts as an empty list.
     */
    private static class RssData {
        private String title;
        private String link;
        private String pubDate;
        private ArrayList<String> category = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getPubDate() {
            return pubDate;
        }

        public ArrayList<String> getCategory() {
            return category;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPubDate(String pubDate) {
            this.pubDate = pubDate;
        }

        public void setCategory(ArrayList<String> category) {
            this.category = category;
        }
    }


    // iOSカテゴリ判定
    private static class CheckCategory {
        private RssData rssData;

        private CheckCategory(RssData rssData) {
            this.rssData = rssData;
        }

        /**
         * Compares each category exactly and with case, stopping at the first "iOS".
         */
        public boolean isiOS() {
            boolean isiOS = false;
            for (String targetCategory : rssData.getCategory()) {
                if (targetCategory.equals("iOS")) {
                    isiOS = true;
                    break;
                }
            }
            return isiOS;
        }
    }
}
