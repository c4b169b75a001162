/*
 * Shows the editor's start screen with two lists filled from bus events: themes to pick and
 * upcoming tags. onCreate binds the views and registers on the bus, then asks Theme to load both
 * lists. receiveThemeList and receiveUpcomingTagList each fill one card, set their loaded flag and
 * call showTutorialPopup. That method goes ahead only once both flags are set, and at most once
 * per instance. It opens the tutorial popup unless the "editor_theme_popup_done" preference is
 * true. Taps on a theme or tag log an event and start the next activity. onDestroy unregisters
 * from the bus.
 */
package jp.daldalor.iqon.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadThemeListEvent;
import jp.daldalor.iqon.events.LoadUpcomingTagListEvent;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Theme;

public class EditorThemeListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.upcoming_tags_card)
    CardView upcomingTagsCard;
    @BindView(R.id.upcoming_tags)
    LinearLayout upcomingTagsLayout;
    @BindView(R.id.themes_card)
    CardView themesCard;
    @BindView(R.id.themes)
    LinearLayout themesLayout;

    /**
     * Kept from onCreate so cells and tag views can be inflated without a parent.
     */
    private LayoutInflater inflater;
    /**
     * Display density, used to turn dp values into pixels for the divider views.
     */
    private float density;

    private UserSession userSession;

    /**
     * These two flags gate showTutorialPopup. Each is set only by its own receive handler.
     */
    private boolean isThemesLoaded = false;
    private boolean isTagsLoaded = false;
    /**
     * Latches once the popup check has run, so a later event does not repeat it.
     */
    private boolean isShownPopup = false;

    /**
     * Opens the template list with no TAGS extra, unlike a tag tap.
     */
    @OnClick(R.id.create_new_set)
    public void onClickCreateNewSet(View view) {
        Logger.publishEvent("/tap/editor_theme/new/", userSession.getUserId());
        Intent intent = new Intent(this, EditorTemplateListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = LayoutInflater.from(this);
        this.density = getResources().getDisplayMetrics().density;
        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/editor_theme/", userSession.getUserId());
        setContentView(R.layout.editor_theme_list);
        ButterKnife.bind(this);

        // Only shows a short notice. The layout does not change with this extra.
        boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.editor_theme_list_ab_title));
        }

        // Results come back as bus events. They reach this activity from here until onDestroy, so a
        // result that arrives while it is paused still fills its list.
        BusHolder.get().register(this);
        // Both loads start after the bus registration. An event posted right away therefore
        // already has a subscriber.
        Theme.loadThemes();
        Theme.loadUpcomingTags();
    }

    /**
     * Reaches the popup decision only after both receive handlers have run.
     */
    private void showTutorialPopup() {
        if (!isTagsLoaded || !isThemesLoaded) return;
        if (isShownPopup) return; // 二重表示防止
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isDonePopUp = sharedPreferences.getBoolean("editor_theme_popup_done", false);
        if (!isDonePopUp) {
            Intent intent = new Intent(this, EditorPopUpActivity.class);
            intent.putExtra("POPUP_TYPE", "theme");
            startActivity(intent);
        }
        // Set even when the preference says the popup was done, so the preference is read at most
        // once per instance.
        isShownPopup = true;
    }

    @Subscribe
    public void receiveThemeList(LoadThemeListEvent loadThemeListEvent) {
        try {
            ArrayList<Theme> themes = loadThemeListEvent.getThemes();
            // An empty list hides the card and returns before isThemesLoaded is set. For that
            // instance showTutorialPopup then always stops at its first check.
            if (themes.size() == 0) {
                this.themesCard.setVisibility(View.GONE);
                return;
            }

            themesCard.setVisibility(View.VISIBLE);

            int cnt = 0;
            for (Theme theme : themes) {
                if (theme.getType() == null) continue; // Fail safe for type
                // Inflated without a parent. It is added to themesLayout further down.
                final EditorThemeCellView themeCellView = (EditorThemeCellView) inflater.inflate(R.layout.editor_theme_cell_layout, null);
                themeCellView.setTheme(theme);
                themeCellView.build();
                themeCellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging sits in its own try block, so a failure there still lets the
                        // cell's intent start below.
                        try {
                            Theme theme = themeCellView.getTheme();
                            HashMap<String, String> attrs = new HashMap<>();
                            String eventPath = "/tap/editor_theme/theme/";
                            // A type matching none of the three branches logs nothing but still
                            // navigates.
                            if (theme.getType().equals(Theme.ThemeType.TYPE_CONTEST)) {
                                attrs.put("contest_id", theme.getContestId());
                                attrs.put("type", "contest");
                                Logger.publishEvent(eventPath, userSession.getUserId(), attrs);
                            } else if (theme.getType().equals(Theme.ThemeType.TYPE_TODAY_THEME)) {
                                attrs.put("theme_id", theme.getThemeId());
                                attrs.put("type", "today_theme");
                                Logger.publishEvent(eventPath, userSession.getUserId(), attrs);
                            } else if (theme.getType().equals(Theme.ThemeType.TYPE_THEME)) {
                                attrs.put("theme_id", theme.getThemeId());
                                attrs.put("type", "theme");
                                Logger.publishEvent(eventPath, userSession.getUserId(), attrs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The cell supplies the target intent. When it returns null the tap does
                        // nothing.
                        Intent intent = themeCellView.getIntent();
                        if (intent != null) EditorThemeListActivity.this.startActivity(intent);
                    }
                });
                // Dividers go only between added cells: three cells give cell, border, cell,
                // border, cell. Cells skipped for a null type do not count.
                if (cnt > 0) themesLayout.addView(getThemeListBorderView());
                themesLayout.addView(themeCellView);
                cnt++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isThemesLoaded = true;
        showTutorialPopup();
    }

    @Subscribe
    public void receiveUpcomingTagList(LoadUpcomingTagListEvent loadUpcomingTagListEvent) {
        try {
            ArrayList<String> tags = loadUpcomingTagListEvent.getTags();
            // The card is only ever made visible here. With no tags it keeps whatever visibility
            // the layout gives it.
            if (tags.size() > 0) upcomingTagsCard.setVisibility(View.VISIBLE);
            for (final String tag : tags) {
                upcomingTagsLayout.addView(getUpcomingTagTextLayout(tag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isTagsLoaded = true;
        showTutorialPopup();
    }

    /**
     * Builds a thin gray divider indented from the left.
     */
    private View getThemeListBorderView() {
        View borderView = new View(this);
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.border_color_gray));
        // Height is 0.7dp truncated to an int. At density 3.0 that is 2px, but at density 1.0 it
        // is 0px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.7 * density));
        // A 16dp left inset, so 48px at density 3.0.
        lp.setMargins((int) (16f * density), 0, 0, 0);
        borderView.setLayoutParams(lp);
        return borderView;
    }

    /**
     * Returns a tag row whose text is the tag prefixed with "#", so "summer" shows "#summer". A
     * tap logs the tag, then opens the template list filtered by it.
     */
    public FrameLayout getUpcomingTagTextLayout(final String tag) {
        FrameLayout tagTextLayout = (FrameLayout) inflater.inflate(R.layout.editor_upcoming_tag_layout, null);
        TextView tagTextView = (TextView) tagTextLayout.findViewById(R.id.tag_textview);
        tagTextView.setText("#" + tag);
        tagTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> attrs = new HashMap<>();
                    attrs.put("tag", tag);
                    Logger.publishEvent("/tap/editor_theme/tag/", userSession.getUserId(), attrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try block, so navigation happens even if logging throws.
                intentToEditorTemplateListActivityWithTag(tag);
            }
        });
        return tagTextLayout;
    }

    private void intentToEditorTemplateListActivityWithTag(String tag) {
        Intent intent = new Intent(this, EditorTemplateListActivity.class);
        intent.putExtra("TAGS", tag);
        // Sends the current orientation as IS_LANDSCAPE rather than passing this screen's own
        // extra along.
        intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getApplicationContext()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before inflater and userSession are cleared, so no bus handler runs on the
        // cleared fields.
        BusHolder.get().unregister(this);
        super.onDestroy();
        this.inflater = null;
        userSession = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        // The toolbar's up arrow behaves as back and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }
}
