/*
 * Runs on the main thread after a click and acts on the ad's redirect type: browser redirects
 * start the prepared view intent, BEACON and app redirects send a REDIRECT beacon, and webview
 * redirects do nothing here. An app redirect parses the ad's app URL as an intent URI, restricts
 * it, and falls back to the browser intent when there is no app URL or launching fails. After any
 * of these paths the listener, when present, is told about the click.
 */
package com.elvovia.oemad;

import android.content.Intent;
import android.os.Build;

//UIスレッドで動く
final class RedirectRunnable implements Runnable {
    final RedirectClickRunnable parent;
    final Intent intent;
    final String url;

    RedirectRunnable(RedirectClickRunnable parent, Intent intent, String url) {
        this.parent = parent;
        this.intent = intent;
        this.url = url;
    }
    @Override
    public final void run() {
        // A redirect type matching none of the branches skips all redirect work, but the click is
        // still reported below.
        Ad.SdkRedirectType redirectType = parent.sizedAd.ad.sdkRedirectType;
        if (redirectType == Ad.SdkRedirectType.REDIRECT_IN_BROWSER) {
            parent.controller.context.startActivity(intent);
        } else if (redirectType == Ad.SdkRedirectType.REDIRECT_IN_WEBVIEW) {
            // WebViewでのリダイレクトは何もしない
        } else if (redirectType == Ad.SdkRedirectType.BEACON) {
            parent.controller.beaconReporter.onAdReady(
                    parent.controller,
                    parent.position,
                    AdEventType.REDIRECT,
                    parent.controller.getDisplayMode(),
                    null
            );
        } else if (redirectType == Ad.SdkRedirectType.REDIRECT_TO_APP) {
            // appUrlがない場合はブラウザでのリダイレクトにフォールバックする
            String appUrl = parent.sizedAd.ad.appUrl;
            if (appUrl == null) {
                parent.controller.context.startActivity(intent);
            } else {
                // アプリのクリックビーコンを送信
                parent.controller.beaconReporter.onAdReady(
                        parent.controller,
                        parent.position,
                        AdEventType.REDIRECT,
                        parent.controller.getDisplayMode(),
                        null
                );
                try {
                    // Parsing with URI_INTENT_SCHEME accepts "intent:" URIs; a malformed one
                    // throws and is handled by the browser fallback.
                    Intent appIntent = Intent.parseUri(appUrl, Intent.URI_INTENT_SCHEME);
                    // The intent is limited to browsable activities, with explicit component and
                    // selector cleared and URI grant flags stripped, so the ad URL alone cannot
                    // aim it at a specific component or pass read and write access.
                    appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    appIntent.setComponent(null);
                    // setSelector only exists from API level 15.
                    if (Build.VERSION.SDK_INT >= 15) {
                        appIntent.setSelector(null);
                    }
                    appIntent.setFlags(appIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    parent.controller.context.startActivity(appIntent);
                } catch (Throwable e) {
                    // 遷移に失敗した場合は、ブラウザでのリダイレクトにフォールバック
                    new StringBuilder("failed to open appUrl: ").append(appUrl).append(", fallback to redirect in browser...");
                    parent.controller.context.startActivity(intent);
                }
            }
        }
        if (parent.listener != null && parent.notifyClick) {
                parent.listener.onOemFiveAdClick(parent.controller.adInterface);
        }
    }
}
