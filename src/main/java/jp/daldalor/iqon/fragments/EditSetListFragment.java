/*
 * Lists the current user's own sets in a grid, either drafts or published sets as chosen by the
 * TYPE argument, with endless paging and pull-to-refresh. loadSet stores the page, adds a progress
 * row and enqueues the matching UserService call with this fragment as the callback. onResponse
 * and onFailure remove that row and then append the parsed Set rows, show the empty message or
 * show an error snackbar. Tapping a set stores it in set and opens a bottom-sheet menu.
 * onMenuItemClick then either opens the editor chosen by the set's template and ask ids, or
 * confirms and deletes the set through SetsService, reloading the list from page 1 when the delete
 * succeeds.
 */
package jp.daldalor.iqon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import jp.daldalor.iqon.AlertActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.SetSimpleGridAdapter;
import jp.daldalor.iqon.api.SetsService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorTemplateActivity;
import jp.daldalor.iqon.editor.enums.EditorStartType;
import jp.daldalor.iqon.enums.EditSetListType;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.tasks.AskTasks;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditSetListFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>,
    BottomSheetListDialogFragment.OnMenuItemClickListener {

  private Unbinder unbinder;

  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindDimen(R.dimen.unit_margin)
  int unitMargin;
  @BindView(R.id.empty_view)
  RelativeLayout emptyView;
  @BindView(R.id.empty_message)
  AppCompatTextView emptyMessage;

  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  private RelativeLayout editSetList;
  private UserSession userSession;
  private UserService service;
  private SetSimpleGridAdapter adapter;
  private ProgressStub progressStub;
  /**
   * Holds the latest list request so that onRefresh can cancel it; a cancelled call returns early
   * in onFailure.
   */
  private Call<JSONObject> currentCall;
  private EndlessScrollListener endlessScrollListener;

  /**
   * The page of the latest request; onResponse uses it to show the empty view only when the first
   * page has no results.
   */
  private int page;
  private EditSetListType listType;
  /**
   * The set that was tapped last; the menu actions always act on this one, and each tap overwrites
   * it.
   */
  private Set set;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    userSession = new UserSession(getActivity().getApplicationContext());
    // List calls use a client built without a session key, while deletion builds its own https
    // client with the session key.
    RetrofitApiClient client = new RetrofitApiClient.Builder().build();
    service = client.createService(UserService.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    editSetList =
        (RelativeLayout) inflater.inflate(R.layout.edit_set_list, container, false);

    unbinder = ButterKnife.bind(this, editSetList);

    // アクセスするAPIを取得し、WebAPIにアクセス
    Bundle args = getArguments();
    if (args != null) {
      // TYPE is required in practice, because loadSet switches on listType and a null listType
      // would throw there.
      listType = (EditSetListType) args.getSerializable("TYPE");
    }

    // RecyclerViewの設定
    int displayMetrics = Util.getGridCellCount(getActivity().getApplicationContext());
    adapter = new SetSimpleGridAdapter(getActivity(), new ArrayList<>(), displayMetrics);
    adapter.setOnClickSetListener(s -> {
      set = s;
      BottomSheetListDialogFragment bottomSheetDialogFragment =
          BottomSheetListDialogFragment.newInstance(null, R.menu.edit_set_bottom_sheet);
      bottomSheetDialogFragment.show(getChildFragmentManager(), bottomSheetDialogFragment.getTag());
    });
    CustomGridLayoutManager layoutManager =
        new CustomGridLayoutManager(getActivity(), displayMetrics, adapter);
    endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
      @Override
      public void onLoadMore(int page) {
        loadSet(page);
      }

      @Override
      public void onScrollUp() {
        // do nothing
      }

      @Override
      public void onScrollDown() {
        // do nothing
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);
    RecyclerView.ItemDecoration itemDecoration =
        new GridSpacingItemDecoration(unitMargin * 2, 0);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAdapter(adapter);

    //swiperefresslayoutの色を設定
    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    //Listenerのセット
    swipeRefreshLayout.setOnRefreshListener(this);
    // The full-screen loading view appears only for this first load; later pages show only the
    // progress row.
    loading.setVisibility(View.VISIBLE);
    loadSet(1);
    return editSetList;
  }

  private void loadSet(int pageNum) {
    page = pageNum;
    // Only the stub of the latest load is kept, and onResponse, onFailure and hideProgress all
    // remove that stub.
    progressStub = adapter.addProgressBarArea(pageNum);
    switch (listType) {
      case DRAFT: {
        (currentCall = service.listDraftSet(userSession.getUserId(), pageNum)).enqueue(this);
      }
      break;
      case PUBLISH: {
        (currentCall = service.listPublishSet(userSession.getUserId(), null, pageNum)).enqueue(this);
      }
      break;
    }
  }

  /**
   * Every response removes the progress row, the loading view and the refresh indicator.
   */
  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    if (response.isSuccessful()) {
      try {
        adapter.removeProgressBarArea(progressStub);
        if (loading.getVisibility() == View.VISIBLE) {
          loading.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
        // アイテムを展示
        JSONObject json = response.body();

        // When results is null or missing, the empty message appears only on page 1, so a later
        // empty page simply ends the list. A non-null empty array hides nothing and shows nothing.
        if (!json.isNull("results")) {
          JSONArray results = json.getJSONArray("results");
          if (results.length() > 0) {
            emptyView.setVisibility(View.GONE);
          }
          for (int i = 0; i < results.length(); i++) {
            // A row that fails to parse is skipped while the other rows are still added.
            try {
              Set set1 = new Set(results.getJSONObject(i));
              adapter.add(set1);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        } else {
          if (page <= 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyMessage.setText(getString(listType.getEmptyMessage()));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      hideProgress();
    }
  }

  @Override
  public void onFailure(Call<JSONObject> call, Throwable t) {
    // A call cancelled by onRefresh must not touch the UI, because the refresh has already cleared
    // the adapter and started a new page-1 load.
    if (call.isCanceled()) {
      return;
    }
    hideProgress();
    if (getView() != null) {
      Snackbar.make(editSetList, R.string.unknown_message, Snackbar.LENGTH_SHORT).show();
    }
  }

  /**
   * The adapter row is removed in every case, but the views are touched only while the view
   * exists, because the callback can arrive after onDestroyView.
   */
  private void hideProgress() {
    adapter.removeProgressBarArea(progressStub);
    if (getView() != null) {
      loading.setVisibility(View.GONE);
      swipeRefreshLayout.setRefreshing(false);
    }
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
  public void onRefresh() {
    if (currentCall != null) {
      currentCall.cancel();
    }
    adapter.clear();
    endlessScrollListener.onRefresh();
    loadSet(1);
  }

  @Override
  public void onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.edit_set_layout:
        editSet();
        break;
      case R.id.delete_set_layout:
        confirmDeleteSet();
        break;
    }
  }

  /**
   * A template id other than null or "0" opens the template editor. Otherwise an ask id other than
   * "0" fetches the ask first: an open ask reopens as an ask re-edit, a closed ask asks for
   * confirmation before opening the plain editor, and a failed fetch shows an alert screen. Any
   * other set opens the plain editor.
   */
  private void editSet() {
    if (set != null) {
      if (set.getTemplateId() != null && !set.getTemplateId().equals("0")) {
        Intent intent = new Intent(getContext(), EditorTemplateActivity.class);
        intent.putExtra("set_id", set.getSetId());
        intent.putExtra("template_id", set.getTemplateId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
      } else if (!set.getOrgAskId().equals("0")) {
        AskTasks.fetchAsk(userSession, set.getOrgAskId(), askResponse -> {
          if (askResponse.isSuccess()) {
            if (askResponse.getAsk().getStatus() == Ask.AskStatus.OPEN) {
              Intent intent = new Intent(getContext(), EditorActivity.class);
              intent.putExtra("set_id", set.getSetId());
              intent.putExtra("ASK_ID", set.getOrgAskId());
              intent.putExtra("TYPE", EditorStartType.ASK_REEDIT);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getContext().startActivity(intent);
            } else {
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
              alertDialogBuilder.setMessage(getString(R.string.ask_detail_no_comment_message));
              alertDialogBuilder.setPositiveButton(
                  getString(R.string.editor_index_reedit_label_text),
                  (dialog, which) -> {
                    Intent intent = new Intent(getContext(), EditorActivity.class);
                    intent.putExtra("set_id", set.getSetId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                  });
              alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                  (dialog, which) -> {
                    // do nothing
                  });

              // アラート表示
              AlertDialog alertDialog = alertDialogBuilder.create();
              alertDialog.show();
            }
          } else {
            Intent intent = AlertActivity.createIntent(getActivity(),
                getString(R.string.alert_title_page_not_showing),
                getString(R.string.unknown_message));
            getContext().startActivity(intent);
          }
        });
      } else {
        Intent intent = new Intent(getContext(), EditorActivity.class);
        intent.putExtra("set_id", set.getSetId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
      }
    }
  }

  private void confirmDeleteSet() {
    // アラートダイアログで確認
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setMessage(getString(R.string.delete_confirm));
    alertDialogBuilder.setPositiveButton(getString(R.string.delete),
        (dialog, which) -> {
          // The delete runs only after the positive button, over https with the user's session
          // key, and the loading view stays up until a response arrives.
          loading.setVisibility(View.VISIBLE);
          UserSession userSession =
              new UserSession(getActivity().getApplicationContext());
          RetrofitApiClient client = new RetrofitApiClient.Builder()
              .schema("https")
              .sessionKey(userSession.getSessionKey())
              .build();
          SetsService service = client.createService(SetsService.class);
          service.deleteSet(set.getSetId()).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
              try {
                if (!response.isSuccessful()) {
                  loading.setVisibility(View.GONE);
                  // On an error response the message field of the parsed error body is shown; a
                  // parse or field failure is caught below and only printed.
                  JSONObject error = client.parseError(response);
                  // 削除に失敗
                  String message = error.getString("message");
                  Snackbar.make(editSetList, message, Snackbar.LENGTH_SHORT).show();
                } else {
                  // Reloading from page 1 drops the deleted set from the grid and also hides the
                  // loading view once the new first page arrives.
                  onRefresh();
                  Snackbar.make(editSetList, R.string.editor_sets_deleted_message,
                      Snackbar.LENGTH_SHORT).show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
              loading.setVisibility(View.GONE);
              Snackbar.make(editSetList, R.string.editor_sets_deleted_error,
                  Snackbar.LENGTH_SHORT).show();
            }
          });
        });
    alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
        (dialog, which) -> {
          // do nothing
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }
}
