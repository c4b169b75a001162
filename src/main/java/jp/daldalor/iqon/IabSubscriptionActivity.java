/*
 * Runs a subscription purchase or restore with no UI of its own, shown over an empty FrameLayout.
 * onCreate loads the billing public key and starts IabHelper setup, and onIabSetupFinished then
 * queries the inventory. onQueryInventoryFinished either registers an owned purchase, ends a
 * restore that found nothing, or launches the purchase flow, whose result comes back through
 * onActivityResult into onIabPurchaseFinished. A purchase is posted to the API server by
 * RegisterPremiumTask off the UI thread, and resultRegister maps the response to RESULT_OK or an
 * alert screen. restoreFlag and attrs, set in onCreate, are read by the later callbacks to pick
 * log paths and messages.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.iab.Base64;
import jp.daldalor.iqon.iab.IabHelper;
import jp.daldalor.iqon.iab.IabResult;
import jp.daldalor.iqon.iab.Inventory;
import jp.daldalor.iqon.iab.Purchase;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

/**
 * 定期購読購入画面に移動するアクティビティ
 */
public class IabSubscriptionActivity extends AppCompatActivity implements IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Both startForResult overloads use this code, so callers match it in their own
     * onActivityResult to receive the RESULT_OK that resultRegister sets.
     */
    public static final int REQUEST_CODE = 777;
    private static final String WHERE = "where";
    private static final String RESTORE = "restore";
    /**
     * Delay in milliseconds that handler.postDelayed waits between a successful registration and
     * finishing.
     */
    private static final int DELAYED_SUCCESS_FINISH = 500;
    private IabHelper iabHelper;
    private UserSession userSession;
    /**
     * When true, a missing purchase ends with a toast instead of opening the purchase screen, and
     * restore-specific log paths and failure message are used.
     */
    private boolean restoreFlag;
    /**
     * Holds only the "where" extra and is sent with every non-error event; error events build
     * their own map with alert_type.
     */
    private HashMap<String, String> attrs;
    /**
     * Shared by all instances; the delayed success Runnable keeps a reference to the activity
     * until it runs.
     */
    private static Handler handler = new Handler();

    /**
     * 購読に必要な情報をintentに追加する
     *
     * @param context コンテキスト
     * @param where   どこから遷移してきたか
     * @param restore 復元かどうか
     * @return インテント
     */
    private static Intent createIntent(@NonNull Context context, @NonNull String where, boolean restore) {
        Intent intent = new Intent(context, IabSubscriptionActivity.class);
        intent.putExtra(WHERE, where);
        intent.putExtra(RESTORE, restore);
        return intent;
    }

    /**
     * 定期購読購入画面スタート（Activityから遷移）
     *
     * @param activity 遷移するActivity
     * @param where    ログ送信用
     * @param restore  復元かどうか。trueの場合、復元のみ実行。
     */
    public static void startForResult(@NonNull Activity activity, @NonNull String where, boolean restore) {
        final Intent intent = createIntent(activity, where, restore);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 定期購読購入画面スタート（Fragmentから遷移）
     *
     * @param fragment 遷移するFragment
     * @param where    ログ送信用
     * @param restore  復元かどうか。trueの場合、復元のみ実行。
     */
    public static void startForResult(@NonNull Fragment fragment, @NonNull String where, boolean restore) {
        // The context only builds the intent; the fragment starts the activity, so the result is
        // delivered to the fragment.
        final Intent intent = createIntent(fragment.getContext(), where, restore);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything the user sees comes from the billing screen, toasts or AlertActivity.
        this.setContentView(new FrameLayout(this.getApplicationContext()));

        userSession = new UserSession(this);
        Intent intent = this.getIntent();
        String where = intent.getStringExtra(WHERE);
        // A missing extra defaults to false, which means the normal purchase flow.
        restoreFlag = intent.getBooleanExtra(RESTORE, false);

        attrs = new HashMap<String, String>();
        attrs.put(WHERE, where);
        if (restoreFlag) {
            Logger.publishEvent("/restore/purchase_premium/", userSession.getUserId(), attrs);
        } else {
            Logger.publishEvent("/tap/purchase_premium/", userSession.getUserId(), attrs);
        }

        // 課金用の公開鍵をリソースから読み込む
        String base64EncodedPublicKey = Base64.encode(Util.readInputStream(getResources().openRawResource(R.raw.iqon_lk)));
        if (base64EncodedPublicKey.equals("")) {
            // 公開鍵取得失敗
            intentToAlertActivity(getString(R.string.iab_alert_type_setup_key_failure), AlertType.SETUP_KEY_FAILURE);
        }

        // Setup is asynchronous, and passing this as the listener makes onIabSetupFinished the
        // next step.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.startSetup(this); // セットアップ開始（結果はコールバックにて）
    }

    /**
     * IAB セットアップ結果時に呼ばれるコールバック
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        // A setup failure finishes without an alert, error event or setResult, so the caller gets
        // RESULT_CANCELED.
        if (result.isFailure()) {
            finish();
        } else {
            // An IllegalStateException from queryInventoryAsync becomes an alert screen instead of
            // a crash.
            try {
                // アイテムリストを更新（＝トランザクション履歴取得＝）
                iabHelper.queryInventoryAsync(this);
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
                intentToAlertActivity(getString(R.string.iab_alert_type_refresh_inventory_failure), AlertType.REFRESH_INVENTORY_FAILURE);
            }
        }
    }

    /**
     * アイテムリスト更新結果時に呼ばれるコールバック
     * <p>
     * 定期購読アイテムの購入状態（トランザクション完了状態）を確認する。
     *
     * @param result    結果
     * @param inventory アイテムリスト
     */
    @Override
    public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
        if (result.isFailure()) {
            intentToAlertActivity(getString(R.string.iab_alert_type_inventory_failure), AlertType.INVENTORY_FAILURE);
        } else {
            // The same product ID literal is checked here, in launchSubscriptionPurchaseFlow and
            // in onIabPurchaseFinished, so changing it means changing all of them.
            boolean owend = inventory.hasPurchase("iqon.premium.production.1");
            if (!owend) {
                // 未購入状態
                if (restoreFlag) {
                    Toast.makeText(this, R.string.iab_restore_message_no_purchase, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // 課金画面へ (復元以外の場合、購入画面に飛ぶ）
                    launchSubscriptionPurchaseFlow();
                }
            } else {
                // 購入済みの場合、購入情報を取得
                Purchase purchase = inventory.getPurchase("iqon.premium.production.1");
                // Registration runs only when both values exist, because both are sent as request
                // parameters.
                if (purchase.getSku() != null && purchase.getToken() != null) {
                    RegisterPremiumTask registerPremiumTask = new RegisterPremiumTask(this, purchase.getSku(), purchase.getToken(), userSession);
                    registerPremiumTask.execute();
                }
            }
        }
    }

    /**
     * 定期購読購入画面に移行する
     * 購入完了後は onIabPurchaseFinished が呼ばれる
     */
    private void launchSubscriptionPurchaseFlow() {
        if (iabHelper.subscriptionsSupported()) {
            // 10001 is the billing screen's request code, which iabHelper.handleActivityResult
            // recognizes; the user ID is passed as the last argument.
            iabHelper.launchSubscriptionPurchaseFlow(this, "iqon.premium.production.1", 10001, this, userSession.getUserId());
        } else {
            intentToAlertActivity(getString(R.string.iab_alert_type_not_supported), AlertType.NOT_SUPPORTED);
        }
    }

    /**
     * 定期購読購入完了時に呼ばれるコールバック
     * 購入画面から戻った際に、購入の状態がコールバック値として渡される。
     */
    @Override
    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        // Only the cancel code logs a cancel event and finishes quietly; every other failure code
        // opens the purchase-failure alert.
        if (result.isFailure()) {
            // 購入失敗の場合（-1005 はユーザーによるキャンセル）
            if (result.getResponse() == -1005) {
                Logger.publishEvent("/cancel/purchase_premium/", userSession.getUserId(), attrs);
                finish();
            } else {
                intentToAlertActivity(getString(R.string.iab_alert_type_purchase_failure), AlertType.PURCHASE_FAILURE);
            }
        } else if (purchase.getSku().equals("iqon.premium.production.1")) {
            // 購入成功＆アイテムIDVerified
            // APIサーバ側に購入情報を送信
            RegisterPremiumTask registerPremiumTask = new RegisterPremiumTask(this, purchase.getSku(), purchase.getToken(), userSession);
            // This uses the same task as the already-owned path, so both new purchases and
            // restores end in resultRegister.
            registerPremiumTask.execute();
        } else {
            // 購入失敗(SkuVerifiedNG)
            intentToAlertActivity(getString(R.string.iab_alert_type_invalid_sku), AlertType.INVALID_SKU);
        }
    }

    /**
     * Each constant's lowercase name is logged as alert_type, for example INVALID_SKU becomes
     * "invalid_sku", so renaming a constant changes the logged values.
     */
    private enum AlertType {
        SETUP_KEY_FAILURE,
        REFRESH_INVENTORY_FAILURE,
        INVENTORY_FAILURE,
        NOT_SUPPORTED,
        PURCHASE_FAILURE,
        INVALID_SKU,
        REGISTER_FAILURE,
        DUPLICATE_TOKEN,
    }

    /**
     * プレミアム会員登録時に利用するタスク
     */
    private static class RegisterPremiumTask extends AsyncTask<Void, Void, ApiRequest> {
        /**
         * A weak reference keeps the background task from holding a closed activity alive;
         * onPostExecute reads it back.
         */
        private WeakReference<IabSubscriptionActivity> reference;
        private String productId;
        private String purchaseToken;
        /**
         * The static task cannot reach the activity's field, and onDestroy nulls that field, so
         * the task keeps its own reference.
         */
        private UserSession userSession;

        public RegisterPremiumTask(IabSubscriptionActivity activity, String productId, String purchaseToken, UserSession userSession) {
            this.reference = new WeakReference<>(activity);
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.userSession = userSession;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            // Any exception during the request or its validation leaves null, which resultRegister
            // treats as a registration failure.
            ApiRequest apiRequest = null;
            try {
                apiRequest = new ApiRequest("www.shop.example");
                apiRequest.setSchema("https");
                apiRequest.setPath("/api/v2/user/" + userSession.getUserId() + "/premium/register/android/");
                apiRequest.setParam("android_purchase_product_id", productId);
                apiRequest.setParam("android_purchase_token", purchaseToken);
                apiRequest.setCookie(userSession.getSessionCookie());
                apiRequest.setUserAgent("IQON from Android Mobile");
                // The POST runs synchronously here on the worker thread.
                apiRequest.executePost();

                // The checker inspects the finished request; if validation throws, the catch below
                // discards the request as null.
                ApiControllerChecker checker = new ApiControllerChecker(apiRequest, userSession);
                checker.setHttpMethod("POST");
                checker.executeValidation();

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                apiRequest = null;
            }
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            // This runs on the UI thread; if the activity has already been collected, get()
            // returns null and the resulting exception is caught, so the result is dropped.
            try {
                // ここで UI スレッドで処理
                reference.get().resultRegister(apiRequest);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * サーバへのプレミアム会員登録レスポンス取得時に呼ばれる
     *
     * @param apiRequest APIのレスポンス
     */
    private void resultRegister(final ApiRequest apiRequest) {
        // 200 is success, 403 is reported as a duplicate token, and anything else, including null,
        // is a registration failure with a restore-specific message when restoreFlag is set.
        if (apiRequest != null && apiRequest.getResponseCode() == 200) {
            if (restoreFlag) {
                Logger.publishEvent("/restored/premium/", userSession.getUserId(), attrs);
            } else {
                Logger.publishEvent("/registered/premium/", userSession.getUserId(), attrs);
            }
            // After the delay, the session cache is cleared, RESULT_OK is set for the REQUEST_CODE
            // caller, and the activity finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userSession.cacheClear();
                    setResult(RESULT_OK);
                    finish();
                }
            }, DELAYED_SUCCESS_FINISH);
        } else if (apiRequest != null && apiRequest.getResponseCode() == 403) {
            intentToAlertActivity(getString(R.string.iab_alert_type_duplicate_token), AlertType.DUPLICATE_TOKEN);
        } else {
            if (restoreFlag) {
                intentToAlertActivity(getString(R.string.iab_alert_type_register_failure_restore), AlertType.REGISTER_FAILURE);
            } else {
                intentToAlertActivity(getString(R.string.iab_alert_type_register_failure), AlertType.REGISTER_FAILURE);
            }
        }
    }

    /**
     * エラーメッセージを出して終了
     *
     * @param alertString エラーメッセージ
     * @param alertType   エラーの種類（ログ送信用）
     */
    private void intentToAlertActivity(final String alertString, final AlertType alertType) {

        // Logging is wrapped so that a failure to log does not stop the alert from opening and
        // this screen from finishing.
        try {
            HashMap<String, String> errorAttrs = new HashMap<String, String>();
            errorAttrs.put("alert_type", alertType.toString().toLowerCase());
            Logger.publishEvent("/error/purchase_premium/", userSession.getUserId(), errorAttrs);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The alert opens as a separate screen and this one finishes without setResult, so the
        // caller receives RESULT_CANCELED.
        Intent intent = AlertActivity.createIntent(this, null, alertString);
        startActivity(intent);
        finish();
    }

    /**
     * 活動結果通知
     *
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        結果データ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 定期購入画面の処理を行う。
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Google定期購読購入画面以外のActivityResultを処理
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * IabHelper を破棄する
     */
    @Override
    protected void onDestroy() {
        // These fields are cleared on destroy, so callbacks that arrive afterwards find them null.
        userSession = null;
        attrs = null;
        // The null check covers the case where onCreate never reached the helper's construction.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so this exit fades, and every exit path goes
        // through finish.
        overridePendingTransition(R.anim.ask_search_fade_in, R.anim.ask_search_fade_out);
    }
}
