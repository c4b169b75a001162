/*
 * Hosts one home tab built from a row of pill tabs, one per HomeAskListType, over a container that
 * holds a single HomeAskListFragment for the selected type. Choosing a pill logs an impression for
 * the list being left and then swaps in a new list fragment. The first list, always NEW, is built
 * either in onCreateView when the INITIAL_LOAD argument is set or on the first onPageSelected;
 * isPageLoaded records which. The refresh timer is checked on page selection and activity resume,
 * and onAutoRefresh rebuilds the NEW list. Child lists call showPillTab and hidePillTab as the
 * user scrolls.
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
import jp.daldalor.iqon.enums.HomeAskListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeAskFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {

    /**
     * Every child list is added under this one tag, so publishImpLog can find whichever list is
     * currently shown.
     */
    private static final String FRAGMENT_TAG = "ask";

    @BindView(R.id.pill_tab_layout) PillTabLayout pillTabLayout;
    @BindView(R.id.loading) RelativeLayout loading;
    private UserSession userSession;
    private Unbinder unbinder;
    /**
     * Lives on the fragment instance rather than the view, so it survives view re-creation and
     * keeps the placeholder spinner from showing again.
     */
    private boolean isPageLoaded;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);
        unbinder = ButterKnife.bind(this, view);
        initPillTab();

        Bundle args = getArguments();
        // With INITIAL_LOAD the NEW list is built at once. Without it, and before any load, only
        // the spinner shows until onPageSelected builds the list.
        if (args != null && args.getBoolean("INITIAL_LOAD")) {
            initFragment();

            homeAutoRefreshTimer.checkAutoRefresh();
        } else if (!isPageLoaded) {
            loading.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initPillTab() {
        for (HomeAskListType listType : HomeAskListType.values()) {
            pillTabLayout.add(listType.getTabLabelId());
        }
        // Order matters: the impression for the outgoing list is logged before changeFragment
        // replaces it. The position indexes HomeAskListType.values(), the same order in which the
        // tabs were added above.
        pillTabLayout.setOnPageSelectListener(
                new PillTabLayout.OnPageSelectListener() {
                    public void onPageSelected(int position) {
                        HomeAskFragment.this.publishImpLog();
                        HomeAskListType homeAskListType = HomeAskListType.values()[position];
                        HomeAskFragment.this.changeFragment(HomeAskFragment.this.createFragment(homeAskListType));
                    }
                });
        pillTabLayout.build();
    }

    /**
     * Always restarts from the NEW list, replacing any current child, and marks the page as
     * loaded.
     */
    private void initFragment() {
        changeFragment(createFragment(HomeAskListType.NEW));
        isPageLoaded = true;
    }

    private Fragment createFragment(HomeAskListType homeAskListType) {
        Bundle args = new Bundle();
        args.putSerializable("TYPE", homeAskListType);

        Fragment fragment = new HomeAskListFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Replace keeps at most one list under the shared tag. commitAllowingStateLoss avoids an
     * exception when the activity state is already saved, but the transaction may then be lost.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Reports how far the outgoing list was scrolled, when it implements HomeListInterface,
     * together with its tab type. Nothing is logged while there is no child yet.
     */
    private void publishImpLog() {
        Fragment prevFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (prevFragment != null) {
            HashMap<String, String> attrs = new HashMap<>();
            if (prevFragment instanceof HomeListInterface) {
                attrs.put("position", String.valueOf(((HomeListInterface) prevFragment).getMaxVisibleItemPosition()));
            }

            HomeAskListType homeAskListType = (HomeAskListType)prevFragment.getArguments().getSerializable("TYPE");
            if (homeAskListType != null) {
                attrs.put("tab", homeAskListType.toString().toLowerCase());
            }

            Logger.publishEvent("/imp/home/ask/", userSession.getUserId(), attrs);
        }
    }

    /**
     * The visibility checks make show and hide idempotent, so repeated scroll callbacks don't
     * restart the animation.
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
        // The Unbinder is nulled after use because the binding throws if unbind runs twice.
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
        // Skipped until the page has loaded, so a resume never checks the timer for a list that
        // was never built.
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
