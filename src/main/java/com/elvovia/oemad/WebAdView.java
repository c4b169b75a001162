/*
 * Shows an HTML creative in a WebView as an ad container, with close, replay and sound buttons
 * laid over it. build() creates the WebView and loads the generated page through loadAd. That
 * page's WebViewClient turns taps on reserved links into WebAdViewCallback calls, which forward to
 * the controller with the session's current position. show() sizes and attaches the WebView and
 * buttons, and remove() detaches them. The callback's onChoice also clears topLeftView, which
 * show() sets, and build() must run before show() does anything.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elvovia.oemad.Ad.NonSharedResource;
import com.elvovia.oemad.Ad.SharedResource;
import com.elvovia.oemad.Ad.Config.ControlButtonConfig;
import com.elvovia.oemad.Ad.Config.CornerPosition;
import com.elvovia.oemad.Ad.Config.HtmlPrompt;
import com.elvovia.oemad.Ad.Config.ShowButtonType;

class WebAdView implements AdContainer {
    private static String TAG = WebAdView.class.getName();

    private final OemAdView adSession;
    private final Context context;
    private final FrameLayout rootLayout;
    private final FrameLayout adContainer;
    /**
     * Receives the click, close, questionnaire answer, replay and error events raised from the
     * page.
     */
    private final OemFiveAdController listener;
    private final SizedAd adConfig;
    private final HtmlPrompt creative;

    @Nullable
    private WebView webView;

    /**
     * Created in show(); onChoice drops topLeftView once an answer arrives.
     */
    @Nullable
    private View topRightView, topLeftView;
    @Nullable
    private FrameLayout bottomRightView;

    /**
     * Raised by loadAd's WebViewClient when the page navigates to one of the reserved links that
     * buildHtml substitutes into the creative.
     */
    interface WebAdViewCallback {
        void onClick();
        void onClose();
        void onChoice(int no);
        void onReplay();
        void onError(Throwable t);
    }

    WebAdView(Context context, SizedAd adConfig, OemAdView adSession, FrameLayout rootLayout, FrameLayout adContainer, OemFiveAdController listener, HtmlPrompt creative) {
        this.context = context;
        this.adConfig = adConfig;
        this.adSession = adSession;
        this.rootLayout = rootLayout;
        this.adContainer = adContainer;
        this.listener = listener;
        this.creative = creative;
    }
    
    @Override
    public final void build() {
        // Each call builds a fresh WebView. loadAd leaves it GONE until show() shows it.
        webView = new WebView(context);
        WebAdView.loadAd(webView, creative, adConfig.ad.postviewImage, new WebAdViewCallback() {
            public final void onClick() {
                listener.onClick(adSession.getCurrentPosition());
            }

            public final void onClose() {
                listener.onClose(adSession.getCurrentPosition());
            }

            public final void onChoice(int no) {
                // Takes the replay button off the screen and forgets it before reporting the
                // answer, so remove() no longer holds a reference to it.
                ViewUtils.removeFromParent(topLeftView);
                topLeftView = null;
                listener.onQuestionnaireAnswer(adSession.getCurrentPosition(), no);
            }

            public final void onReplay() {
                listener.replay(adSession.getCurrentPosition());
            }

            public final void onError(Throwable t) {
                // Passes the throwable's full stack trace as the error detail.
                listener.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, Log.getStackTraceString(t));
            }
        });
    }

    @Override
    public final void show() {
        // webView is set only by build(), so this does nothing until build() has run.
        if (webView != null) {
            // Scales the creative by the ratio of the displayed movie size to the ad's native
            // movie size. For example, width 320 with a displayed width of 720 and a native width
            // of 1280 gives 320*720/1280 = 180. Multiplying first keeps precision, integer
            // division truncates, and a native size of 0 throws ArithmeticException.
            int w = creative.width * adConfig.movieSize.width / adConfig.ad.movieSize.width;
            int h = creative.height * adConfig.movieSize.height / adConfig.ad.movieSize.height;

            FrameLayout.LayoutParams movieLp = new FrameLayout.LayoutParams(w, h);
            movieLp.gravity = Gravity.CENTER;

            webView.setVisibility(View.VISIBLE);

            ControlButtonConfig buttonConfig = adConfig.getSpecForFormat();
            // Buttons go inside the WebView only for a portrait interstitial whose movie is
            // portrait; otherwise they sit in adContainer, measured against the whole ad unit.
            boolean hasInterstitialPosition = adConfig.adFormat == OemFiveAdFormat.INTERSTITIAL_PORTRAIT && adConfig.ad.movieSize.isPortrait();

            // All three buttons are created on every show(), even those that are not added below.
            topRightView = ViewUtils.createCloseButton(context, adSession, listener);
            topLeftView = ViewUtils.createReplayButton(context, adSession, listener);
            bottomRightView = ViewUtils.createSoundButton(context, listener);

            // Interstitials always get a close button; other formats get one only when the config
            // shows it all the time or after view-through.
            boolean showTopRight = adConfig.adFormat == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE
                    || adConfig.adFormat == OemFiveAdFormat.INTERSTITIAL_PORTRAIT;
            showTopRight |= buttonConfig != null && (buttonConfig.showCloseButtonType == ShowButtonType.ALL_TIME || buttonConfig.showCloseButtonType == ShowButtonType.AFTER_VIEW_THROUGH);
            // The replay and sound buttons need a config, so buttonConfig is non-null whenever
            // these flags are true, and the ratio reads in their blocks cannot hit a null config.
            boolean showTopLeft = buttonConfig != null && (buttonConfig.showReplayButtonType == ShowButtonType.ALL_TIME || buttonConfig.showReplayButtonType == ShowButtonType.AFTER_VIEW_THROUGH);
            boolean showBottomRight = buttonConfig != null && (buttonConfig.showSoundButtonType == ShowButtonType.ALL_TIME || buttonConfig.showSoundButtonType == ShowButtonType.AFTER_VIEW_THROUGH);

            if (showTopRight) {
                // Without a config, the close button is 24/256 of the unit width, which is 90
                // pixels for a unit 960 wide.
                final double defaultCloseButtonRatio = (double) 24 / 256;
                final double ratio = buttonConfig != null ? buttonConfig.closeButtonRatio : defaultCloseButtonRatio;
                final int closeButtonSize = (int) (adConfig.adUnitSize.width * ratio);
                if (hasInterstitialPosition) {
                    webView.addView(topRightView, ViewUtils.createLayoutParams(CornerPosition.TOP_RIGHT, closeButtonSize, 0, w, h));
                } else {
                    adContainer.addView(topRightView, ViewUtils.createLayoutParams(CornerPosition.TOP_RIGHT, closeButtonSize, 0, adConfig.adUnitSize.width, adConfig.adUnitSize.height));
                }
            }
            if (showTopLeft) {
                final int replayButtonSize = (int) (adConfig.adUnitSize.width * buttonConfig.replayButtonRatio);
                if (hasInterstitialPosition) {
                    webView.addView(topLeftView, ViewUtils.createLayoutParams(CornerPosition.TOP_LEFT, replayButtonSize, 0, w, h));
                } else {
                    adContainer.addView(topLeftView, ViewUtils.createLayoutParams(CornerPosition.TOP_LEFT, replayButtonSize, 0, adConfig.adUnitSize.width, adConfig.adUnitSize.height));
                }
            }
            if (showBottomRight) {
                final int soundButtonSize = (int) (adConfig.adUnitSize.width * buttonConfig.soundButtonRatio);
                if (hasInterstitialPosition) {
                    webView.addView(bottomRightView, ViewUtils.createLayoutParams(CornerPosition.BOTTOM_RIGHT, soundButtonSize, 0, w, h));
                } else {
                    // The sound button is bounded by the movie area, its offset plus the displayed
                    // movie size, rather than by the whole unit.
                    adContainer.addView(bottomRightView, ViewUtils.createLayoutParams(CornerPosition.BOTTOM_RIGHT, soundButtonSize, 0, adConfig.movieUnitArea.x + adConfig.movieSize.width, adConfig.movieUnitArea.y + adConfig.movieSize.height));
                }
            }

            // Attached last, centred in rootLayout at the scaled size, then faded in.
            rootLayout.addView(webView, movieLp);
            final Animation fadeIn = ViewUtils.createFadeInAnimation();
            webView.startAnimation(fadeIn);
        }
    }

    @Override
    public final void remove() {
        // Undoes what show() attached.
        ViewUtils.removeFromParent(webView);
        ViewUtils.removeFromParent(topRightView);
        ViewUtils.removeFromParent(topLeftView);
        ViewUtils.removeFromParent(bottomRightView);
    }

    @Override
    public final FrameLayout getContainerView() {
        // Null until show() has run with a WebView present.
        return bottomRightView;
    }

    /**
     * Wraps the creative in a page whose viewport width equals the creative width, so
     * wide-viewport overview mode fits it to the view. Zoom is off, and long presses are consumed
     * so the default long-press handling never runs.
     */
    static void loadAd(final WebView webView, HtmlPrompt creative, @Nullable NonSharedResource backgroundImage, final WebAdViewCallback callback) {
        final StringBuffer sb = new StringBuffer();
        sb.append("<html><head>");
        sb.append("<meta charset='utf-8' />");
        sb.append(String.format("<meta name='viewport' content='width=%dpx' />", creative.width));
        sb.append("</head><body style='margin:0;padding:0'>");
        sb.append(buildHtml(creative, backgroundImage));
        sb.append("</body></html>");

        String html = sb.toString();
        
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false);
        webView.setBackgroundColor(Color.WHITE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVisibility(View.GONE);
        // Software layering is set only on API 11 or later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View v) {
                return true;
            }
        });
        // Intercepts the reserved links: exact matches for click, close and replay, and a prefix
        // match for choice. Returning true stops the WebView from navigating; any other URL
        // returns false and loads normally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("http://adsdk.example/click")) {
                    callback.onClick();
                    return true;
                }
                if (url.equals("http://adsdk.example/close")) {
                    callback.onClose();
                    return true;
                }
                if (url.equals("http://adsdk.example/replay")) {
                    callback.onReplay();
                    return true;
                }
                if (url.startsWith("http://adsdk.example/choice")) {
                    // The choice number follows the prefix, so a link ending in choice3 gives 3.
                    // If parsing fails, onError is reported and onChoice still runs with -1.
                    int no = -1;
                    try {
                        no = Integer.parseInt(url.replace("http://adsdk.example/choice", ""));
                    } catch (Throwable t) {
                        callback.onError(t);
                    }
                    callback.onChoice(no);
                    return true;
                }
                return false;
            }
        });
        // Loads from a string with an empty base URL; the file URLs inserted by buildHtml point at
        // local copies of the image and shared resources.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    private static String buildHtml(HtmlPrompt creative, @Nullable NonSharedResource backgroundImage) {
        String url = creative.html;

        // The {{image}} placeholder is left as is when there is no background image or it has no
        // local path.
        if (backgroundImage != null && backgroundImage.localPath != null) {
            url = url.replace("{{image}}", "file://" + backgroundImage.localPath);
        }

        // Maps the install, back and replay placeholders to the reserved links. Each
        // {{choiceN-url}} becomes the choice link with N appended, so {{choice2-url}} ends in 2,
        // which shouldOverrideUrlLoading parses back.
        url = url.replace("{{install-url}}", "http://adsdk.example/click")
                 .replace("{{back-url}}", "http://adsdk.example/close")
                 .replace("{{replay-url}}", "http://adsdk.example/replay")
                 .replaceAll("\\{\\{choice([0-9]+)-url\\}\\}", "http://adsdk.example/choice$1");

        if (creative.sharedResources != null) {
            // Each {{resource:id}} placeholder is replaced by a file URL to that shared resource's
            // local path; placeholders with no matching resource stay in the page.
            for (SharedResource sr : creative.sharedResources) {
                final String key = "{{resource:" + sr.resourceId + "}}";
                url = url.replace(key, "file://" + sr.localPath);
            }
        }

        return url;
    }
}
