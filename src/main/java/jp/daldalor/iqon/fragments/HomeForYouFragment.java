/*
 * Hosts a single list fragment for the For You tab in a child container, creating it either while
 * the view is built or the first time the page is selected. isPageLoaded records that the child
 * has been created, and until then the loading overlay is shown. Page selection and returns to the
 * activity ask the auto-refresh timer to check. When the timer calls onAutoRefresh, the child is
 * replaced with a new list fragment.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.HomeAutoRefreshTimer;
import jp.daldalor.iqon.ui.PillTabLayout;
import jp.daldalor.iqon.ui.looptab.OnHomeTabListener;

public class HomeForYouFragment extends Fragment implements OnHomeTabListener, HomeAutoRefreshTimer.OnAutoRefreshListener {
  private static final String FRAGMENT_TAG = "for_you";

  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.pill_tab_layout)
  PillTabLayout pillTabLayout;

  /**
   * The child fragment manager, so the list fragment lives in this fragment's own container.
   */
  private FragmentManager fragmentManager;
  /**
   * As an instance field it survives view recreation. It decides whether a selection creates the
   * child or only notifies it.
   */
  private boolean isPageLoaded;
  private Unbinder unbinder;
  private HomeAutoRefreshTimer homeAutoRefreshTimer;

  public HomeForYouFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fragmentManager = getChildFragmentManager();
    homeAutoRefreshTimer = new HomeAutoRefreshTimer(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    FrameLayout homeFragment = (FrameLayout)inflater.inflate(R.layout.home_fragment_layout, null);

    // ButterKnife
    unbinder = ButterKnife.bind(this, homeFragment);

    Bundle arguments = getArguments();
    // With INITIAL_LOAD true, the list is created while the view is built and the timer is
    // checked. Otherwise the overlay waits for onPageSelected, unless a list was already created.
    if (arguments != null && arguments.getBoolean("INITIAL_LOAD")) {
      initFragment();
      homeAutoRefreshTimer.checkAutoRefresh();
    } else if (!isPageLoaded) {
      loading.setVisibility(View.VISIBLE);
    }

    // 最初はPillTabを表示しない
    pillTabLayout.setVisibility(View.GONE);

    return homeFragment;
  }

  public void initFragment() {
    changeFragment(createFragment());
    isPageLoaded = true;
  }

  private Fragment createFragment() {
      return new HomeForYouListFragment();
  }

  private void changeFragment(Fragment fragment) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
    // commitAllowingStateLoss lets the replace run even after the activity has saved its state,
    // and the change may then be lost on restore.
    ft.commitAllowingStateLoss();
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
    // 1. 最初の選択時はLoadingを消してFragmentを読み込む
    if (!isPageLoaded) {
      loading.setVisibility(View.GONE);
      initFragment();
    } else {
      // 2. 既にロード済みの場合はFragmentを取得してFragmentにEventを伝える必要があれば伝える
      Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
      // Only a child that implements HomeListInterface is told about the selection.
      if (fragment != null && fragment instanceof HomeListInterface) {
        ((HomeListInterface) fragment).onParentPageSelected();
      }
    }
    // The auto-refresh check runs on every selection, after the child exists.
    homeAutoRefreshTimer.checkAutoRefresh();
  }

  @Override
  public void onResumeFromActivity() {
    // Returning to the activity checks auto-refresh only once a list has been created.
    if (isPageLoaded && homeAutoRefreshTimer != null) {
      homeAutoRefreshTimer.checkAutoRefresh();
    }
  }

  /**
   * 自動更新
   */
  @Override
  public void onAutoRefresh() {
    // Builds a new list fragment and replaces the old one under the same tag, so the list reloads.
    initFragment();
  }

}
