/*
 * Hosts one child list at a time under a pill tab bar, swapping the child on each tab tap and
 * driving an auto-refresh timer. onCreateView fills the tabs from every HomeItemListType. It then
 * loads the RANKING list at once when the INITIAL_LOAD argument is true; otherwise it shows a
 * loading view until the outer tab host calls onPageSelected. Every child swap goes through
 * changeFragment under the single tag "item", which is how publishImpLog and onPageSelected find
 * the current child. isPageLoaded records whether a child has been placed, and onAutoRefresh
 * resets to the first tab with a fresh ranking list.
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
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeItemFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener{
    /**
     * The same tag is reused for every child, so findFragmentByTag returns whichever child replace
     * placed most recently.
     */
    private static final String FRAGMENT_TAG = "item";
    private FragmentManager fragmentManager;
    private Unbinder unbinder;

    @BindView(R.id.pill_tab_layout)PillTabLayout pillTabLayout;
    @BindView(R.id.loading)RelativeLayout loading;

    /**
     * Set to true by initFragment and not reset in this class; until then, the first
     * onPageSelected performs the initial load instead of notifying a child.
     */
    private boolean isPageLoaded;
    private HomeAutoRefreshTimer homeAutoRefreshTimer;
    private UserSession userSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        fragmentManager = getChildFragmentManager();
        homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.home_fragment_layout, null);
        unbinder = ButterKnife.bind(this, view);

        initPillTab();

        Bundle args = getArguments();
        // With INITIAL_LOAD the ranking list is shown and the timer checked immediately. Without
        // it, the loading view stays up only if nothing has been placed yet.
        if(args != null && args.getBoolean("INITIAL_LOAD")){
            initFragment(HomeItemListType.RANKING);
            homeAutoRefreshTimer.checkAutoRefresh();
        }else if(!isPageLoaded){
            loading.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initPillTab() {
        // Tabs are added in enum declaration order, so a tab position equals the ordinal that
        // onPageSelected below maps back through values().
        for(HomeItemListType listType : HomeItemListType.values()){
            pillTabLayout.add(listType.getTabLabelId());
        }

        pillTabLayout.setOnPageSelectListener(new PillTabLayout.OnPageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs before the replace, so the tag still resolves to the outgoing child and the
                // impression records its tab and scroll depth.
                HomeItemFragment.this.publishImpLog();

                HomeItemListType homeItemListType = HomeItemListType.values()[position];
                changeFragment(createFragment(homeItemListType));
            }
        });

        pillTabLayout.build();
    }

    /**
     * Public so a child can rebuild the current tab, for example after a purchase. It marks the
     * page loaded so later page selections only notify the child.
     */
    public void initFragment(HomeItemListType listType){
        changeFragment(createFragment(listType));
        isPageLoaded = true;
    }

    private Fragment createFragment(HomeItemListType homeItemListType){
        Bundle args = new Bundle();
        args.putSerializable("TYPE", homeItemListType);

        Fragment fragment;
        // Only RANKING gets the ranking list; every other type shares the category fragment, which
        // reads its type back from the TYPE argument.
        if(homeItemListType == HomeItemListType.RANKING) {
            fragment = new HomeItemRankingListFragment();
        }else {
            fragment = new HomeItemRankingCategoryFragment();
        }
        fragment.setArguments(args);

        return fragment;
    }

    private void changeFragment(Fragment fragment) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whatever child holds fragment_container, so at most one list is shown.
        // The commit may run after state is saved (e.g. from a timer or network callback), and the
        // transaction is lost on restore.
        ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }
    /**
     * Sends an impression event for the current child. position is included only if the child
     * implements HomeListInterface, and tab only if its TYPE argument is set (lowercased, so
     * RANKING becomes "ranking"). With no child present, nothing is sent.
     */
    private void publishImpLog(){
        Fragment prevFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if(prevFragment != null){
            HashMap<String, String> attrs = new HashMap<>();

            if(prevFragment instanceof HomeListInterface) {
                attrs.put("position", String.valueOf(((HomeListInterface) prevFragment).getMaxVisibleItemPosition()));
            }

            HomeItemListType homeItemListType = (HomeItemListType)prevFragment.getArguments().getSerializable("TYPE");
            if(homeItemListType != null){
                attrs.put("tab", homeItemListType.toString().toLowerCase());
            }

            Logger.publishEvent("/imp/home/item/", userSession.getUserId(), attrs);
        }

    }

    public void showPillTab() {
        // The visibility checks keep repeated scroll callbacks from restarting the enter or exit
        // animation on every event.
        if(pillTabLayout.getVisibility() != View.VISIBLE) {
            pillTabLayout.setVisibility(View.VISIBLE);
            startAnimation(pillTabLayout, R.anim.pill_tab_enter);
        }
    }

    public void hidePillTab() {
        if(pillTabLayout.getVisibility() != View.GONE) {
            pillTabLayout.setVisibility(View.GONE);
            startAnimation(pillTabLayout, R.anim.pill_tab_exit);
        }
    }

    private void startAnimation(@NonNull View view, int animId) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);
        view.startAnimation(animation);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onPageSelected() {
        // On the first selection of this page, hide the placeholder and load the ranking list; on
        // later selections, forward to the current child instead.
        if(!isPageLoaded){
            loading.setVisibility(View.GONE);
            initFragment(HomeItemListType.RANKING);
        }else{
            Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if(fragment != null && fragment instanceof HomeListInterface){
                ((HomeListInterface)fragment).onParentPageSelected();
            }
        }

        // Checked on every selection, after the child is in place.
        homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override public void onResumeFromActivity() {
        // Only checks once a child has been placed, and only if the timer exists.
        if(isPageLoaded && homeAutoRefreshTimer != null) homeAutoRefreshTimer.checkAutoRefresh();
    }

    @Override public void onAutoRefresh() {
        // Moves the tab highlight to position 0 so it matches the rebuilt ranking list, then
        // forces the pill bar visible in case scrolling had hidden it.
        pillTabLayout.selectPage(0);
        initFragment(HomeItemListType.RANKING);
        showPillTab();
    }
}
