/*
 * Shows a modal dialog where the user types a title and creates a new collection through the
 * collection service. Typing switches between an enabled execute button and a disabled twin. The
 * execute click sends one create request at a time. A successful response is broadcast as a
 * CollectionCreateEvent on the shared Rx bus before the dialog closes, while failures show a toast
 * with the server message or a generic error. The keyboard is raised shortly after the dialog is
 * built and hidden again on every dismiss.
 */
package jp.daldalor.iqon.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.CollectionCreateEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionCreateDialogFragment extends DialogFragment {

    /**
     * Argument key for the screen that opened the dialog; onCreateDialog reads it from
     * getArguments() and sends it with the page-view log, so callers must set an arguments bundle
     * before showing the dialog.
     */
    public static final String FROM = "from";

    /**
     * Shared by every instance and used only to delay the keyboard request.
     */
    private static Handler handler = new Handler();

    @BindView(R.id.edit_text)
    AppCompatEditText editText;
    @BindView(R.id.execute_button)
    AppCompatTextView executeButton;
    @BindView(R.id.execute_disabel_button)
    AppCompatTextView executeDisableButton;
    private Unbinder unbinder;
    private UserSession userSession;

    /**
     * Blocks duplicate create requests: it is set before the call is enqueued and cleared in both
     * callbacks, so taps while a request is in flight do nothing.
     */
    private boolean sendRequestFlag = false;

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.collection_create_dialog);
        // The views live in the dialog's decor view rather than a fragment view, so bindings are
        // taken from there; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());
        userSession = new UserSession(getContext());

        String from = getArguments().getString(FROM);

        HashMap<String, String> attr = new HashMap<>();
        attr.put(FROM, from);
        Logger.publishPv("/collection_select_dialog/", userSession.getUserId(), attr);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text cleared back to zero characters shows the disabled button again.
                // Whitespace-only text still counts as non-empty here; onClickExecuteButton trims
                // it later.
                if (s.length() > 0) {
                    executeButton.setVisibility(View.VISIBLE);
                    executeDisableButton.setVisibility(View.GONE);
                } else {
                    executeButton.setVisibility(View.GONE);
                    executeDisableButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 100ミリ秒後にキーボードを出す。
        handler.postDelayed(() -> {
            // フォーカスを設定
            editText.requestFocus();
            Util.showSoftwareKeyboard(getContext(), editText);
        }, 100);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset stop a second destroy from unbinding twice, which the binding
        // class rejects with IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.execute_button)
    public void onClickExecuteButton() {
        Util.hideSoftwareKeyboard(getContext(), editText);

        // The cast relies on the edit text's Editable being a SpannableStringBuilder.
        SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
        // Trimming means a title of only spaces becomes empty and sends nothing, even though the
        // execute button was visible.
        final String title = sb.toString().trim();
        if (title.length() > 0 && !sendRequestFlag) {
            sendRequestFlag = true;
            // A new client is built for each request, using https and the current session key.
            RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
                    .schema("https")
                    .sessionKey(userSession.getSessionKey()).build();
            CollectionService collectionService = apiClient.createService(CollectionService.class);
            Call<JSONObject> call = collectionService.create(title);
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // Cleared first so a later tap can retry after any outcome, even when the
                    // dialog is no longer attached.
                    sendRequestFlag = false;
                    if (!response.isSuccessful()) {
                        // A dialog closed while the request was out has no context to show a
                        // message in.
                        if (!isAdded()) return;
                        try {
                            // The error body is expected to be JSON with a "message" key. If the
                            // key is missing, the generic create error is shown instead.
                            JSONObject errorJson = apiClient.parseError(response);
                            Toast.makeText(getContext(), errorJson.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), R.string.collection_new_create_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CollectionCreateEvent collectionCreateEvent = new CollectionCreateEvent();
                        collectionCreateEvent.setSuccess(true);

                        // The event is sent even if the dialog has already closed, so listeners
                        // such as the collection list still reload; only the dismiss needs an
                        // attached fragment.
                        RxBusProvider.getInstance().send(collectionCreateEvent);
                        if (isAdded()) dismiss();
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    sendRequestFlag = false;
                    if (isAdded()) Toast.makeText(getContext(), R.string.collection_new_create_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick(R.id.cancel_button)
    public void onClickCancelButton() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss path, both cancel and a successful create, so the keyboard never
        // outlives the dialog.
        Util.hideSoftwareKeyboard(getContext(), editText);
        super.dismiss();
    }
}
