/*
 * Hosts the friend feed: a pill tab row whose positions map to HomeFriendListType values, and a
 * child container that holds one list fragment at a time under a single tag. The first list is
 * created either at once when the INITIAL_LOAD argument is true or on the first onPageSelected,
 * with the loading overlay shown until then; isPageLoaded records which has happened. Before each
 * tab switch, the outgoing list's deepest visible position is logged. HomeAutoRefreshTimer is
 * checked on load, on page selection and on return from another activity, and its callback reloads
 * the friend-sets list.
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
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeFriendFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {

    /**
     * One tag serves both replace and lookup, so findFragmentByTag returns whichever list is
     * currently in the container.
     */
    private static final String FRAGMENT_TAG = "friend";

    /**
     * Stays false until initFragment has run; it decides whether onPageSelected builds the first
     * list or forwards the selection to the current child.
     */
    private boolean isPageLoaded;

    @BindView(R.id.pill_tab_layout) PillTabLayout pillTabLayout;
    @BindView(R.id.loading) RelativeLayout loading;

    private Unbinder unbinder;
    private FragmentManager fragmentManager;
    private UserSession userSession;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        // Lists are child fragments, so they live inside this fragment's container and are tied to
        // its lifecycle.
        fragmentManager = getChildFragmentManager();
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);

        unbinder = ButterKnife.bind(this, view);

        initPillTab();

        Bundle args = getArguments();
        // With INITIAL_LOAD the list is built immediately and the auto-refresh timer is checked
        // straight away, without waiting for a page selection.
        if (args != null && args.getBoolean("INITIAL_LOAD")) {
            initFragment();
            homeAutoRefreshTimer.checkAutoRefresh();
        } else if (!isPageLoaded) {
            loading.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initPillTab() {

        // Tabs are added in enum order, so position i in the listener corresponds to values()[i].
        for (HomeFriendListType listType: HomeFriendListType.values()) {
            pillTabLayout.add(listType.getTabLabelId());
        }

        pillTabLayout.setOnPageSelectListener(new PillTabLayout.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // The impression log runs before the replace, while the tag still points at the
                // outgoing fragment.
                publishImpLog();
                HomeFriendListType homeFriendListType = HomeFriendListType.values()[position];
                changeFragment(createFragment(homeFriendListType));
            }
        });

        pillTabLayout.build();
    }

    private void initFragment() {
        changeFragment(createFragment(HomeFriendListType.FRIEND_SETS));
        isPageLoaded = true;
    }

    private Fragment createFragment(HomeFriendListType homeFriendListType) {

        Fragment fragment = null;

        switch (homeFriendListType) {
            case FRIEND_SETS:
                fragment = new HomeFriendSetListFragment();
                break;
            case FRIEND_ITEM:
                fragment = new HomeFriendItemListFragment();
                break;
        }

        return fragment;
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost of the transaction not being restored.
        ft.commitAllowingStateLoss();
    }

    private void publishImpLog() {

        Fragment prevFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        // Nothing is logged on the very first switch, when no fragment carries the tag yet.
        if (prevFragment != null) {

            HashMap<String, String> attrs = new HashMap<>();

            if (prevFragment instanceof HomeListInterface) {

                HomeListInterface interfaceFragment = (HomeListInterface) prevFragment;
                // Lists that implement HomeListInterface report how far the user scrolled, which
                // is logged as the position attribute.
                int maxVisibleItemPosition = interfaceFragment.getMaxVisibleItemPosition();
                attrs.put("position", String.valueOf(maxVisibleItemPosition));
            }

            if (prevFragment instanceof HomeFriendSetListFragment) {
                attrs.put("tab", HomeFriendListType.FRIEND_SETS.toString().toLowerCase());
            } else if (prevFragment instanceof HomeFriendItemListFragment) {
                attrs.put("tab", HomeFriendListType.FRIEND_ITEM.toString().toLowerCase());
            }

            // The event is sent even when only some attributes were filled, e.g. for a child that
            // is neither known list type.
            Logger.publishEvent("/imp/home/follow/", userSession.getUserId(), attrs);
        }
    }

    public void showPillTab() {
        // The visibility check means repeated calls do not restart the enter animation;
        // hidePillTab guards its exit animation the same way.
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
        // On first selection the overlay is dropped and the default list is built; on later
        // selections the current child is told it was reselected.
        if (!isPageLoaded) {
            loading.setVisibility(View.GONE);
            initFragment();
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && fragment instanceof HomeListInterface) {
                HomeListInterface interfaceFragment = (HomeListInterface) fragment;
                interfaceFragment.onParentPageSelected();
            }
        }
        // The auto-refresh check runs on every selection, whether or not the list was just built.
        homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override
    public void onResumeFromActivity() {
        // On return from another activity the timer is checked only if a list already exists.
        if (isPageLoaded && homeAutoRefreshTimer != null) {
            homeAutoRefreshTimer.checkAutoRefresh();
        }
    }

    @Override
    public void onAutoRefresh() {
        // Auto-refresh moves the tab row back to position 0, rebuilds the friend-sets list and
        // shows the pill tab in case scrolling had hidden it.
        pillTabLayout.selectPage(0);
        initFragment();
        showPillTab();
    }
}
