/*
 * Lets the user rename a collection, change its cover image or delete it, and reports the outcome
 * to the screen that opened it. Callers start it through startForResult with a collection id.
 * onCreate binds views, logs a page view, builds an HTTPS API client carrying the session key and
 * hands it to a CollectionEditPresenter, which is initialised and subscribed before the title
 * listener is attached. Data flows one way: title keystrokes and activity results are pushed into
 * the presenter, and the presenter calls back through the View methods to show loading, fill the
 * form, or finish with a result. The presenter is unsubscribed in onDestroy.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.CollectionEditEnum;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionDetailData;
import jp.daldalor.iqon.presenter.CollectionEditPresenter;

public class CollectionEditActivity extends AppCompatActivity implements CollectionEditPresenter.View {
    /**
     * Private, so callers can pass the id only through startForResult. The two public keys name
     * the extras of the result Intent set in onUpdateCollectionDetail and onDeleteCollection.
     */
    private static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_EDIT_TYPE = "collection_edit_type";
    public static final String COLLECTION_EDIT_TITLE = "collection_edit_title";
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.edit_collection_layout) LinearLayout editCollectionLayout;
    @BindView(R.id.edit_collection_edit_text) AppCompatEditText textInputEditText;
    @BindView(R.id.collection_cover_image) AppCompatImageView collectionCoverImage;
    @BindView(R.id.loading_mask) RelativeLayout loadingMask;
    @BindView(R.id.loading) RelativeLayout loading;

    private CollectionEditPresenter presenter;
    private String collectionId;
    private UserSession userSession;

    /**
     * Uses the fixed request code 1, so the calling activity sees this screen's result under that
     * code in its onActivityResult.
     */
    public static void startForResult(@NonNull Activity activity, @NonNull String collectionId) {
        Intent intent = new Intent(activity, CollectionEditActivity.class);
        intent.putExtra(COLLECTION_ID, collectionId);
        activity.startActivityForResult(intent, 1);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection_edit_layout);

        ButterKnife.bind(this);

        // A missing extra gives null here, and that null goes unchanged to the page-view log and
        // to presenter.init.
        collectionId = getIntent().getStringExtra(COLLECTION_ID);

        userSession = new UserSession(this);
        HashMap<String, String> attr = new HashMap<>();
        attr.put("collection_id", collectionId);
        Logger.publishPv("/collection_edit/", userSession.getUserId(), attr);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.collection_edit_title);
            actionBar.setHomeAsUpIndicator(R.drawable.search_clear_icon);
        }

        // Built with the https scheme and the user's session key; the presenter makes its calls
        // through this client.
        RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
                .schema("https")
                .sessionKey(userSession.getSessionKey())
                .build();
        presenter = new CollectionEditPresenter(this, apiClient);
        presenter.init(collectionId, userSession.getUserId());
        presenter.subscribe();

        // Attached after presenter.init, so the title later set by initEditCollectionDetail
        // already reaches an initialised presenter. Every change passes the whole current text to
        // updateTitle, not just the edited span.
        textInputEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.updateTitle(s.toString());
            }
        });
    }

    @Override protected void onDestroy() {
        // Paired with the subscribe call in onCreate, and run before the activity's own teardown.
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the save action handled by case 1 in onOptionsItemSelected.
        // SHOW_AS_ACTION_ALWAYS keeps it as a toolbar icon rather than an overflow entry.
        menu
                .add(Menu.NONE, 1, 0, getString(R.string.collection_edit_menu_complete_title))
                .setIcon(R.drawable.ic_action_bar_conditions_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Saving calls the API only when the presenter reports a change. With nothing
                // changed the screen just closes without setResult, so the caller receives the
                // default RESULT_CANCELED.
                if (presenter.isChangeCollectionData()) {
                    Logger.publishEvent("/tap/collection_edit_update/", userSession.getUserId());
                    presenter.updateCollection();
                } else {
                    finish();
                }

                break;
            // The up arrow, drawn with a clear icon, goes through onBackPressed, so it shows the
            // same unsaved-changes prompt as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // Returns true for every item, including ids it does not handle.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of activities started from here, such as the screen opened by
        // onClickEditCollectionCoverImage, are handed to the presenter to interpret.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back asks for confirmation. The positive button finishes without
        // saving, and the negative button only dismisses the dialog, leaving the user on the form.
        if (presenter.isChangeCollectionData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.collection_edit_finish_not_saved_title);
            builder.setMessage(R.string.collection_edit_finish_not_saved_message);
            builder.setPositiveButton(R.string.collection_edit_finish,
                    (DialogInterface dialog, int which) -> {
                        finish();
                    });

            builder.setNegativeButton(R.string.cancel,
                    (DialogInterface dialog, int which) -> {

                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Its result comes back to this activity through onActivityResult.
     */
    @OnClick(R.id.edit_collection_cover_image) public void onClickEditCollectionCoverImage() {
        CollectionSelectCoverImageActivity.startForResult(this, collectionId);
    }

    /**
     * Deletion needs confirmation. Only the positive button logs the tap event and asks the
     * presenter to delete; cancel does nothing.
     */
    @OnClick(R.id.collection_delete_button) public void onClickCollectionDeleteButton() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.collection_edit_delete_dialog_title);
        builder.setMessage(R.string.collection_edit_delete_dialog_message);
        builder.setPositiveButton(R.string.delete,
                (DialogInterface dialog, int which) -> {
                    Logger.publishEvent("/tap/collection_edit_delete/",
                            userSession.getUserId());
                    presenter.deleteCollection();
                });

        builder.setNegativeButton(R.string.cancel,
                (DialogInterface dialog, int which) -> {

                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void showLoading() {
        // Only a GONE indicator is shown, so a view left INVISIBLE stays unchanged. hideLoading
        // mirrors this and acts only from VISIBLE.
        if (loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        // Reveals the edit form only when it is GONE, so repeated calls change nothing.
        if (editCollectionLayout.getVisibility() == View.GONE) {
            editCollectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingMask() {
        // The mask is made visible before the fade-in starts, so the animation runs on a shown
        // view.
        loadingMask.setVisibility(View.VISIBLE);
        Util.startAnimation(getApplicationContext(), loadingMask,
                R.anim.common_short_fade_in);
    }

    @Override
    public void hideLoadingMask() {
        loadingMask.setVisibility(View.GONE);
        Util.startAnimation(getApplicationContext(), loadingMask,
                R.anim.common_short_fade_out);
    }

    @Override
    public void initEditCollectionDetail(CollectionDetailData collectionDetailData) {
        // Focus goes to the title first, then the text is set, then the cursor moves to the end.
        // setText also fires the TextWatcher, so the presenter receives the loaded title through
        // updateTitle.
        textInputEditText.requestFocus();
        textInputEditText.setText(collectionDetailData.title);
        textInputEditText.setSelection(textInputEditText.length());
        // The branch tests coverContentId, not the URL. With coverContentId null the thumbnail is
        // cleared even if a URL is present. With it set, the URL is used, and a null URL still
        // clears the thumbnail.
        if (collectionDetailData.coverContentId != null) {
            updateCoverImageThumbnail(collectionDetailData.coverImageUrl);
        } else {
            updateCoverImageThumbnail(null);
        }
    }

    @Override
    public void onErrorLoadEditCollectionDetail() {
        // Shows an alert screen with a generic message and closes this one, so the user is not
        // left on an empty form.
        startActivity(
                AlertActivity.createIntent(
                        this,
                        getString(R.string.alert_title_page_not_showing),
                        getString(R.string.unknown_message)
                )
        );
        finish();
    }

    @Override
    public void onUpdateCollectionDetail(CollectionDetailData collectionDetailData) {
        Intent data = new Intent();

        // The enum goes in as a Serializable extra. The caller reads COLLECTION_EDIT_TYPE to tell
        // an update from a delete, and an update also carries the saved title.
        data.putExtra(COLLECTION_EDIT_TYPE, CollectionEditEnum.UPDATE);
        data.putExtra(COLLECTION_EDIT_TITLE, collectionDetailData.title);

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * The overload with a message shows the text supplied by the presenter; the overload without
     * one falls back to a fixed string resource. The delete error overloads below follow the same
     * split.
     */
    @Override
    public void onErrorUpdateCollectionDetail(String errorMessage) {
        showSnackbar(errorMessage);
    }

    @Override
    public void onErrorUpdateCollectionDetail() {
        showSnackbar(getString(R.string.collection_edit_complete_error));
    }

    @Override
    public void onDeleteCollection() {
        Intent data = new Intent();

        // A delete result carries only the type, with no title.
        data.putExtra(COLLECTION_EDIT_TYPE, CollectionEditEnum.DELETE);

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    @Override
    public void onErrorDeleteCollection(String errorMessage) {
        showSnackbar(errorMessage);
    }

    @Override
    public void onErrorDeleteCollection() {
        showSnackbar(getString(R.string.collection_edit_delete_error));
    }

    @Override
    public void onUpdateCoverImage(String coverImageUrl) {
        updateCoverImageThumbnail(coverImageUrl);
    }

    /**
     * A null URL clears the image and restores the default background colour. A non-null URL sets
     * a white background behind the image loaded by ImageViewUpdater.
     */
    private void updateCoverImageThumbnail(@Nullable String coverImageUrl) {
        if (coverImageUrl != null) {
            collectionCoverImage.setBackgroundResource(android.R.color.white);
            ImageViewUpdater.updateImageView(
                    getApplicationContext(),
                    collectionCoverImage,
                    coverImageUrl
            );
        } else {
            collectionCoverImage.setImageBitmap(null);
            collectionCoverImage.setBackgroundResource(R.color.common_background_color);
        }
    }

    /**
     * The snackbar attaches to the window's content view, so it does not depend on any bound view.
     */
    private void showSnackbar(@NonNull String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

}
