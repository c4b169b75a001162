/*
 * Shows one user's liked brands in a vertical list that is fetched in a single request. start
 * packs the user id into the intent. onCreate inflates and binds the layout, sets up the toolbar,
 * logs a page view, attaches an empty adapter, shows the spinner and enqueues the request. The
 * callback hides the spinner and then either fills the adapter or shows a message in alertMessage.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Brand;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All the brands a user has liked, opened from the profile when there are more than it shows. The
 * server sends the whole list at once; a tap on a brand opens its page.
 */
public class LikeBrandListActivity extends AppCompatActivity {

    /**
     * Intent extra key that start writes and onCreate reads back, so both sides must use this same
     * key.
     */
    private static final String USER_ID = "USER_ID";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.alert_message)
    AppCompatTextView alertMessage;
    @BindView(R.id.loading)
    RelativeLayout loading;

    private BrandListAdapter adapter;
    private UserSession userSession;

    public static void start(@NonNull Context context, @NonNull String userId) {
        Intent intent = new Intent(context, LikeBrandListActivity.class);
        intent.putExtra(USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_brand_list);
        // Binding has to follow setContentView, because it looks the annotated ids up in the
        // inflated layout, and the toolbar must be bound before it is made the action bar.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.like_brand);
        }

        userSession = new UserSession(getApplicationContext());
        String userId = getIntent().getStringExtra(USER_ID);
        HashMap<String, String> attrs = new HashMap<>();
        // The logged page view carries the viewed user's id as to_user_id, alongside the viewer's
        // own id from the session.
        attrs.put("to_user_id", userId);
        Logger.publishPv("/like_brand_list/", userSession.getUserId(), attrs);

        // The adapter starts empty and receives brands only when the response arrives.
        adapter = new BrandListAdapter(new ArrayList<>(), this, BrandListType.MY_PROFILE_LIKE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The spinner stays up until the request ends, and both onResponse and onFailure hide it
        // first.
        loading.setVisibility(View.VISIBLE);
        UserService service = new RetrofitApiClient.Builder().build().createService(UserService.class);
        service.listFavoriteBrand(userId).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                loading.setVisibility(View.GONE);
                // A response that is not successful only hides the spinner and shows no message.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = response.body();
                        // isNull is true both when results is missing and when it is JSON null,
                        // and either case shows the no-likes text. An empty array is not null, so
                        // it adds nothing and leaves the list blank with no message.
                        if (!jsonObject.isNull("results")) {
                            ArrayList<Brand> list = new ArrayList<>();
                            Brand.formatBrandList(jsonObject.getJSONArray("results"), list, userSession);
                            adapter.addAll(list);
                        } else {
                            alertMessage.setText(R.string.brand_search_no_like);
                            alertMessage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertMessage.setText(R.string.failed_fetch_data);
                        alertMessage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A network failure hides the spinner and shows no message.
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        userSession = null;
    }
}
