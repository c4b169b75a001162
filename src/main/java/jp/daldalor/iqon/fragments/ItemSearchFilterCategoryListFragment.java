/*
 * Shows a list of selectable conditions and passes the tapped position to the hosting activity's
 * onSelectCategory. The list travels as a serializable argument, so instances must come from
 * newInstance. onCreateView reads that argument back to build the adapter. ButterKnife view
 * bindings are released in onDestroyView.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.ItemSearchFilterCategoryListActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.ItemSearchFilterConditionListAdapter;
import jp.daldalor.iqon.libs.Util;

public class ItemSearchFilterCategoryListFragment extends Fragment {

  @BindView(R.id.item_search_filter_condition_list)
  ListView conditionList;

  private Unbinder unbinder;

  /**
   * The argument key shared by newInstance, which writes it, and onCreateView, which reads it.
   */
  private static final String SELECTABLE_CONDITION_LIST = "selectable_condition_list";

  public static ItemSearchFilterCategoryListFragment newInstance(@NonNull ArrayList<ItemSearchFilterConditionListAdapter.ConditionList> conditionList) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(SELECTABLE_CONDITION_LIST, conditionList);
    ItemSearchFilterCategoryListFragment itemSearchFilterCategoryListFragment = new ItemSearchFilterCategoryListFragment();
    itemSearchFilterCategoryListFragment.setArguments(bundle);
    return itemSearchFilterCategoryListFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_search_filter_category_list_layout, null);
    unbinder = ButterKnife.bind(this, view);

    // getArguments is null for an instance not created through newInstance, and this line then
    // throws.
    List<ItemSearchFilterConditionListAdapter.ConditionList> list = Util.castObject(getArguments().getSerializable(SELECTABLE_CONDITION_LIST));
    ItemSearchFilterConditionListAdapter conditionListAdapter = new ItemSearchFilterConditionListAdapter(getContext(), list);
    conditionListAdapter.setOnCategoryClickListener(new ItemSearchFilterConditionListAdapter.OnCategoryClick() {
      // The host must be an ItemSearchFilterCategoryListActivity, or this cast fails on the first
      // tap.
      @Override
      public void onClick(int position) {
        ((ItemSearchFilterCategoryListActivity) getActivity()).onSelectCategory(position);
      }
    });
    conditionList.setAdapter(conditionListAdapter);
    // A divider height of zero removes the ListView's built-in separators.
    conditionList.setDividerHeight(0);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The null check keeps a second call from unbinding twice.
    if (null != unbinder) {
      unbinder.unbind();
      unbinder = null;
    }
  }
}
