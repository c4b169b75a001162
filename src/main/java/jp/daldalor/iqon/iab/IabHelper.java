package jp.daldalor.iqon.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PlayBilling;

import org.json.JSONException;

/**
 * In-app billing helper: sets up the connection to the billing service, reads the user's
 * subscriptions and runs the subscription purchase flow. Setup and the inventory answer on the main
 * thread after the call returns; the purchase flow answers when the buy screen's result is handed
 * to {@link #handleActivityResult}. Nothing answers once the helper is disposed.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * セットアップ完了時のリスナー
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * アイテムリスト取得完了時のリスナー
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * 購入完了時のリスナー
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    private boolean subscriptionsSupported;
    private boolean disposed;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param context         コンテキスト
     * @param base64PublicKey the app's public key for billing (the caller alerts when it is empty);
     *                        purchases are taken as the billing service reports them
     */
    public IabHelper(final Context context, final String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Connects the billing service; the result is a failure when it can't sell items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        this.service = PlayBilling.connect();
        final String packageName = this.context.getPackageName();
        final int response = this.service.isBillingSupported(packageName, ITEM_TYPE_INAPP);
        this.subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK
                && this.service.isBillingSupported(packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            this.service = null;
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return this.subscriptionsSupported;
    }

    /**
     * Reads the subscriptions the user owns.
     *
     * @throws IllegalStateException when setup has not succeeded
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        this.checkSetupDone();
        final Inventory inventory = new Inventory();
        int response = BILLING_RESPONSE_RESULT_OK;
        try {
            for (final String purchaseData : this.service.getPurchases(this.context.getPackageName(), ITEM_TYPE_SUBS)) {
                inventory.addPurchase(new Purchase(purchaseData));
            }
        } catch (JSONException e) {
            response = IABHELPER_BAD_RESPONSE;
        }
        final IabResult result = new IabResult(response);
        this.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Opens the buy screen of the subscription for result. The listener hears the purchase once
     * the activity hands that result to {@link #handleActivityResult}, or at once when the service
     * refuses the request.
     *
     * @param extraData developer payload, kept with the purchase by the service
     */
    public void launchSubscriptionPurchaseFlow(final Activity act, final String sku, final int requestCode,
                                               final OnIabPurchaseFinishedListener listener, final String extraData) {
        this.checkSetupDone();
        final Bundle buy = this.service.getBuyIntent(this.context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
        final int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response), null);
            return;
        }
        this.purchaseRequestCode = requestCode;
        this.purchaseListener = listener;
        act.startActivityForResult((Intent) buy.getParcelable(InAppBillingService.BUY_INTENT), requestCode);
    }

    /**
     * Hands the buy screen's result to the purchase flow's listener.
     *
     * @return false when the result is not the purchase flow's
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final OnIabPurchaseFinishedListener listener = this.purchaseListener;
        if (requestCode != this.purchaseRequestCode || listener == null) {
            return false;
        }
        this.purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
            return true;
        }
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response), purchase);
        return true;
    }

    /**
     * Disconnects the service; no listener hears from this helper afterwards.
     */
    public void dispose() {
        this.disposed = true;
        this.service = null;
        this.purchaseListener = null;
    }

    private void checkSetupDone() {
        if (this.service == null) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private void post(final Runnable callback) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!IabHelper.this.disposed) {
                    callback.run();
                }
            }
        });
    }
}
