/*
 * Shows a paged list of templates in a staggered grid backed by one TemplateApi instance.
 * onCreateView sets the base mode, reads the mode from the arguments, builds an adapter whose tap
 * listeners log events, may open a popup, and then hands off to the base view creation.
 * fetchDataList loads one page per call from currentPage. setContestId switches on contest
 * behavior, and because isContestTemplate is read in onCreateView, it only affects the adapter and
 * popup if it is called before that.
 */
package jp.daldalor.iqon.editor.frgments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.TemplateApi;
import jp.daldalor.iqon.editor.EditorPopUpActivity;
import jp.daldalor.iqon.editor.EditorTemplateListActivity;
import jp.daldalor.iqon.editor.adapter.EditorTemplateListAdapter;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.fragments.StaggeredGridBaseFragment;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONException;

public class EditorTemplateStaggeredGridFragment extends StaggeredGridBaseFragment {
    /**
     * Shared by setMode, setContestId and fetchDataList, so mode, contest id and page all
     * accumulate on this one object; onDestroy releases it.
     */
    private TemplateApi templateApi = new TemplateApi();
    /**
     * Set only by setContestId. In contest mode the host's item, tags and theme id are not passed,
     * the no-template listener is not set, the popup is not opened and no blank entry is added.
     */
    private boolean isContestTemplate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Calls the base setMode explicitly, because this class overrides setMode to forward only
        // to templateApi.
        super.setMode(3);

        Bundle bundle = getArguments();
        if (bundle != null){
            // getInt returns 0 when MODE is missing. The page is reset to 1 only when arguments
            // exist.
            int mode = bundle.getInt("MODE");
            currentPage = 1;
            templateApi.setMode(mode);
        }

        EditorTemplateListAdapter adapter = new EditorTemplateListAdapter(getActivity(), 0, new ArrayList<Object>());
        // The class-name check guards the cast, so item, tags and theme id are read only when the
        // host is EditorTemplateListActivity.
        if (!isContestTemplate && getActivity().getLocalClassName().equals("editor.EditorTemplateListActivity")){
            adapter.setItem(((EditorTemplateListActivity) getActivity()).item);
            adapter.setTags(((EditorTemplateListActivity) getActivity()).tags);
            adapter.setThemeId(((EditorTemplateListActivity) getActivity()).themeId);
        }

        // Contest taps are logged under a separate path without a where attribute.
        if (isContestTemplate){
            //コンテストから呼び出された場合
            adapter.setOnClickTemplateListener(new EditorTemplateListAdapter.OnClickTemplateListener() {
                @Override
                public void onClick() {
                    Logger.publishEvent("/tap/editor_template_list/contest/", userSession.getUserId());
                }
            });
        } else {
            adapter.setOnClickNoTemplateListener(new EditorTemplateListAdapter.OnClickNoTemplateListener() {
                @Override
                public void onClick() {
                    HashMap<String, String> attributes = new HashMap<String, String>();
                    attributes.put("where", "no_template");
                    Logger.publishEvent("/tap/editor_template_list/", userSession.getUserId(), attributes);
                }
            });
            adapter.setOnClickTemplateListener(new EditorTemplateListAdapter.OnClickTemplateListener() {
                @Override
                public void onClick() {
                    HashMap<String, String> attributes = new HashMap<String, String>();
                    attributes.put("where", "template");
                    Logger.publishEvent("/tap/editor_template_list/", userSession.getUserId(), attributes);
                }
            });
        }
        super.setAdapter(adapter);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        //すでに呼び出しされていないかやコンテストで呼び出しではないか。
        if (!preferences.getBoolean("editor_template_list__popup_done", false) && !isContestTemplate){
            Intent nextIntent = new Intent(getActivity(), EditorPopUpActivity.class);
            nextIntent.putExtra("POPUP_TYPE", "template_list");
            startActivity(nextIntent);
        }

        // Read from the activity's resources, so this must run while the fragment is attached, as
        // onCreateView is.
        super.setCustomErrorMessage(getActivity().getResources().getString(R.string.failed_fetch_data));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setMode(int mode) {
        templateApi.setMode(mode);
    }

    public void setContestId(String contestId){
        templateApi.setContestId(contestId);
        isContestTemplate = true;
    }

    @Override
    protected ArrayList<Object> fetchDataList() throws NoMatchException, JSONException {
        // The mode is applied and the request set up again on every call, so page changes made
        // through currentPage take effect on the next fetch.
        templateApi.reflectMode();
        templateApi.setMethod("GET");
        templateApi.setPage(currentPage);
        templateApi.execute();
        ArrayList<Object> ids = templateApi.getTemplateIds();
        // Only page 1 gets the extra entry, so it appears once at the top however many pages load.
        if (currentPage == 1 && !isContestTemplate) {
            // 1ページ目の時は、「何も選択しない」を追加
            ids.add(0, "blank");
        }
        return ids;
    }

    @Override
    public void onDestroy() {
        // Cleared before the base teardown.
        templateApi = null;
        super.onDestroy();
    }
}
