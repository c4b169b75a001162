/*
 * Shows an ad full screen in a black fullscreen dialog and switches its content between the
 * mid-play overlay and the post-play view. The constructor finds the activity, builds the dialog
 * so that back press exits, and starts a 200 ms main-thread ticker. While the dialog shows, the
 * ticker forwards screen-size changes to both views and the playback position to the top view. The
 * ticker stops for good the first time it finds the dialog hidden, so the dialog must be shown
 * within 200 ms of construction. exitFullScreen runs once; it restores sound, scale and
 * orientation and hands the view back to the controller.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class FullScreenAd {
    private static final String LOG_TAG = FullScreenAd.class.getName();

    private final Activity activity;
    /**
     * Sampled from player.isVolumeEnabled() at construction, and restored on exit when soundConfig
     * is CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN.
     */
    private final boolean wasPlayingBefore;
    /**
     * Captured before either show method calls setRequestedOrientation, so exitFullScreen can put
     * back the orientation the app had.
     */
    private final int originalOrientation;
    final DeviceInfo screenMetrics;
    final Handler handler;
    final Dialog dialog;
    final FrameLayout rootLayout;
    final Ad.NewFullScreenConfig adConfig;
    final OemAdView player;
    final OemFiveAdController playerController;
    final SizedAd adSettings;
    private AtomicBoolean dismissed = new AtomicBoolean(false);

    /**
     * Last screen size seen, set first by FullScreenShowRunnable; the ticker compares against it
     * to detect rotation or resizing.
     */
    int videoWidth;
    int videoHeight;

    @Nullable
    AdContentView topView;

    @Nullable
    BaseAdView bottomView;

    private final SwipeDismissListener backPressHandler;

    FullScreenAd(Context context, OemAdView player, OemFiveAdController ctrl, SizedAd sizedAd, Ad.NewFullScreenConfig newFullScreenConfig) {
        // Fall back to a reflection lookup when the context is not an Activity
        if(context instanceof Activity) {
            activity = (Activity)context;
        } else {
            // The reflection lookup can fail, and a null result aborts construction with a
            // RuntimeException.
            activity = findActivity();
            if(activity == null) {
                throw new RuntimeException("Activity not found!");
            }
        }
        this.player = player;
        playerController = ctrl;
        adSettings = sizedAd;
        adConfig = newFullScreenConfig;
        screenMetrics = new DeviceInfoImpl(this.activity);
        // Back press goes through exitFullScreen instead of a plain dismiss, so sound, orientation
        // and the view handoff are restored.
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                exitFullScreen();
            }
        };
        rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        originalOrientation = activity.getRequestedOrientation();
        // Bound to the main looper, so the ticker and the posted view work run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        wasPlayingBefore = this.player.isVolumeEnabled();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(dialog.isShowing()) {
                    final FullScreenAd thiz = FullScreenAd.this;
                    final int p = thiz.player.getCurrentPosition();
                    final int newWidth = thiz.screenMetrics.getScreenWidth();
                    final int newHeight = thiz.screenMetrics.getScreenHeight();
                    // Both views are told about a change only once; for example, a rotation from
                    // 1080x1920 to 1920x1080 fires onSizeChanged a single time.
                    if(newWidth != videoWidth || newHeight != videoHeight) {
                        videoWidth = newWidth;
                        videoHeight = newHeight;
                        if(topView != null) {
                            topView.onSizeChanged(videoWidth, videoHeight);
                        }
                        if(bottomView != null) {
                            bottomView.onSizeChanged(videoWidth, videoHeight);
                        }
                    }
                    if(topView != null) {
                        // Only the top view receives the playback position; the bottom view gets
                        // size changes but no ticks.
                        topView.setProgress(p);
                    }
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        // A swipe hides the overlay elements on start, rebuilds them on cancel and leaves full
        // screen once it completes.
        backPressHandler = new SwipeDismissListener(this.player, new SwipeDismissListener.SwipeCallback() {
            @Override
            public void onSwipeStart() {
                if(topView != null) {
                    topView.clearActions();
                }
                if(bottomView != null) {
                    bottomView.clearActions();
                }
            }

            @Override
            public void onSwipeCancel() {
                if(topView != null) {
                    topView.refresh();
                }
                if(bottomView != null) {
                    bottomView.refresh();
                }
            }

            @Override
            public void onDismiss() {
                exitFullScreen();
            }
        });
    }

    final void showTopContent() {
        // Tears down any post-play view (releasing it first) and the old overlay before a new
        // overlay is built.
        rootLayout.removeAllViews();
        if(bottomView != null) {
            bottomView.release();
            bottomView.removeAllViews();
            bottomView = null;
        }
        if(topView != null) {
            topView.removeAllViews();
        }
        topView = null;
        switch(adConfig.midConfig.midType) {
            case BUTTON_PLACEMENT_CONFIG:
                if(adConfig.midConfig.midButtonPlacementConfig != null) {
                    // swipable is unboxed, so it must be non-null; when it is false the player
                    // gets no swipe handler.
                    player.setTouchListener(adConfig.midConfig.midButtonPlacementConfig.swipable.booleanValue() ? backPressHandler : null);
                    // Only BUTTON_PLACEMENT_CONFIG with a non-null config produces an overlay; any
                    // other mid type leaves the root layout empty.
                    topView = new AdOverlayView(this.activity, this.player, this.adSettings, this,
                            adConfig.midConfig.midButtonPlacementConfig,
                            screenMetrics);
                }
                break;
            default:
                break;
        }
        if(topView != null) {
            final int orientation = topView.getOrientation();
            activity.setRequestedOrientation(orientation);
            // The orientation is requested at once, but content is added in a later main-thread
            // message. The runnable reads the topView field when it runs, so it adds whichever
            // view is current then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    topView.addContent();
                    rootLayout.addView(topView);
                }
            });
        }
    }

    final void showBottomContent() {
        // Only CALL_TO_ACTION clears the screen and builds a view; EXIT_FULL_SCREEN leaves full
        // screen, and REPLAY shows the mid overlay again and restarts playback.
        switch(adConfig.postConfig.postType) {
            case CALL_TO_ACTION:
                rootLayout.removeAllViews();
                if(topView != null) {
                    topView.removeAllViews();
                    topView = null;
                }
                if(bottomView != null) {
                    bottomView.removeAllViews();
                }
                bottomView = null;
                switch(adConfig.postConfig.postType) {
                    case CALL_TO_ACTION:
                        if(adConfig.postConfig.callToActionButtonPlacementConfig != null) {
                            player.setTouchListener(adConfig.postConfig.callToActionButtonPlacementConfig.swipable.booleanValue() ? backPressHandler : null);
                            // Nothing is shown if callToActionButtonPlacementConfig is null, since
                            // the root layout was already cleared.
                            this.bottomView = new CallToActionOverlayView(this.activity, this.player, this.adSettings, this, adConfig.postConfig.callToActionButtonPlacementConfig, screenMetrics);
                        }
                        break;
                    case EXIT_FULL_SCREEN:
                        exitFullScreen();
                        break;
                    case REPLAY:
                        replay();
                        break;
                }
                if(bottomView != null) {
                    final int orientation = bottomView.getOrientation();
                    activity.setRequestedOrientation(orientation);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bottomView.addContent();
                            rootLayout.addView(bottomView);
                        }
                    });
                }
                break;
            case EXIT_FULL_SCREEN:
                exitFullScreen();
                break;
            case REPLAY:
                replay();
                break;
        }
    }

    final void watchForAppFocus() {
        Handler handler = this.handler;
        // The first check runs immediately and then every 200 ms while the app stays in the
        // foreground. The count passes for values 0 through 25, so there are at most 26 checks,
        // covering 0 to 5000 ms. After that the watch ends without exiting.
        handler.post(new Runnable() {
            private final int timeoutMs;
            private int pollCount;
            {
                timeoutMs = 5 * 1000;
                pollCount = 0;
            }
            @Override
            public void run() {
                // 200ms x 25 = 5 sec
                if(((long)this.pollCount++) <= (long)this.timeoutMs / 200L) {
                    boolean appInForeground = false;
                    ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                    // A null process list leaves appInForeground false, so full screen is left at
                    // once.
                    if(appProcesses != null) {
                        String packageName = activity.getPackageName();
                        Iterator iterator = appProcesses.iterator();

                        while(iterator.hasNext()) {
                            ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo)iterator.next();
                            // The app counts as in the foreground only when a process named after
                            // the package has IMPORTANCE_FOREGROUND.
                            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                    appProcess.processName.equals(packageName)) {
                                appInForeground = true;
                                break;
                            }
                        }
                    }

                    if(!appInForeground) {
                        exitFullScreen();
                    } else {
                        handler.postDelayed(this, 200L);
                    }
                }
            }
        });
    }

    // Runs at most once; later calls are ignored.
    final void exitFullScreen() {
        // The flag is set before anything else. If a dismiss listener such as
        // FullScreenDismissListener is attached, dialog.dismiss() below calls back in, and that
        // nested call then does nothing.
        if(!dismissed.getAndSet(true)) {
            if(bottomView != null) {
                bottomView.release();
            }
            player.setCropped(true);
            // Detaches the swipe handler, because the same player view returns to the inline
            // layout.
            player.setTouchListener(null); // make sure we don't have the swipe listener set
            final Ad.FullScreenConfigs.ExitConfig exitConfig = this.adConfig.exitConfig;
            switch(exitConfig.soundConfig) {
                case DISABLE:
                    this.playerController.setSoundEnabled(false);
                    break;
                case CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN:
                    this.playerController.setSoundEnabled(this.wasPlayingBefore);
                    break;
                case ENABLE:
                    this.playerController.setSoundEnabled(true);
                    break;
            }
            this.dialog.dismiss();

            // Read after the dialog closes but before the view is reattached; the same position
            // seeds ReplayAfterLoadRunnable and the exit beacon.
            int currentPlayPosition = this.player.getCurrentPosition();
            this.player.setScaleX(1.0F);
            this.player.setScaleY(1.0F);
            this.player.setInBackground(false);
            this.activity.setRequestedOrientation(this.originalOrientation);

            OemFiveAdController finalAdController = this.playerController;
            OemAdView nonFullScreenView = finalAdController.adView.get();
            // If the controller no longer holds a view, the reattach, the clearing of
            // fullScreenDialog and the exit beacon are all skipped.
            if(nonFullScreenView != null) {
                ViewUtils.removeFromParent(nonFullScreenView);
                finalAdController.mainHandler.post(new ReplayAfterLoadRunnable(finalAdController, nonFullScreenView, currentPlayPosition));
                finalAdController.fullScreenDialog = null;
                finalAdController.beaconReporter.onAdReady(finalAdController, currentPlayPosition, AdEventType.EXIT_FULL_SCREEN, finalAdController.getDisplayMode(), null);
            }
        }
    }

    final void rememberPosition() {
        int p = this.player.getCurrentPosition();
        // The controller receives the position at the moment of the click.
        this.playerController.onClick(p);
    }

    final void replay() {
        // The overlay is rebuilt before playback restarts, so the ticker's first progress update
        // has a view to go to.
        this.showTopContent();
        this.playerController.replayFromCurrent();
    }

    final void togglePlayPause() {
        if(this.player.isPaused()) {
            this.playerController.resume();
        } else {
            this.playerController.pause();
        }
    }

    final int getDuration() {
        return this.player.duration;
    }

    final void setSoundEnabled(boolean enabled) {
        this.playerController.setSoundEnabled(enabled);
    }

    final boolean isSoundEnabled() {
        return this.playerController.soundEnabled.get();
    }

    final void seekTo(int position) {
        OemFiveAdController controller = this.playerController;
        // Acts on the controller's adView reference rather than the player field, and does nothing
        // if that reference is empty.
        OemAdView view = controller.adView.get();
        if (view != null) {
            final int previousPosition = view.getCurrentPosition();
            // Under the view's lock, the target is always stored in lastPosition. While the player
            // is not ready or another seek is still pending, seekPending is set instead of seeking
            // now; otherwise the MediaPlayer seeks directly.
            synchronized (view.lock) {
                view.lastPosition = position;
                if (!view.isReadyToPlay() || view.seekPending) {
                    view.seekPending = true;
                } else {
                    view.mediaPlayer.seekTo(position);
                }
            }
            // The beacon carries the pre-seek position as its position and the target under the
            // "st" key.
            Map<String, String> seek = new HashMap<>();
            seek.put("st", String.valueOf(position));
            controller.beaconReporter.onAdReady(controller, previousPosition, AdEventType.SEEK, controller.getDisplayMode(), seek);
        }
    }

    // Looks up the first non-paused activity via reflection.
    private static Activity findActivity() {
        try {
            // Any failure in this reflection over ActivityThread internals (missing class, method
            // or field, or access refused) is swallowed below and yields null. Iteration order of
            // the activity map decides which unpaused activity is returned.
            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            final Object activityThread =
                activityThreadClass.getMethod("currentActivityThread").invoke(null);
            final Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            final Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    final Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity)activityField.get(activityRecord);
                }
            }
        } catch(Throwable thr) {
        }
        return null;
    }
}
