/*
 * Hosts the liked-brand section of home: a pill tab bar with one tab per HomeLikeBrandListType,
 * and a container whose single child list fragment is replaced on each tab change. The first list,
 * NEW, loads right away when the INITIAL_LOAD argument is set; otherwise it loads on the first
 * onPageSelected, with a loading view shown meanwhile. Before each tab switch, an impression event
 * is logged for the outgoing child. An auto-refresh timer, checked on page selection and on
 * resume, can reset the section to its first tab.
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

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.HomeLikeBrandListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeLikeBrandFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {
    /**
     * changeFragment is the only place children are added, and it always uses this tag, so
     * findFragmentByTag returns the list currently shown.
     */
    private static final String FRAGMENT_TAG = "like_brand";
    private FragmentManager fragmentManager;
    /**
     * Set once a child list has been created. Until then the loading view is shown and resume does
     * not check auto refresh.
     */
    private boolean isPageLoaded;
    private UserSession userSession;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;
    @BindView(R.id.pill_tab_layout) PillTabLayout pillTabLayout;
    @BindView(R.id.loading) RelativeLayout loading;
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        fragmentManager = getChildFragmentManager();
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);
        unbinder = ButterKnife.bind(this, view);

        initPillTab();

        // 初回表示
        Bundle args = getArguments();
        // With INITIAL_LOAD the first list is built immediately; otherwise it waits for
        // onPageSelected.
        if (args != null && args.getBoolean("INITIAL_LOAD")) {
            initFragment(HomeLikeBrandListType.NEW);
            homeAutoRefreshTimer.checkAutoRefresh();
        } else if (!isPageLoaded) {
            loading.setVisibility(View.VISIBLE);
        }

        return view;
    }
    private void initPillTab() {
        for (HomeLikeBrandListType listType : HomeLikeBrandListType.values()) {
            // Tabs are added in values() order, which lets onPageSelected map a tab position back
            // to a type by index.
            pillTabLayout.add(listType.getTabLabelId());
        }
        pillTabLayout.setOnPageSelectListener(new PillTabLayout.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // LogObjectを発火
                publishImpLog();
                // ListTypeをlistのposition順でコードから直接取得
                HomeLikeBrandListType listType = HomeLikeBrandListType.values()[position];
                // The impression log above runs before this replacement, while the tag still finds
                // the outgoing list.
                changeFragment(createFragment(listType));
            }
        });
        // 最後に指定
        pillTabLayout.build();
    }
    public void initFragment(HomeLikeBrandListType listType) {
        Fragment fragment = createFragment(listType);
        changeFragment(fragment);
        // Set after the transaction is committed, so later page selections notify the existing
        // child instead of creating a new one.
        isPageLoaded = true;
    }
    private Fragment createFragment(HomeLikeBrandListType homeLikeBrandListType) {
        Fragment fragment;
        Bundle args = new Bundle();
        args.putSerializable("TYPE", homeLikeBrandListType);
        // POPULAR uses its own list fragment and every other type shares
        // HomeLikeBrandListFragment; both carry the type under TYPE, which publishImpLog reads
        // back.
        if (homeLikeBrandListType == HomeLikeBrandListType.POPULAR) {
            fragment = new HomeLikeBrandPopularListFragment();
        } else {
            fragment = new HomeLikeBrandListFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }
    private void changeFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        // commitAllowingStateLoss lets the switch happen even after the state has been saved, for
        // example from the timer callback, at the cost that the change may not be restored.
        ft.commitAllowingStateLoss();
    }
    private void publishImpLog() {
        Fragment prevFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (prevFragment != null) {
            HashMap<String, String> attrs = new HashMap<>();
            if (prevFragment instanceof HomeListInterface) {
                // The position attribute is added only when the child implements
                // HomeListInterface, and the tab attribute only when the child has a type.
                attrs.put("position", String.valueOf(((HomeListInterface) prevFragment).getMaxVisibleItemPosition()));
            }
            HomeLikeBrandListType homeLikeBrandListType = (HomeLikeBrandListType) prevFragment.getArguments().getSerializable("TYPE");
            if (homeLikeBrandListType != null) {
                attrs.put("tab", homeLikeBrandListType.toString().toLowerCase());
            }
            Logger.publishEvent("/imp/home/like_brand/", userSession.getUserId(), attrs);
        }
    }
    public void showPillTab() {
        // Checking visibility first keeps repeated scroll callbacks from restarting the animation.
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

    @Override
    public void onPageSelected() {
        if (!isPageLoaded) {
            loading.setVisibility(View.GONE);
            initFragment(HomeLikeBrandListType.NEW);
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            // Once a list is loaded, the current child is only notified, not recreated.
            if (fragment != null && fragment instanceof HomeListInterface ) {
                ((HomeListInterface) fragment).onParentPageSelected();
            }
        }
        // Runs on every selection, whether or not the list was already loaded.
        homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override
    public void onResumeFromActivity() {
        // Skipped before the first load, so resuming never refreshes a section that has not been
        // shown yet.
        if (isPageLoaded && homeAutoRefreshTimer != null) {
            homeAutoRefreshTimer.checkAutoRefresh();
        }
    }

    @Override
    public void onAutoRefresh() {
        // Moves the tab bar back to the first position, rebuilds the NEW list and makes the tabs
        // visible again in case scrolling had hidden them.
        pillTabLayout.selectPage(0);
        initFragment(HomeLikeBrandListType.NEW);
        showPillTab();
    }
}
