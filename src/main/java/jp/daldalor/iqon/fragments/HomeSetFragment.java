/*
 * Parent screen for the home "sets" section. It builds a pill tab bar from HomeSetListType and
 * swaps one child list fragment into fragment_container under the tag "set" whenever a tab is
 * chosen. The first list is built either at once when the "INITIAL_LOAD" argument is true, or
 * later in onPageSelected, and isPageLoaded records that this has happened. Before each tab
 * switch, it logs an impression event for the outgoing child. An auto-refresh timer can reset the
 * screen to the first tab, and a separate request fills the public contests list from the
 * open-contest API.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.ContestService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * タブで切り替え可能なセットリスト画面の親Fragment
 */
public class HomeSetFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {

    /**
     * Shared by changeFragment and publishImpLog, so the current child can always be found again
     * by this tag.
     */
    private static final String FRAGMENT_TAG = "set";
    private UserSession userSession;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;
    private Unbinder unbinder;
    /**
     * Null until a successful response has a return_count above 0 and a non-null "results". Each
     * such response replaces it with a new list.
     */
    public ArrayList<Contest> contests;

    @BindView(R.id.pill_tab_layout) PillTabLayout pillTabLayout;
    @BindView(R.id.loading) RelativeLayout loading;
    /**
     * Set only by initFragment. It tells onPageSelected whether the first list still needs
     * building, and lets onResumeFromActivity skip refresh checks until a list exists.
     */
    private boolean isPageLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);
        unbinder = ButterKnife.bind(this, view);
        initPillTab();

        // Started on every view creation, independent of which list is shown.
        loadOpenContest();

        // 初回読み込みの指定があれば最初のページを表示
        Bundle args = getArguments();
        if (args != null && args.getBoolean("INITIAL_LOAD")) {
            initFragment();
            // The timer is checked only after a list exists, matching onPageSelected and
            // onResumeFromActivity.
            homeAutoRefreshTimer.checkAutoRefresh();
        } else if (!isPageLoaded) {
            // Without INITIAL_LOAD and before any list was shown, only the loading view is shown
            // until onPageSelected builds the first list.
            loading.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initPillTab() {
        // Tabs are added in enum order, so a selected position indexes straight back into
        // HomeSetListType.values().
        for (HomeSetListType listType: HomeSetListType.values()) {
            pillTabLayout.add(listType.getTabLabelId());
        }
        pillTabLayout.setOnPageSelectListener(new PillTabLayout.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // Logged before the replace, so the tag still points at the outgoing child and its
                // scroll depth is reported.
                publishImpLog();
                HomeSetListType listType = HomeSetListType.values()[position];
                changeFragment(createFragment(listType));
            }
        });
        pillTabLayout.build();
    }

    private void initFragment() {
        // THEME_TODAY is always the starting tab, both on first load and on auto-refresh.
        changeFragment(createFragment(HomeSetListType.THEME_TODAY));
        isPageLoaded = true;
    }

    private Fragment createFragment(HomeSetListType homeSetListType) {
        Bundle args = new Bundle();
        // The "TYPE" argument is read back in publishImpLog to label the impression event.
        args.putSerializable("TYPE", homeSetListType);
        Fragment fragment;
        if (homeSetListType == HomeSetListType.THEME_TODAY) {
            fragment = new HomeSetTodayThemeListFragment();
        }else if(homeSetListType == HomeSetListType.THEME_LIST){
            fragment = new HomeSetThemeListFragment();
        }else{
            // Every type other than the two theme types shares this list fragment and tells them
            // apart through "TYPE".
            fragment = new HomeSetListFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        // The commit goes ahead even after the activity has saved its state, at the cost of the
        // change possibly being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void publishImpLog() {
        Fragment prevFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (prevFragment != null) {
            HashMap<String,String> attrs = new HashMap<>();
            // The scroll position is sent only for children that implement HomeListInterface. The
            // tab name is sent only when a TYPE argument was set.
            if (prevFragment instanceof HomeListInterface) {
                attrs.put("position",
                        String.valueOf(((HomeListInterface) prevFragment).getMaxVisibleItemPosition()));
            }
            HomeSetListType listType = (HomeSetListType)prevFragment.getArguments().getSerializable("TYPE");
            if (listType != null) {
                attrs.put("tab", listType.toString().toLowerCase());
            }
            Logger.publishEvent("/imp/home/sets/", userSession.getUserId(), attrs);
        }
    }

    public void showPillTab() {
        // The visibility check stops a repeated call from restarting the enter animation.
        // hidePillTab below does the same for exit.
        if (pillTabLayout.getVisibility() != View.VISIBLE) {
            pillTabLayout.setVisibility(View.VISIBLE);
            startAnimation(pillTabLayout, R.anim.pill_tab_enter);
        }
    }

    public void hidePillTab() {
        if (pillTabLayout.getVisibility() != View.GONE) {
            pillTabLayout.setVisibility(View.GONE);
            startAnimation(pillTabLayout, R.anim.pill_tab_exit);
        }
    }

    private void startAnimation(@NonNull View view, int animId) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);
        view.startAnimation(animation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void loadOpenContest(){
        ContestService contestService = new RetrofitApiClient.Builder().build().createService(ContestService.class);
        contestService.loadOpenContestList().enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    try {
                        final JSONObject jsonObject = response.body();
                        final int returnCount = jsonObject.getJSONObject("info").getInt("return_count");
                        // A zero return_count or null results leaves contests unchanged, which is
                        // null if no earlier call filled it.
                        if (returnCount > 0 && !jsonObject.isNull("results")) {
                            contests = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    Contest c = new Contest(jsonArray.getJSONObject(i));
                                    contests.add(c);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }

    @Override
    public void onPageSelected() {
        // 一度もページが表示されていない場合
        if (!isPageLoaded) {
            // The first selection replaces the placeholder loading view with the THEME_TODAY list.
            loading.setVisibility(View.GONE);
            initFragment();
        }
        // Runs on every selection, so returning to this page can trigger an auto-refresh.
        homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override
    public void onResumeFromActivity() {
        // Does nothing until a list has been shown.
        if (isPageLoaded && homeAutoRefreshTimer != null) {
            homeAutoRefreshTimer.checkAutoRefresh();
        }
    }

    @Override
    public void onAutoRefresh() {
        // Moves the tab bar back to the first tab and rebuilds the THEME_TODAY list. The tab bar
        // is shown again in case scrolling had hidden it.
        pillTabLayout.selectPage(0);
        initFragment();
        showPillTab();
    }
}
