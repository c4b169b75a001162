/*
 * Hosts a home tab with pill tabs, one per HomeClippingListType, above a container holding a
 * single HomeClippingListFragment for the selected type. A pill change logs an impression for the
 * outgoing list under "/imp/home/clipping/" and replaces it with a fresh fragment. The first NEW
 * list is built in onCreateView when INITIAL_LOAD is set, and otherwise on the first
 * onPageSelected, with isPageLoaded tracking that. The auto-refresh timer is checked on selection
 * and resume, and its onAutoRefresh callback rebuilds the NEW list. Child lists call showPillTab
 * and hidePillTab while scrolling.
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
import jp.daldalor.iqon.enums.HomeClippingListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeClippingFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {

    /**
     * Shared tag for every child list, which lets publishImpLog look up the list now on screen.
     */
    private static final String FRAGMENT_TAG = "clipping";

    @BindView(R.id.pill_tab_layout) PillTabLayout pillTabLayout;
    @BindView(R.id.loading) RelativeLayout loading;
    private UserSession userSession;
    private Unbinder unbinder;
    /**
     * Kept on the fragment instance, not the view, so a rebuilt view skips the placeholder spinner
     * once the list exists.
     */
    private boolean isPageLoaded;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        // The timer receives this fragment as its OnAutoRefreshListener.
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);
        unbinder = ButterKnife.bind(this, view);
        initPillTab();

        Bundle args = getArguments();
        // INITIAL_LOAD builds the NEW list straight away. Otherwise the spinner waits for the
        // first onPageSelected, unless a list was already built earlier.
        if (args != null && args.getBoolean("INITIAL_LOAD")) {
            initFragment();

            homeAutoRefreshTimer.checkAutoRefresh();
        } else if (!isPageLoaded) {
            loading.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initPillTab() {
        for (HomeClippingListType listType : HomeClippingListType.values()) {
            pillTabLayout.add(listType.getTabLabelId());
        }
        // The impression for the list being left must be logged before changeFragment replaces it.
        // The position maps to HomeClippingListType.values(), in the same order the tabs were
        // added.
        pillTabLayout.setOnPageSelectListener(
                new PillTabLayout.OnPageSelectListener() {
                    public void onPageSelected(int position) {
                        HomeClippingFragment.this.publishImpLog();
                        HomeClippingListType homeClippingListType = HomeClippingListType.values()[position];
                        HomeClippingFragment.this.changeFragment(HomeClippingFragment.this.createFragment(homeClippingListType));
                    }
                });
        pillTabLayout.build();
    }

    /**
     * Always starts over at NEW, replacing whatever child is shown, and marks the page as loaded.
     */
    private void initFragment() {
        changeFragment(createFragment(HomeClippingListType.NEW));
        isPageLoaded = true;
    }

    private Fragment createFragment(HomeClippingListType homeClippingListType) {
        Bundle args = new Bundle();
        args.putSerializable("TYPE", homeClippingListType);

        Fragment fragment = new HomeClippingListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replace keeps a single child under the shared tag. commitAllowingStateLoss tolerates a
     * commit after the activity saved its state, at the risk of losing this transaction.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Logs the outgoing list's furthest visible position, when it implements HomeListInterface,
     * and its tab type. Nothing is sent before a child exists.
     */
    private void publishImpLog() {
        Fragment prevFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (prevFragment != null) {
            HashMap<String, String> attrs = new HashMap<>();
            if (prevFragment instanceof HomeListInterface) {
                attrs.put("position", String.valueOf(((HomeListInterface) prevFragment).getMaxVisibleItemPosition()));
            }

            HomeClippingListType homeClippingListType = (HomeClippingListType)prevFragment.getArguments().getSerializable("TYPE");
            if (homeClippingListType != null) {
                attrs.put("tab", homeClippingListType.toString().toLowerCase());
            }

            Logger.publishEvent("/imp/home/clipping/", userSession.getUserId(), attrs);
        }
    }

    /**
     * Acts only on an actual visibility change, so the animation isn't replayed on each scroll
     * event.
     */
    public void showPillTab() {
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
        // Nulling the Unbinder prevents a second unbind, which the binding rejects with an
        // exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onPageSelected() {
        if (!isPageLoaded) {
            loading.setVisibility(View.GONE);
            initFragment();
        }

        homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override
    public void onResumeFromActivity() {
        // Does nothing until the list exists, so a resume never checks the timer for an unbuilt
        // page.
        if (isPageLoaded && homeAutoRefreshTimer != null) {
            homeAutoRefreshTimer.checkAutoRefresh();
        }
    }

    @Override
    public void onAutoRefresh() {
        pillTabLayout.selectPage(0);
        initFragment();
        showPillTab();
    }
}
