/*
 * Controls one ad instance from loading through playback to closing, keeping its state in a
 * lock-guarded field: load moves NOT_LOADED to LOADING, onAdLoaded to LOADED, onClose to CLOSED,
 * and onError to ERROR from any state. attachAdView needs the SizedAd stored by onAdLoaded; it
 * places the OemAdView in the container, routes the view's callbacks back into onUpdate, onClick,
 * onViewThrough, onClose and onQuestionnaireAnswer, and adds the corner buttons. Those callbacks
 * send beacons through beaconReporter, fire extra tracking URLs collected from the ad, and post
 * listener callbacks to the main thread. Clicks are passed to RedirectClickRunnable on a new
 * thread.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class OemFiveAdController {

    // ADデータ
    final String adId;

    // AD情報の格納
    final AdCache adCache;

    // イベント通知
    final RequestUrlBuilder urlBuilder;
    final AdEventListener beaconReporter;

    // Context
    final Context context;

    // パラメータチェック時のエラーコードの書き換え用
    private final AtomicReference<OemFiveAdListener.ErrorCode> errorCodeOverride;

    // クリック時のIntentを保持して後から処理するかどうか
    final boolean webViewEnabled;

    // AD View
    final AtomicReference<OemAdView> adView = new AtomicReference<>(null);
    // AD描画領域
    private final FrameLayout container;
    // サイズ情報
    final AtomicReference<SizedAd> sizedAd = new AtomicReference<>(null);
    // メインスレッド用Handler
    final Handler mainHandler;
    // リスナー通知時に渡すインターフェース
    final OemFiveAdInterface adInterface;

    // AD状態
    OemFiveAdState state;
    /**
     * Guards state and the three corner button fields; setSoundEnabled also holds it while it
     * rewrites the cached sound settings.
     */
    final Object lock = new Object();

    // Listener
    final AtomicReference<OemFiveAdListener> listener = new AtomicReference<>(null);
    // サウンド設定
    final AtomicBoolean soundEnabled = new AtomicBoolean(true);
    // イベント送信済みフラグ
    private final boolean[] progressSent = new boolean[4];
    /**
     * Once set, later view-throughs, including those after a replay, skip the VIEW_THROUGH beacon
     * and the VT_100 trackers.
     */
    private boolean viewThroughSent = false;
    /**
     * Set by buildBeaconParams when it adds the "pp" payload; after that it returns an empty map,
     * so the payload is sent at most once, whether by view-through, click or a timed check.
     */
    private boolean ppSent = false;
    // View配置
    @Nullable
    private View topLeftButton = null;
    @Nullable
    private View topRightButton = null;
    @Nullable
    private FrameLayout bottomRightButton = null;
    @Nullable
    AdContainer replayView = null;
    @Nullable
    FullScreenAd fullScreenDialog = null;
    // OEM拡張イベント
    private final List<Ad.ExtraTrackingBeacon> trackers = new ArrayList<>();
    /**
     * Event types that send their URLs on every occurrence; every other type is sent once per URL,
     * tracked in eventUrls.
     */
    private final Set<Ad.ExtraTrackingEventType> immediateEvents = new HashSet<>(Arrays.asList(Ad.ExtraTrackingEventType.CLICK_BEACON, Ad.ExtraTrackingEventType.REWIND, Ad.ExtraTrackingEventType.PAUSE, Ad.ExtraTrackingEventType.RESUME));
    private EnumMap<Ad.ExtraTrackingEventType, Set<String>> eventUrls = new EnumMap<>(Ad.ExtraTrackingEventType.class);

    static final String TAG = OemFiveAdController.class.getName();

    /**
     * The handler is bound to the main looper, so listener callbacks posted through it run on the
     * UI thread whichever thread calls into the controller.
     */
    OemFiveAdController(OemFiveAdInterface adInterface, Context context, String adId, FrameLayout container, AdCache adCache, RequestUrlBuilder urlBuilder, AdEventListener beaconReporter,
                        AtomicReference<OemFiveAdListener.ErrorCode> errorCodeOverride, boolean webViewEnabled) {
        state = OemFiveAdState.NOT_LOADED;
        this.adInterface = adInterface;
        this.context = context;
        this.adId = adId;
        this.container = container;
        this.adCache = adCache;
        this.urlBuilder = urlBuilder;
        this.beaconReporter = beaconReporter;
        this.errorCodeOverride = errorCodeOverride;
        this.webViewEnabled = webViewEnabled;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final OemFiveAdListener getListener() {
        return listener.get();
    }

    public final void setListener(OemFiveAdListener l) {
        listener.set(l);
    }

    /**
     * Unlike the two-argument overload, this does not write the setting into adCache. The button
     * refreshed is the replay container if one exists, otherwise the bottom-right button.
     */
    public final void setSoundEnabled(boolean flag) {
        applySoundState(flag, replayView != null ? replayView.getContainerView() : bottomRightButton);
    }

    /**
     * Persists the flag into the cached SoundSettings, creating one when the cache has none, and
     * then applies it to the view and to the given button container.
     */
    public final void setSoundEnabled(boolean flag, @Nullable FrameLayout container) {
        synchronized (lock) {
            SoundSettings soundConfig = adCache.getConfig();
            if (soundConfig == null) {
                soundConfig = new SoundSettings();
            }
            soundConfig.soundEnabled = flag ? Ad.EnableState.ENABLED : Ad.EnableState.DISABLED;
            adCache.setConfig(soundConfig);
        }
        applySoundState(flag, container);
    }

    private void applySoundState(boolean flag, @Nullable FrameLayout container) {
        OemAdView oemView = adView.get();
        // The flag is stored before the view is touched, so a view attached later through
        // attachAdView starts with the same volume setting.
        soundEnabled.set(flag);
        if (oemView != null) oemView.setVolumeEnabled(flag);
        if (container != null) {
            ViewUtils.setUpSoundButton(context, container, this);
        }
    }

    @Nullable
    final SizedAd getSizedAd() {
        return sizedAd.get();
    }

    public final OemFiveAdState getState() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * AD再生を一時停止する
     */
    public final void pause() {
        OemAdView v = adView.get();
        if (v != null) {
            v.setInBackground(true);
        }
    }

    /**
     * 一時停止したAD再生を再開する
     */
    public final void resume() {
        OemAdView v = adView.get();
        if (v != null) {
            v.setInBackground(false);
        }
    }

    /**
     * 現在の再生位置からリプレイし、準備完了時に再生状態を戻す
     */
    public final void replayFromCurrent() {
        OemAdView v = adView.get();
        if (v == null) {
            replay(0);
        } else {
            // Captured before replay so the ready listener can restore the same paused or playing
            // state.
            boolean captured = v.isPaused();

            final OemAdView.AdViewListener adViewListener = new OemAdView.AdViewListener() {
                @Override
                public final void onReady(OemAdView view) {
                    view.setInBackground(captured);
                }
            };
            v.listenerRef.set(adViewListener);
            // The current position is passed to replay, where it is the position reported in the
            // REPLAY beacon.
            int current = v.getCurrentPosition();
            replay(current);
        }
    }

    public final void attachAdView(OemAdView view) {
        SizedAd sized = sizedAd.get();
        // Without a SizedAd from onAdLoaded there is no layout to use, so the view is silently not
        // attached.
        if (sized == null) return;
        adView.set(view);
        view.setVolumeEnabled(soundEnabled.get());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                sized.movieUnitArea.width,
                sized.movieUnitArea.height
        );
        // The right and bottom margins fill what remains of the ad unit after the movie; for a 320
        // wide unit with x 20 and a movie 280 wide the right margin is 320 - 20 - 280 = 20.
        layoutParams.setMargins(
                sized.movieUnitArea.x,
                sized.movieUnitArea.y,
                sized.adUnitSize.width - sized.movieUnitArea.x - sized.movieSize.width,
                sized.adUnitSize.height - sized.movieUnitArea.y - sized.movieSize.height);
        container.addView(view, layoutParams);

        view.firstFrameListener.set(new OemAdView.FirstFrameRenderedListener() {
            @Override
            public final void onFirstFrameRendered() {
                // Treats the first rendered frame as position 0, so the progress and tracker
                // checks in onUpdate run once playback is visible.
                OemFiveAdController.this.onUpdate(0);
            }
        });
        view.clickListener.set(new OemAdView.ClickListener() {
            @Override
            public final void onClick(int pos) {
                OemFiveAdController.this.onClick(pos);
            }
        });
        view.questionnaireListener.set(new OemAdView.QuestionnaireAnswerListener() {
            @Override
            public final void onQuestionnaireAnswer(int pos, int answer) {
                OemFiveAdController.this.onQuestionnaireAnswer(pos, answer);
            }
        });
        view.startListener.set(new OemAdView.StartListener() {
            @Override
            public final void onStart() {
            }
        });
        view.viewThroughListener.set(new OemAdView.ViewThroughListener() {
            @Override
            public final void onViewThrough(int pos) {
                OemFiveAdController.this.onViewThrough(pos);
            }
        });
        view.updateListener.set(new OemAdView.UpdateListener() {
            @Override
            public final void onUpdate(int pos) {
                OemFiveAdController.this.onUpdate(pos);
            }
        });
        view.closeListener.set(new OemAdView.CloseListener() {
            @Override
            public final void onClose(int pos) {
                OemFiveAdController.this.onClose(pos);
            }
        });
        // All callbacks are installed before prepare(), so any callback the view raises once
        // prepared already reaches this controller.
        view.prepare();

        addOverlays(sized);
    }

    /**
     * Adds each corner button only if its field is null and its show type is ALL_TIME or
     * BEFORE_VIEW_THROUGH, so repeated calls add nothing twice; replayAd depends on this to
     * restore the buttons taken away at view-through.
     */
    private void addOverlays(SizedAd sized) {
        OemAdView view = adView.get();
        if (sized == null || view == null) return;
        Ad.Config.ControlButtonConfig buttonConfig = sized.getSpecForFormat();

        if (topLeftButton == null && buttonConfig != null &&
                (   buttonConfig.showReplayButtonType == Ad.Config.ShowButtonType.ALL_TIME ||
                        buttonConfig.showReplayButtonType == Ad.Config.ShowButtonType.BEFORE_VIEW_THROUGH)) {
            // The inset is the ad unit width times the configured ratio; for a width of 320 and a
            // ratio of 0.05 it is 16 pixels.
            int margin = (int) (sized.adUnitSize.width * buttonConfig.replayButtonRatio);

            synchronized (lock) {
                topLeftButton = ViewUtils.createReplayButton(context, view, this);
                container.addView(
                        topLeftButton,
                        ViewUtils.createLayoutParams(
                                Ad.Config.CornerPosition.TOP_LEFT,
                                margin,
                                0,
                                sized.adUnitSize.width,
                                sized.adUnitSize.height)
                );
            }
        }

        if (topRightButton == null && buttonConfig != null &&
                (   buttonConfig.showCloseButtonType == Ad.Config.ShowButtonType.ALL_TIME ||
                        buttonConfig.showCloseButtonType == Ad.Config.ShowButtonType.BEFORE_VIEW_THROUGH)) {
            int margin = (int) (sized.adUnitSize.width * buttonConfig.closeButtonRatio);

            synchronized (lock) {
                topRightButton = ViewUtils.createCloseButton(context, view, this);
                container.addView(
                        topRightButton,
                        ViewUtils.createLayoutParams(
                                Ad.Config.CornerPosition.TOP_RIGHT,
                                margin,
                                0,
                                sized.adUnitSize.width,
                                sized.adUnitSize.height)
                );
            }
        }

        if (bottomRightButton == null && buttonConfig != null &&
                (   buttonConfig.showSoundButtonType == Ad.Config.ShowButtonType.ALL_TIME ||
                        buttonConfig.showSoundButtonType == Ad.Config.ShowButtonType.BEFORE_VIEW_THROUGH)) {
            int margin = (int) (sized.adUnitSize.width * buttonConfig.soundButtonRatio);

            bottomRightButton = new FrameLayout(context);
            ViewUtils.setUpSoundButton(context, bottomRightButton, this);

            synchronized (lock) {
                container.addView(
                        bottomRightButton,
                        ViewUtils.createLayoutParams(
                                Ad.Config.CornerPosition.BOTTOM_RIGHT,
                                margin,
                                0,
                                sized.movieUnitArea.x + sized.movieSize.width,
                                sized.movieUnitArea.y + sized.movieSize.height)
                );
            }
        }
    }

    /**
     * Removes the three corner buttons and nulls their fields so addOverlays can create them
     * again; it does nothing until both a SizedAd and a view exist.
     */
    private void removeOverlays() {
        SizedAd sized = sizedAd.get();
        OemAdView view = adView.get();
        if (sized == null || view == null) return;

        synchronized (lock) {
            if (topLeftButton != null) {
                container.removeView(topLeftButton);
                topLeftButton = null;
            }
        }
        synchronized (lock) {
            if (topRightButton != null) {
                container.removeView(topRightButton);
                topRightButton = null;
            }
        }
        synchronized (lock) {
            if (bottomRightButton != null) {
                container.removeView(bottomRightButton);
                bottomRightButton = null;
            }
        }
    }

    public final boolean load() {
        // The override is checked before the state, so a set override fails the load and moves the
        // state to ERROR even from NOT_LOADED.
        OemFiveAdListener.ErrorCode overrideCode = errorCodeOverride.get();
        if (overrideCode != null) {
            onError(overrideCode, null);
            return false;
        }

        synchronized (lock) {
            if (state != OemFiveAdState.NOT_LOADED) {
                onError(OemFiveAdListener.ErrorCode.INVALID_STATE, null);
                return false;
            }
            // Once LOADING, any later failure in this method goes through onError, which moves the
            // state to ERROR, so load cannot be retried.
            state = OemFiveAdState.LOADING;
        }

        // APIレベルチェック
        int apiLevel = Build.VERSION.SDK_INT;
        // Platforms below API level 14 are rejected.
        if (apiLevel < 14) {
            onError(OemFiveAdListener.ErrorCode.UNSUPPORTED_OS_VERSION, null);
            return false;
        }

        // サウンド設定を初期化
        setSoundEnabled(OemFiveAd.getSingleton().isSoundEnabled());
        return true;
    }

    final ScreenMode getDisplayMode() {
        // Decides the mode reported with every beacon, depending only on whether a full-screen
        // dialog is held.
        return isFullScreen() ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL;
    }

    public final void onAdLoaded(SizedAd sizedAd) {
        // The SizedAd and trackers are stored before the state check, so they stay set even when
        // the call is rejected with INVALID_STATE.
        this.sizedAd.set(sizedAd);

        if (sizedAd.ad.extraTrackingBeacons != null) {
            trackers.addAll(sizedAd.ad.extraTrackingBeacons);
        }
        if (sizedAd.ad.vast != null && sizedAd.ad.vast.extraTrackingBeacons != null) {
            trackers.addAll(sizedAd.ad.vast.extraTrackingBeacons);
        }
        synchronized (lock) {
            if (state != OemFiveAdState.LOADING) {
                onError(OemFiveAdListener.ErrorCode.INVALID_STATE, null);
                return;
            }
            state = OemFiveAdState.LOADED;
        }

        // The LOAD beacon is sent only after the state has become LOADED.
        beaconReporter.onAdReady(
                this,
                0,
                AdEventType.LOAD,
                getDisplayMode(),
                null
        );
        fireEvent(Ad.ExtraTrackingEventType.LOADED);

        final OemFiveAdListener currentListener = listener.get();
        if (currentListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    currentListener.onOemFiveAdLoad(adInterface);
                }
            });
        }
    }

    public void onError(OemFiveAdListener.ErrorCode errorCode, @Nullable String detail) {

        // Any state is overwritten, including CLOSED, so every error ends in ERROR.
        synchronized (lock) {
            state = OemFiveAdState.ERROR;
        }

        new StringBuilder()
                .append("error: ")
                .append(errorCode)
                .append(", ")
                .append(detail);

        OemFiveAdListener.ErrorCode overrideCode = errorCodeOverride.get();
        if (overrideCode != null) {
            // The override replaces the code for both the failure beacon and the listener
            // callback.
            errorCode = overrideCode;
        }

        beaconReporter.onAdFailed(adId, errorCode, detail);
        fireEvent(Ad.ExtraTrackingEventType.ERROR);

        // VAST広告の場合はキャッシュを削除
        SizedAd sized = sizedAd.get();
        // Only VAST ads are dropped from the cache on error, keyed by their ccId.
        if (sized != null && sized.ad.vast != null) {
            adCache.removeAd(sized.ad.ccId);
        }

        final OemFiveAdListener currentListener = listener.get();
        // エラー通知
        if (currentListener != null) {
            // A final copy is needed because errorCode may have been reassigned above and is
            // captured by the posted runnable.
            final OemFiveAdListener.ErrorCode finalErrorCode = errorCode;
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    currentListener.onOemFiveAdError(adInterface, finalErrorCode);
                }
            });
        }
    }

    public void onClick(int playedPosition) {
        if (sizedAd.get() == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onClick()");
            return;
        }

        SizedAd sizedAd = this.sizedAd.get();
        if (sizedAd == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onClick()");
            return;
        }
        final OemFiveAdListener currentListener = listener.get();

        // The sound flag and position are taken now, on the calling thread, so the redirect thread
        // uses the values from the moment of the click.
        boolean localSoundEnable = soundEnabled.get();

        // Beaconは別スレッドで送信される。

        final String finalAdId = adId;
        final Ad.Vast finalVast = sizedAd.ad.vast;
        final SizedAd finalSizedAd = sizedAd;
        final boolean finalsoundEnable = localSoundEnable;
        final int finalPosition = playedPosition;

        // clickのイベントを通知
        fireEvent(Ad.ExtraTrackingEventType.CLICK_BEACON);

        RedirectClickRunnable task = new RedirectClickRunnable(
                this, finalVast, finalSizedAd, finalAdId, finalsoundEnable, finalPosition, currentListener);
        Thread t = new Thread(task);
        t.start();
    }

    public void onClose(int playedPosition) {
        synchronized (lock) {
            // Closing is accepted from LOADED, SHOWING or ERROR; any other state, including
            // CLOSED, is reported as INVALID_STATE.
            if (    state != OemFiveAdState.LOADED &&
                    state != OemFiveAdState.SHOWING &&
                    state != OemFiveAdState.ERROR) {
                onError(OemFiveAdListener.ErrorCode.INVALID_STATE, null);
                return;
            }
            state = OemFiveAdState.CLOSED;
        }

        SizedAd sized = sizedAd.get();
        if (sized == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onClose()");
            return;
        }

        beaconReporter.onAdReady(
                this,
                playedPosition,
                AdEventType.CLOSE,
                getDisplayMode(),
                null
        );
        fireEvent(Ad.ExtraTrackingEventType.CLOSE);

        // The view reference is cleared atomically, so later pause, resume and full-screen calls
        // find no view and do nothing.
        final OemAdView currentView = adView.getAndSet(null);
        if (currentView != null) {
            currentView.stop();
        }

        ViewUtils.clearContainer(container);

        // 終了通知
        final OemFiveAdListener currentListener = listener.get();
        if (currentListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    currentListener.onOemFiveAdClose(adInterface);
                }
            });
        }
    }

    public void onUpdate(int playedPosition) {

        SizedAd sized = sizedAd.get();
        if (sized == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onUpdate()");
            return;
        }

        // 動画再生中のError通知
        OemFiveAdListener.ErrorCode errorCode = errorCodeOverride.get();
        // The override is reported on every update while it is set, and the progress checks below
        // still run.
        if (errorCode != null) {
            onError(errorCode, null);
        }

        // 再生開始からの経過時間により再生ステップイベントの発行
        if (sized.ad.priority >= 10000) {
            for (int step = 1; step < 4; step++) {
                if (playedPosition >= sized.ad.priority * step / 4 && !progressSent[step]) {
                    progressSent[step] = true;
                    beaconReporter.onAdReady(
                            this,
                            playedPosition,
                            AdEventType.PLAY_TIME,
                            getDisplayMode(),
                            null
                    );
                }
            }
        }

        // OEM拡張
        checkProgressEvents(playedPosition);
    }

    public void onViewThrough(int playedPosition) {
        SizedAd sized = sizedAd.get();
        if (sized == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onViewThrough()");
            return;
        }

        // beaconのparameterを生成(ppのみ)
        Ad.Vast vast = sized.ad.vast;
        // A "pp" payload is attached here only when the VAST payment beacon type is VIEW_THROUGH.
        boolean addPP = vast != null && vast.paymentInfo != null && vast.paymentInfo.paymentBeaconType == Ad.Vast.PaymentBeaconType.VIEW_THROUGH;
        Map<String, String> params = buildBeaconParams(vast, addPP);

        if (!viewThroughSent) {
            viewThroughSent = true;

            beaconReporter.onAdReady(
                    this,
                    playedPosition,
                    AdEventType.VIEW_THROUGH,
                    getDisplayMode(),
                    params
            );
            // OEM拡張
            fireEvent(Ad.ExtraTrackingEventType.VT_100);
        }

        // The corner buttons come off at view-through; a later replay puts them back through
        // addOverlays.
        removeOverlays();

        adView.get();

        // Pinning the ad and notifying onClosed happen only when the frequency cap type is null,
        // NONE or VIEW_THROUGH; any other type skips both.
        if ((sized.ad.frequencyCapType != null) &&
                (sized.ad.frequencyCapType != AdTrigger.NONE) &&
                (sized.ad.frequencyCapType != AdTrigger.VIEW_THROUGH)) {

        } else {
            adCache.pinAd(sized.ad.ccId);
            beaconReporter.onClosed();
        }

        // 全画面広告の場合ボトムビューを表示 (それ以外は何もしない)
        if (isFullScreen() && fullScreenDialog != null) {
            fullScreenDialog.showBottomContent();
        }

        // リスナーを通知
        final OemFiveAdListener currentListener = listener.get();
        if (currentListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    currentListener.onOemFiveAdViewThrough(OemFiveAdController.this.adInterface);
                }
            });
        }

        // 動画終了後のイベント
        Ad.Config.PostMovieEventType postMovieEventType =
                sized.ad.config == null || sized.ad.config.postMovieConfig == null
                        ? Ad.Config.PostMovieEventType.NONE :
                        sized.ad.config.postMovieConfig.postMovieEventType;

        // REPLAY_WITH_BEACON sends the REPLAY beacon and REWIND trackers, REPLAY_WITHOUT_BEACON
        // restarts silently, and any other type leaves the ad finished.
        switch (postMovieEventType) {
            case REPLAY_WITH_BEACON:
                replay(playedPosition);
                break;
            case REPLAY_WITHOUT_BEACON:
                replayAd(playedPosition, false);
                break;
            // NONEのときは何もしない
        }
    }

    public void replay(int playedpositon) {
        replayAd(playedpositon, true);
    }

    /**
     * Restarts playback from the view's side: any replay container is removed, the corner buttons
     * restored, optional replay beacons sent, play() called, and the listener told.
     */
    private void replayAd(final int playedposition, final boolean sendBeacon) {
        final SizedAd sized = sizedAd.get();
        if (sized == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onReplay()");
            return;
        }

        // Any replay container is removed and dropped, so setSoundEnabled falls back to the
        // bottom-right button.
        if (replayView != null) {
            replayView.remove();
        }

        replayView = null;
        addOverlays(sized);

        // replay時のイベントを発行
        if (sendBeacon) {
            beaconReporter.onAdReady(
                    this,
                    playedposition,
                    AdEventType.REPLAY,
                    getDisplayMode(),
                    null
            );
            // OEM拡張
            fireEvent(Ad.ExtraTrackingEventType.REWIND);
        }

        // 動画再生を開始
        OemAdView adView = this.adView.get();
        if (adView != null) {
            adView.play();
        }

        // リプレイを通知
        final OemFiveAdListener currentListener = listener.get();
        if (currentListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    currentListener.onOemFiveAdReplay(adInterface);
                }
            });
        }
    }

    public final void onQuestionnaireAnswer(int playedPosition, int questionnaire) {
        SizedAd ad = sizedAd.get();
        if (ad == null) {
            onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": sizedAd is null on onAnswer()");
            return;
        }

        // 回答をbeaconのparameterに設定
        Map<String, String> param = new HashMap<>();
        // The answer index goes into the QUESTIONNAIRE beacon as the "ch" parameter, e.g. answer 2
        // is sent as "2".
        param.put("ch", String.valueOf(questionnaire));

        beaconReporter.onAdReady(
                this,
                playedPosition,
                AdEventType.QUESTIONNAIRE,
                getDisplayMode(),
                param
        );
    }

    public final String getQuestionId() {
        SizedAd sized = sizedAd.get();
        // Returns null until onAdLoaded has stored a SizedAd.
        return sized == null ? null : sized.ad.adParameter;
    }

    /**
     * Sends the URL of each collected tracker whose type matches, and does nothing before
     * onAdLoaded because trackers are only filled there.
     */
    public final void fireEvent(Ad.ExtraTrackingEventType type) {
        SizedAd ad = sizedAd.get();
        if (ad == null) return;

        // 該当するトラッカーのURLを送信する。
        for (Ad.ExtraTrackingBeacon b : trackers) {
            if (b.extraTrackingEventType != type) continue;
            fireEventUrl(type, b.url);
        }
    }

    // 即時送信イベントは毎回、それ以外はURLごとに一度だけ送信する
    private void fireEventUrl(Ad.ExtraTrackingEventType type, String url) {
        if (immediateEvents.contains(type)) {
            beaconReporter.onAdShown(url);
        } else {
            if (!eventUrls.containsKey(type)) {
                eventUrls.put(type, new HashSet<>());
            }
            // add returns false for a URL already sent for this type, which is what keeps
            // non-immediate events to one send per URL.
            if (eventUrls.get(type).add(url)) {
                beaconReporter.onAdShown(url);
            }
        }
    }

    /**
     * Called on every update, so every check here must tolerate repeats; the pp beacon stops after
     * buildBeaconParams sets ppSent, and the tracker URLs after fireEventUrl records them.
     */
    private void checkProgressEvents(int currentMsec) {

        // sizedAd, vast, ad not null
        SizedAd ad = sizedAd.get();
        if (ad == null) return;
        Ad realAd = ad.ad;

        // 再生経過時間を見て動かす必要があるイベント
        if (realAd.vast != null && realAd.vast.paymentInfo != null) {
            Ad.Vast vast = realAd.vast;
            if (vast.paymentInfo.paymentBeaconType == Ad.Vast.PaymentBeaconType.AT_MS) {

                // pp beaconが未送信の場合
                if (!ppSent) {
                    // paymentInfoの設定時間を過ぎていれば送信
                    if (vast.paymentInfo.timeInMs != null) {
                        // Strictly past the configured time; with timeInMs 3000, an update at
                        // exactly 3000 does not send and one at 3001 does.
                        if (currentMsec > vast.paymentInfo.timeInMs) {

                            Map<String, String> params = buildBeaconParams(vast, true);

                            beaconReporter.onAdReady(
                                    this,
                                    currentMsec,
                                    AdEventType.PLAY_TIME,
                                    getDisplayMode(),
                                    params
                            );

                        }
                    }
                }
            }

        }

        // 再生経過時間に応じたトラッカー
        for (Ad.ExtraTrackingBeacon beacon : trackers) {
            // Thresholds are strict and use the same priority scale as onUpdate; with priority
            // 20000, VT_25 fires after 5000, VT_50 after 10000 and VT_75 after 15000, while
            // TIME_IN_MS uses each beacon's own time and is skipped when that is null.
            if (beacon.extraTrackingEventType == Ad.ExtraTrackingEventType.VT_25 && currentMsec > realAd.priority * 1 / 4
                    || beacon.extraTrackingEventType == Ad.ExtraTrackingEventType.VT_50 && currentMsec > realAd.priority * 2 / 4
                    || beacon.extraTrackingEventType == Ad.ExtraTrackingEventType.VT_75 && currentMsec > realAd.priority * 3 / 4
                    || beacon.extraTrackingEventType == Ad.ExtraTrackingEventType.TIME_IN_MS && beacon.timeInMs != null && currentMsec > beacon.timeInMs) {
                fireEventUrl(beacon.extraTrackingEventType, beacon.url);
            }
        }
    }

    /**
     * フルスクリーン表示・終了
     */
    public final void toggleFullScreen(int currentPosition) {
        if (fullScreenDialog == null) {
            OemAdView adView = this.adView.get();
            SizedAd ad = sizedAd.get();

            boolean isTopContentEmpty = ad == null ||
                    ad.ad.config == null ||
                    ad.ad.config.newFullScreenConfig == null;

            if (adView == null || isTopContentEmpty) return;

            // オーバーレイした各ボタンを取り除く
            removeOverlays();

            // The view is detached from the inline container first so that the full-screen dialog
            // can take it as its player.
            ViewUtils.removeFromParent(adView);

            // 全画面AD生成
            fullScreenDialog = new FullScreenAd(context, adView, this, ad, ad.ad.config.newFullScreenConfig);
            final FullScreenAd fullScreen = fullScreenDialog;
            fullScreen.player.setCropped(false);
            Ad.FullScreenConfigs.EnterConfig options = fullScreen.adConfig.enterConfig;
            // Unless the config says to keep playing, full screen starts from the beginning.
            if (!options.continuePlaying) {
                fullScreen.seekTo(0);
            }
            // ENABLE and DISABLE force the sound state; any other value keeps the current setting.
            switch (options.soundConfig) {
                case ENABLE:
                    fullScreen.playerController.setSoundEnabled(true);
                    break;
                case DISABLE:
                    fullScreen.playerController.setSoundEnabled(false);
                    break;
                default:
                    break;
            }
            // Android requires window features to be requested before the content view is set, so
            // these two calls must stay in this order.
            fullScreen.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fullScreen.dialog.setContentView(fullScreen.rootLayout);
            // Dismissing the dialog in any way, such as with the back key, leads to the same exit
            // path as the in-dialog controls.
            fullScreen.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    fullScreen.exitFullScreen();
                }
            });
            // 再生済みならボトムビュー、未再生ならトップビューを表示
            if (fullScreen.player.isCompleted()) {
                fullScreen.showBottomContent();
            } else {
                fullScreen.showTopContent();
                fullScreen.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        new FullScreenShowRunnable(fullScreen).run();
                    }
                });
            }

            // fullScreenDialog is already set at this point, so getDisplayMode reports FULL_SCREEN
            // for this beacon.
            beaconReporter.onAdReady(
                    this,
                    currentPosition,
                    AdEventType.ENTER_FULL_SCREEN,
                    getDisplayMode(),
                    null
            );
        }
        // 終了
        else {
            FullScreenAd fullScreen = fullScreenDialog;
            // Exiting only happens when the content for the current phase exists: the bottom view
            // after completion, the top view before it.
            if (fullScreen.player.isCompleted()) {
                if (fullScreen.bottomView != null) {
                    fullScreen.exitFullScreen();
                }
            } else if (fullScreen.topView != null) {
                fullScreen.exitFullScreen();
            }
        }
    }

    /**
     * 全画面表示中かどうか
     */
    public final boolean isFullScreen() {
        return fullScreenDialog != null;
    }

    /**
     * Returns an empty mutable map when there is no VAST, no payment info, or the payload has
     * already been sent; otherwise it adds "pp" only when addPP is true, marking it as sent, and
     * callers add their own parameters to the same map.
     */
    @NonNull
    final Map<String, String> buildBeaconParams(@Nullable Ad.Vast vast, boolean addPP) {
        Map<String, String> result = new HashMap<>();
        if (vast == null || ppSent || vast.paymentInfo == null) {
            return result;
        }
        if (addPP) {
            ppSent = true;
            result.put("pp", vast.paymentInfo.paymentPayload);
        }

        return result;
    }

    /**
     * Wraps a deferred startActivity so the intent can be handed to the singleton as a pending
     * action and launched later.
     */
    static final class IntentLauncher implements Runnable {
        private final Context context;
        private final Intent intent;

        IntentLauncher(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public final void run() {
            context.startActivity(intent);
        }
    }
}
