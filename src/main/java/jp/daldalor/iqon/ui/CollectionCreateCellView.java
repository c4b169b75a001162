/*
 * Shows a tappable row that opens a form for naming a new collection, and sends the create
 * request. Premium users get the form at once; for other users the server's collection total is
 * fetched first, and at five or more an upgrade popup event is posted instead. build() must run
 * before taps, since it sets isPremium and installs the watcher that swaps the enabled and
 * disabled create buttons. A successful create logs an event and posts RefreshCollectionListEvent;
 * failures show a toast.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.CollectionSelectIabPopupEvent;
import jp.daldalor.iqon.events.RefreshCollectionListEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionCreateCellView extends FrameLayout {

    @BindView(R.id.clickable_layout)
    FrameLayout clickableLayout;
    @BindView(R.id.form_layout)
    RelativeLayout formLayout;
    @BindView(R.id.edit_text)
    AppCompatEditText editText;
    @BindView(R.id.collection_create_button)
    AppCompatTextView collectionCreateButton;
    @BindView(R.id.collection_create_disable_button)
    AppCompatTextView collectionCreateDisableButton;

    /**
     * True while a create request is pending; further create taps send nothing.
     */
    private boolean sendRequestFlag = false;
    private boolean isPremium;
    private String from;
    /**
     * Kept so the next build() can remove it; otherwise each build would stack another listener on
     * the field.
     */
    private TextWatcher textWatcher;

    public CollectionCreateCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionCreateCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void build(boolean isPremium) {
        this.isPremium = isPremium;
        // When the form is already open, for example on a rebuild, focus goes back to the text
        // field.
        if (formLayout.getVisibility() == VISIBLE && !editText.isFocused()) {
            editText.requestFocus();
        }
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the raw length, so whitespace-only text enables the create button. The tap
                // then trims it to empty and sends nothing. The buttons keep their visibility
                // until the text first changes.
                if (s.length() > 0) {
                    collectionCreateButton.setVisibility(VISIBLE);
                    collectionCreateDisableButton.setVisibility(GONE);
                } else {
                    collectionCreateButton.setVisibility(GONE);
                    collectionCreateDisableButton.setVisibility(VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        editText.addTextChangedListener(textWatcher);
    }

    @OnClick(R.id.clickable_layout)
    public void onClickClickableLayout() {
        // isPremium stays false if build() was never called, so the count check path is taken.
        if (isPremium) {
            showEditText();
        } else  {
            UserSession userSession = new UserSession(getContext());
            // This client is built with Gson and without a session key or schema, unlike the one
            // used to create.
            UserService service = new RetrofitApiClient.Builder()
                    .withGson()
                    .build()
                    .createService(UserService.class);
            service.listCollections(userSession.getUserId(), 1, null)
                    .enqueue(new Callback<CollectionResponse>() {
                        @Override
                        public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
                            if (response.isSuccessful()) {
                                CollectionResponse body = response.body();
                                // Only info.total is used. Example: total 4 opens the form, while
                                // total 5 posts the popup event. A non-successful response does
                                // nothing.
                                if (body.info.total >= 5) {
                                    RxBusProvider.getInstance()
                                            .send(new CollectionSelectIabPopupEvent());
                                } else {
                                    showEditText();
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<CollectionResponse> call, Throwable t) {}
                    });
        }
    }

    /**
     * Hides the trigger row, shows the form, and focuses the field with the keyboard up.
     */
    private void showEditText() {
        clickableLayout.setVisibility(GONE);
        formLayout.setVisibility(VISIBLE);
        editText.requestFocus();
        Util.showSoftwareKeyboard(getContext(), editText);
    }

    @OnClick(R.id.collection_create_button)
    public void onClickCollectionCreateButton() {
        // The keyboard is hidden on every tap, even when no request follows.
        Util.hideSoftwareKeyboard(getContext(), editText);
        SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
        String title = sb.toString().trim();
        // Example: "  Summer  " sends "Summer", and "   " sends nothing.
        if (title.length() > 0 && sendRequestFlag == false) {
            sendRequestFlag = true;
            // A fresh client is built per create, with the session key current at the time of the
            // tap.
            UserSession userSession = new UserSession(getContext());
            RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
                    .schema("https")
                    .sessionKey(userSession.getSessionKey())
                    .build();
            CollectionService service = apiClient.createService(CollectionService.class);
            service.create(title).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // Cleared first so another create can be tried whatever the outcome.
                    sendRequestFlag = false;
                    if (!response.isSuccessful()) {
                        try {
                            // Falls back to the generic error toast when the error body has no
                            // "message".
                            JSONObject errorBody = apiClient.parseError(response);
                            Toast.makeText(getContext(),
                                    errorBody.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(),
                                    R.string.collection_new_create_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("from", from);
                        Logger.publishEvent("/tap/collection_select_dialog/collection_create/",
                                userSession.getUserId(), map);
                        // Listeners of this event reload the list. The text field is not cleared
                        // here.
                        RxBusProvider.getInstance().send(new RefreshCollectionListEvent());
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    sendRequestFlag = false;
                    Toast.makeText(getContext(),
                            R.string.collection_new_create_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
