/*
 * Shows a portrait or landscape interstitial in a full-screen Dialog over the host Activity.
 * loadAd picks an ad from the cache, checks the config its format needs and computes pixel sizes
 * for the current screen, handing a SizedAd to the controller. show refuses unless the controller
 * reports LOADED and the screen orientation matches, then locks the orientation, builds the views,
 * and attaches the OemAdView after an optional entry animation. The anonymous controller subclass
 * shares this object's view fields: onClose tears down what show built and restores orientation,
 * while onUpdate, onViewThrough and replay add or clear a clickable popup button.
 */
package com.elvovia.oemad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * インタースティシャル広告（縦・横）をフルスクリーンのダイアログで表示する。
 */
class InterstitialAd implements OemFiveAdInterface {

  /**
   * Prefix for the messages passed to onError.
   */
  private static final String TAG = InterstitialAd.class.toString();

  private final AdServices services;

  // インステンシャルかどうか (landscape or portrait)
  private final OemFiveAdFormat format;

  // 広告の状態とイベントを管理するコントローラ
  private final OemFiveAdController adSlot;

  // adView をいれる
  private final FrameLayout adContainer;

  /**
   * Used as the Context for every view and as the target of the orientation lock.
   */
  private final Activity activity;

  // ポップアップ型で表示するボタンのオーバーレイ
  @Nullable
  private FrameLayout popupOverlay;

  /**
   * view to block touch event
   */
  @Nullable
  private RelativeLayout touchBlocker;

  /**
   * Created by each show and cleared by onClose; the click and back handlers fall back to position
   * 0 when it is null.
   */
  @Nullable
  private OemAdView adView;

  /**
   * full screen dialog
   */
  @Nullable
  private Dialog dialog;

  /**
   * ダイアログの中身（touchBlocker と adContainer を入れる）
   */
  @Nullable
  private FrameLayout dialogContainer;

  /**
   * The controller is wired to this wrapper's views by overriding its lifecycle callbacks, so
   * closing, errors and clicks also tear down or update the dialog built in show.
   */
  InterstitialAd(final OemFiveAdFormat format, final Activity activity,
      final String adId, final AdServices services) {
    this.format = format;
    this.services = services;
    this.activity = activity;

    // Created once and reused by every show; onClose empties it, so it holds no leftover views
    // between shows.
    adContainer = new FrameLayout(this.activity);

    this.adSlot =
        new OemFiveAdController(this, this.activity, adId, adContainer, this.services.adCache,
            this.services.urlBuilder, this.services.eventListener, this.services.lastError, this.services.started) {
          @Override
          public void onError(final OemFiveAdListener.ErrorCode errorCode, @Nullable final String msg) {
            // The base handler runs first; teardown runs only when something from show still
            // exists, so a load error does not touch the screen.
            super.onError(errorCode, msg);

            // 表示中のビューがあれば閉じる
            if (touchBlocker != null || InterstitialAd.this.adView != null || dialogContainer != null
                || dialog != null) {
              onClose(0);
            }
          }

          /**
           * {@inheritDoc}
           * 表示時に追加したビューとダイアログを破棄し、画面の向きを元に戻す。
           */
          @Override
          public void onClose(final int playbackPosition) {
            // Tears down in reverse order of show: adView is released before its containers are
            // emptied, and the dialog is dismissed last.
            ViewUtils.removeFromParent(touchBlocker);
            // Nulling the fields lets the check in onError see that nothing is shown any more.
            touchBlocker = null;

            if (InterstitialAd.this.adView != null) {
              InterstitialAd.this.adView.stop();
              InterstitialAd.this.adView = null;
            }

            // This also drops the popup background image and overlays that show added.
            adContainer.removeAllViews();

            if (dialogContainer != null) {
              dialogContainer.removeAllViews();
              ViewUtils.removeFromParent(dialogContainer);
              dialogContainer = null;
            }

            if (dialog != null) {
              dialog.dismiss();
              dialog = null;
            }

            // Restores the orientation captured in show before the lock; before any show this is
            // SCREEN_ORIENTATION_UNSPECIFIED.
            activity.setRequestedOrientation(savedOrientation);

            // The base close runs only after the views are gone and orientation is restored.
            super.onClose(playbackPosition);
          }

          /**
           * {@inheritDoc}
           * リダイレクト型で再生位置がクリック可能時間を超えたら、クリック可能なオーバーレイを表示する。
           */
          @Override
          public void onUpdate(final int playbackPosition) {
            super.onUpdate(playbackPosition);

            final SizedAd sizedAd = adSlot.getSizedAd();

            // Only the portrait config is read, so a landscape-format ad leaves this method here
            // or later in buildOverlay.
            if (sizedAd == null || sizedAd.ad.config == null
                || sizedAd.ad.config.interstitialPortraitConfig == null) {
              return;
            }

            final Ad.Config.ClickConfig clickConfig =
                sizedAd.ad.config.interstitialPortraitConfig.clickConfig;
            if (clickConfig == null) {
              return;
            }

            // リダイレクトでなければ、ここで制御する範囲ではない
            if (clickConfig.clickType != Ad.Config.ClickType.REDIRECT) {
              return;
            }

            // まだ早い
            if (playbackPosition <= clickConfig.enablePlaytimeMs) {
              // A position equal to enablePlaytimeMs is still too early: with 5000, position 5000
              // returns here and 5001 goes on.
              return;
            }

            // もう生成済み
            if (popupOverlay != null) {
              return;
            }

            // The button placed by show is not kept in popupOverlay, so this clickable copy is
            // added on top of it, and only once per play.
            popupOverlay = buildOverlay(true, adSlot.getSizedAd());
            // buildOverlay returns null for a landscape format, a non-landscape movie or a missing
            // image, and then nothing is added.
            if (popupOverlay != null) {
              adContainer.addView(popupOverlay);
            }
          }

          /**
           * {@inheritDoc}
           * 視聴完了時にクリック可能なオーバーレイを表示する。
           */
          @Override
          public void onViewThrough(final int playbackPosition) {
            // The clickable button is added here only if onUpdate has not already added one during
            // this play.
            if (popupOverlay == null) {
              popupOverlay = buildOverlay(true, adSlot.getSizedAd());
              if (popupOverlay != null) {
                adContainer.addView(popupOverlay);
              }
            }

            super.onViewThrough(playbackPosition);
          }

          /**
           * {@inheritDoc}
           * クリック後は広告を閉じる。
           */
          @Override
          public void onClick(final int playbackPosition) {
            // The base handler runs first; then, unless the configured appId is one of the two
            // listed, the click also closes the ad.
            super.onClick(playbackPosition);

            // 特定のアプリではクリック後も閉じない
            if (!InterstitialAd.this.services.config.appId.equals("5259")
                && !InterstitialAd.this.services.config.appId.equals("6353")) {
              // 閉じる
              onClose(playbackPosition);
            }
          }

          /**
           * {@inheritDoc}
           * オーバーレイを除去する。
           */
          @Override
          public void replay(final int playbackPosition) {
            // Clearing popupOverlay lets onUpdate or onViewThrough build a fresh clickable
            // button on the next play.
            ViewUtils.removeFromParent(popupOverlay);
            popupOverlay = null;
            super.replay(playbackPosition);
          }
        };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public OemFiveAdListener getListener() {
    return adSlot.getListener();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setListener(final OemFiveAdListener listener) {
    adSlot.setListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSlotId() {
    return adSlot.adId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSoundEnabled() {
    return adSlot.soundEnabled.get();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void enableSound(final boolean enableSound) {
    adSlot.setSoundEnabled(enableSound);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public OemFiveAdState getState() {
    return adSlot.getState();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getAdParameter() {
    return adSlot.getQuestionId();
  }

  /**
   * @return ポップアップのボタンのレイアウト。作れない場合は null
   */
  @Nullable
  private FrameLayout buildOverlay(final boolean clickableOverlay, @Nullable final SizedAd sizedAd) {

    // Only a portrait interstitial playing a landscape movie gets a popup button; every other case
    // yields null.
    if (format != OemFiveAdFormat.INTERSTITIAL_PORTRAIT) {
      return null;
    }

    if (sizedAd == null || sizedAd.ad.config == null
        || sizedAd.ad.config.interstitialPortraitConfig == null
        || sizedAd.ad.config.interstitialPortraitConfig.popupInterstitialConfig == null) {
      return null;
    }

    if (!sizedAd.ad.movieSize.isLandscape()) {
      return null;
    }

    final Ad.Config.PopupInterstitialConfig popupConfig =
        sizedAd.ad.config.interstitialPortraitConfig.popupInterstitialConfig;

    // 親枠
    final FrameLayout frameLayout = new FrameLayout(activity);

    // ボタン画像
    final ImageView imageView = new ImageView(activity);

    // 画像
    final Ad.SharedResource sharedResource;
    if (clickableOverlay) {
      // The clickable and non-clickable variants use different images and text colors but the same
      // layout.
      sharedResource = sizedAd.ad.findSharedResource(popupConfig.clickableButtonImageUrl);
    } else {
      sharedResource = sizedAd.ad.findSharedResource(popupConfig.notClickableButtonImageUrl);
    }

    // A missing image makes the whole overlay null, which show treats as a failed show.
    if (sharedResource == null) {
      return null;
    }

    imageView.setImageBitmap(BitmapFactory.decodeFile(sharedResource.localPath));

    frameLayout.addView(imageView);

    // ボタン
    final TextView textView = new TextView(activity);
    textView.setText(popupConfig.buttonText);

    if (clickableOverlay) {
      textView.setTextColor(ViewUtils.toColor(popupConfig.clickableButtonTextColor));
    } else {
      textView.setTextColor(ViewUtils.toColor(popupConfig.notClickableButtonTextColor));
    }

    // Text size in pixels is 0.4 of the scaled button height: W640_H360 with adUnitSize.width 990
    // gives scale 1.5 and 100*1.5*0.4 = 60.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        (int) (Dimensions.getButtonSize(sizedAd.ad.movieSize) * Dimensions.getScale(sizedAd)
            * 0.4));

    textView.setIncludeFontPadding(false);
    textView.setGravity(Gravity.CENTER);

    frameLayout.addView(textView);

    if (clickableOverlay) {
      // Only the image gets a listener, so the non-clickable variant ignores taps.
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          final int playbackPosition;
          if (adView != null) {
            playbackPosition = adView.getCurrentPosition();
          } else {
            playbackPosition = 0;
          }

          adSlot.onClick(playbackPosition);
        }
      });
    }

    final int width;
    // Only these four size types are handled; any other throws.
    switch (sizedAd.ad.movieSize.sizeType) {
      case W640_H360:
        width = 600;
        break;
      case W300_H250:
        width = 300;
        break;
      case W600_H500:
        width = 600;
        break;
      case W320_H180:
        width = 300;
        break;
      default:
        throw new IllegalArgumentException("MovieSize must be landscape");
    }

    final double scale = Dimensions.getScale(sizedAd);

    // With scale 1.5, a 600 base width gives 900 px and a button height of 100 gives 150 px.
    final int sz = (int) (width * scale);
    final int bsz = (int) (Dimensions.getButtonSize(sizedAd.ad.movieSize) * scale);

    final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(sz, bsz);

    final int sp_l =
        (int) (Dimensions.getMarginTop(sizedAd.ad.movieSize) * Dimensions.getScale(sizedAd));
    final int addHeight;
    switch (sizedAd.ad.movieSize.sizeType) {
      case W640_H360:
        addHeight = 40;
        break;
      case W300_H250:
        addHeight = 10;
        break;
      case W600_H500:
        addHeight = 20;
        break;
      case W320_H180:
        addHeight = 20;
        break;
      default:
        throw new IllegalArgumentException("MovieSize must be landscape");
    }
    // The top margin pushes the button below the movie and spacing: for W640_H360 at scale 1.5 it
    // is (360+120+40)*1.5 = 780, while the side margins are 30*1.5 = 45 and the bottom is 60*1.5 =
    // 90.
    final int sp_t =
        (int) ((sizedAd.ad.movieSize.height + Dimensions.getSpacing(sizedAd.ad.movieSize)
            + addHeight) * Dimensions.getScale(sizedAd));
    final int sp_r =
        (int) (Dimensions.getMarginTop(sizedAd.ad.movieSize) * Dimensions.getScale(sizedAd));
    final int addBottom;
    switch (sizedAd.ad.movieSize.sizeType) {
      case W640_H360:
        addBottom = 60;
        break;
      case W300_H250:
        addBottom = 10;
        break;
      case W600_H500:
        addBottom = 20;
        break;
      case W320_H180:
        addBottom = 30;
        break;
      default:
        throw new IllegalArgumentException("MovieSize must be landscape");
    }
    final int sp_b = (int) (addBottom * Dimensions.getScale(sizedAd));
    lParams.setMargins(sp_l, sp_t, sp_r, sp_b);

    // Horizontal centering means the left and right margins only pad, while the top margin sets
    // the vertical place.
    lParams.gravity = Gravity.CENTER_HORIZONTAL;

    frameLayout.setLayoutParams(lParams);

    return frameLayout;
  }

  /**
   * Per-size layout values in the ad's base pixels, all turned into screen pixels by getScale;
   * each table throws for size types it does not list.
   */
  static final class Dimensions {

    static int getBaseWidth(AdSize movieSize) {
      switch (movieSize.sizeType) {
        case W640_H360:
          return 660;
        case W300_H250:
          return 330;
        case W600_H500:
          return 660;
        case W320_H180:
          return 330;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getSpacing(AdSize movieSize) {
      switch (movieSize.sizeType) {
        case W640_H360:
          return 120;
        case W300_H250:
          return 40;
        case W600_H500:
          return 80;
        case W320_H180:
          return 60;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getMarginTop(AdSize movieSize) {
      switch (movieSize.sizeType) {
        case W640_H360:
          return 30;
        case W300_H250:
          return 15;
        case W600_H500:
          return 30;
        case W320_H180:
          return 15;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static int getButtonSize(AdSize movieSize) {
      switch (movieSize.sizeType) {
        case W640_H360:
          return 100;
        case W300_H250:
          return 50;
        case W600_H500:
          return 100;
        case W320_H180:
          return 50;
        default:
          throw new IllegalArgumentException("MovieSize must be landscape");
      }
    }

    static double getScale(SizedAd sizedAd) {
      // Multiplying by 1.0 forces floating division: an adUnitSize.width of 990 on a 660 base
      // gives 1.5 instead of 1.
      return 1.0 * sizedAd.adUnitSize.width / getBaseWidth(sizedAd.ad.movieSize);
    }
  }


  /**
   * Holds the requested orientation from before show's lock, so onClose and show's failure paths
   * can put it back.
   */
  private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

  /**
   * Returns true only when the dialog was built and shown; every false return before the lock
   * leaves the screen untouched.
   */
  public final boolean show() {

    // ロード済みでない場合やロード中
    if (getState() != OemFiveAdState.LOADED) {
      return false;
    }

    // 無いはずだが
    final SizedAd sizedAd = adSlot.getSizedAd();
    if (sizedAd == null) {
      return false;
    }

    // A device orientation that does not match the format makes show return false without
    // reporting an error.
    final int currentOrientation = services.screenInfo.getOrientation();
    if (sizedAd.ad.config == null) {
      adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
          TAG + ": " + "sized.ad.config == null in show()");
      return false;
    } else {
      if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT) {
        if (currentOrientation != OrientationConstants.PORTRAIT) {
          return false;
        }

        if (sizedAd.ad.config.interstitialPortraitConfig == null) {
          adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
              TAG + " " + format + ": " + "sized.ad.config.interstitialPortraitConfig == null"
                  + " in show()");
          return false;
        }

        if (sizedAd.ad.movieSize.isLandscape()) {
          if (sizedAd.ad.config.interstitialPortraitConfig.popupInterstitialConfig == null) {
            adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
                TAG + " " + format + ": "
                    + "sized.ad.movieSize.isLandscape() && "
                    + "sized.ad.config.interstitialPortraitConfig.popupInterstitialConfig == null"
                    + " in show()");
            return false;
          }
        }
      }
      if (format == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE) {
        if (currentOrientation != OrientationConstants.LANDSCAPE) {
          return false;
        }

        if (sizedAd.ad.config.interstitialLandscapeConfig == null) {
          adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
              TAG + " " + format + ": " + "sized.ad.config.interstitialLandscapeConfig == null"
                  + " in show()");
          return false;
        }
      }
    }

    {
      // 表示中は現在の画面の向きに固定する
      savedOrientation = activity.getRequestedOrientation();
      // The current display rotation is mapped to the matching fixed orientation, so the dialog
      // does not rotate while the ad plays.
      final int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getRotation();
      final int orientation;
      switch (rotation) {
        case Surface.ROTATION_90: // 1
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180: // 2
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270: // 3
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        default: // 0
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
      }
      activity.setRequestedOrientation(orientation);
    }

    // ポップアップ型は背景画像とボタンのオーバーレイを置く
    if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT && sizedAd.ad.movieSize.isLandscape()) {
      final Ad.Config.ClickConfig clickConfig =
          sizedAd.ad.config.interstitialPortraitConfig.clickConfig;
      final Ad.Config.PopupInterstitialConfig popupConfig =
          sizedAd.ad.config.interstitialPortraitConfig.popupInterstitialConfig;

      // 背景画像
      final ImageView imageView = new ImageView(activity);

      // 画像
      final Ad.SharedResource sharedResource =
          sizedAd.ad.findSharedResource(popupConfig.backgroundImageUrl);
      if (sharedResource == null) {
        // The orientation was already locked above, so each failure from here on must restore it
        // before returning.
        activity.setRequestedOrientation(savedOrientation);
        return false;
      }

      imageView.setImageBitmap(BitmapFactory.decodeFile(sharedResource.localPath));
      adContainer
          .addView(imageView, new FrameLayout.LayoutParams(sizedAd.adUnitSize.width,
              sizedAd.adUnitSize.height));

      // 再生開始時からリダイレクトできる場合だけ、ボタンをクリック可能にする
      final boolean isClickable =
          clickConfig != null && clickConfig.clickType == Ad.Config.ClickType.REDIRECT
              && clickConfig.enablePlaytimeMs == 0;

      // オーバーレイ作成
      // このオーバーレイは、クリックする可能性あり(ボタン）
      final FrameLayout frameLayout = buildOverlay(isClickable, sizedAd);
      if (frameLayout == null) {
        adContainer.removeView(imageView);
        activity.setRequestedOrientation(savedOrientation);
        return false;
      }

      adContainer.addView(frameLayout);
    }

    // アクティビティのウィンドウフラグをダイアログに引き継ぐ
    final int flags = activity.getWindow().getAttributes().flags;

    // タッチを吸収するview(RelativeLayout)
    touchBlocker = new RelativeLayout(activity) {
      // Returning true consumes every touch, so taps outside the ad never reach the activity
      // behind the dialog.
      @Override
      public boolean onTouchEvent(MotionEvent e) {
        return true;
      }
    };

    // バックキーで広告を閉じる
    dialog = new Dialog(activity) {
      @Override
      public void onBackPressed() {
        // Back goes through the controller's onClose, which runs the subclass teardown above.
        final int playbackPosition;
        if (adView != null) {
          playbackPosition = adView.getCurrentPosition();
        } else {
          playbackPosition = 0;
        }

        adSlot.onClose(playbackPosition);
      }
    };

    dialogContainer = new FrameLayout(activity);

    // Config持っていないとき(null)とPostHtml以外(not null)のときは同じ意味
    final FrameLayout postMovieContainer =
        sizedAd.ad.config.postMovieConfig != null
            && sizedAd.ad.config.postMovieConfig.postMovieLayoutType == Ad.Config.PostMovieLayoutType.HTML_PROMPT && format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT
            && sizedAd.ad.movieSize.isPortrait() ? dialogContainer : null;

    // postMovieContainer is dialogContainer only for an HTML_PROMPT post-movie layout with the
    // portrait format and a portrait movie; otherwise it is null.
    adView = new OemAdView(activity, sizedAd, postMovieContainer, adContainer, this.adSlot);

    adView.setBackgroundColor(Color.BLACK);

    touchBlocker.setBackgroundColor(ViewUtils.BACKGROUND_COLOR);
    // The blocker fills the dialog; adContainer is added later, so it sits above the blocker.
    dialogContainer.addView(touchBlocker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(dialogContainer);
    final Window window = dialog.getWindow();
    window.addFlags(flags);
    // A transparent background with no dim keeps the window itself invisible, leaving the
    // blocker's color as the backdrop.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    final WindowManager.LayoutParams attr = window.getAttributes();
    attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
    attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
    attr.dimAmount = 0.0f;
    window.setAttributes(attr);

    dialog.show();

    // 中央に、adUnitSizeにあわせて配置
    final FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(sizedAd.adUnitSize.width, sizedAd.adUnitSize.height);
    lParam.gravity = Gravity.CENTER;
    // The ad is centered at exactly its computed unit size.
    dialogContainer.addView(adContainer, lParam);

    // fadeIn が終わったら、attachAdViewする
    final Ad.Config.PreMovieConfig preMovieConfig;
    if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT) {
      // The matching format config was checked as non-null earlier in show, so these reads cannot
      // hit null.
      preMovieConfig = sizedAd.ad.config.interstitialPortraitConfig.preMovieConfig;
    } else if (format == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE) {
      preMovieConfig = sizedAd.ad.config.interstitialLandscapeConfig.preMovieConfig;
    } else {
      preMovieConfig = null;
    }

    final Animation animation;
    // Without a pre-movie config or an animation from it, the view is attached at once.
    if (preMovieConfig != null && (animation = ViewUtils.createAnimation(preMovieConfig)) != null) {
      // fadeInがおわり、広告開始できる
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
          // adView may already be null if the ad was closed while the animation ran.
          if (adView != null) {
            adSlot.attachAdView(adView);
          }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
      });

      adContainer.startAnimation(animation);
    } else {
      // インステンシャル動画閲覧のイベントを開始
      if (adView != null) {
        adSlot.attachAdView(adView);
      }
    }

    return true;
  }

  /**
   * Selects an ad, checks the config that show will need, and computes its pixel sizes. It
   * reports onAdLoaded only when sizing succeeds; every failure goes to onError instead.
   */
  @Override
  public void loadAd() {
    // When the controller refuses to load, this returns without any further callback here.
    if (!adSlot.load()) {
      return;
    }

    // 広告を選択する
    final Either<OemFiveAdListener.ErrorCode, Ad> selectAdResult =
        this.services.adCache.findAd(format, getSlotId());
    // A failed cache lookup is passed on with the error code from the lookup.
    if (selectAdResult.isLeft()) {
      adSlot.onError(selectAdResult.left, null);
      return;
    }

    final Ad ad = selectAdResult.right;
    if (ad == null || ad.config == null) {
      adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
          TAG + ": " + "selectToShow(" + format + ", " + getSlotId()
              + ") chose ad, but config is corrupted." + ad);
      return;
    }

    if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT) {
      if (ad.config.interstitialPortraitConfig == null) {
        adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
            TAG + ": " + "selectToShow(" + format + ", " + getSlotId()
                + ") chose ad, but config.interstitialPortraitConfig is empty." + ad);
        return;
      }

      if (ad.movieSize.isLandscape()) {
        if (ad.config.interstitialPortraitConfig.popupInterstitialConfig == null) {
          adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
              TAG + ": " + "selectToShow(" + format + ", " + getSlotId()
                  + ") chose ad, but config.interstitialPortraitConfig.popupInterstitialConfig is"
                  + " empty." + ad);
          return;
        }
      }
    }

    if (format == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE) {
      if (ad.config.interstitialLandscapeConfig == null) {
        adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
            TAG + ": " + "selectToShow(" + format + ", " + getSlotId()
                + ") chose ad, but config.interstitialLandscapeConfig is empty."
                + ad);
        return;
      }
    }

    final DeviceInfo scInfo = services.screenInfo;
    final int orientation = scInfo.getOrientation();
    final SizedAd sized;

    // An orientation of 0 is treated as unknown and reported as an error.
    if (orientation == 0) {
      sized = null;
      adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR,
          TAG + ": cannot determine current screen orientation.");
    } else {
      // Screen sizes are swapped into the format's orientation: a portrait 1080x1920 screen
      // loading a landscape ad is measured as 1920x1080.
      final boolean isSwap =
          (orientation == OrientationConstants.PORTRAIT && format == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE)
              || (orientation == OrientationConstants.LANDSCAPE && format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT);
      final int screenWidth =
          isSwap ? scInfo.getScreenHeight() : scInfo.getScreenWidth();
      final int screenHeight =
          isSwap ? scInfo.getScreenWidth() : scInfo.getScreenHeight();

      // 広告のベースサイズに応じたバナーの投影枠(adUnitSize)を計算(スクリーンに収まる)
      final int baseWidth;
      final int baseHeight;

      // ポップアップ型はボタン領域を含めたサイズを基準にする
      if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT && ad.movieSize.isLandscape()) {
        baseWidth = Dimensions.getBaseWidth(ad.movieSize);
        switch (ad.movieSize.sizeType) {
          case W640_H360:
            baseHeight = 720;
            break;
          case W300_H250:
            baseHeight = 360;
            break;
          case W600_H500:
            baseHeight = 720;
            break;
          case W320_H180:
            baseHeight = 360;
            break;
          default:
            throw new IllegalArgumentException("MovieSize must be landscape");
        }
      } else {
        baseWidth = ad.movieSize.width;
        baseHeight = ad.movieSize.height;
      }

      final int adUnitSizeWidth;
      final int adUnitSizeHeight;

      // The two aspect ratios are compared by cross-multiplying. A 660x720 base on a 1080x1920
      // screen gives 660*1920 > 720*1080, so width becomes 1080*screenRatio (972 at 0.9) and
      // height 972*720/660 = 1060.
      boolean scalingByHeight = (baseWidth * screenHeight) > (baseHeight * screenWidth);
      if (scalingByHeight) {
        adUnitSizeWidth = (int) (screenWidth * ad.screenRatio);
        adUnitSizeHeight = adUnitSizeWidth * baseHeight / baseWidth;
      } else {
        adUnitSizeHeight = (int) (screenHeight * ad.screenRatio);
        adUnitSizeWidth = adUnitSizeHeight * baseWidth / baseHeight;
      }

      // A unit larger than the screen is reported as an error and nothing is loaded.
      if (adUnitSizeHeight > screenHeight || adUnitSizeWidth > screenWidth) {
        adSlot.onError(OemFiveAdListener.ErrorCode.INTERNAL_ERROR, TAG + ": ad is larger than screen");
        sized = null;
      } else {
        // ポップアップ型では動画用の領域と広告枠のサイズが異なる
        final int movieUnitAreaWidth;
        final int movieUnitAreaHeight;
        final SizedAd.AreaPx movieUnitArea;
        if (format == OemFiveAdFormat.INTERSTITIAL_PORTRAIT && ad.movieSize.isLandscape()) {
          // baseWidthはbuttonViewをいれたとき、内部componentのスケールをきめる基準にする
          double rate = 1.0 * adUnitSizeWidth / Dimensions.getBaseWidth(ad.movieSize);

          final double topSpacing;
          switch (ad.movieSize.sizeType) {
            case W640_H360:
              topSpacing = 10 * rate;
              break;
            case W300_H250:
              topSpacing = 15 * rate;
              break;
            case W600_H500:
              topSpacing = 30 * rate;
              break;
            case W320_H180:
              topSpacing = 5 * rate;
              break;
            default:
              throw new IllegalArgumentException("MovieSize must be landscape");
          }

          movieUnitArea =
              new SizedAd.AreaPx(
                  (int) topSpacing,
                  (int) (Dimensions.getSpacing(ad.movieSize) * rate),
                  (int) (ad.movieSize.width * rate),
                  (int) (ad.movieSize.height * rate));
          movieUnitAreaWidth = (int) (ad.movieSize.width * rate);
          movieUnitAreaHeight = (int) (ad.movieSize.height * rate);
        } else {
          movieUnitArea = new SizedAd.AreaPx(0, 0, adUnitSizeWidth, adUnitSizeHeight);
          movieUnitAreaWidth = adUnitSizeWidth;
          movieUnitAreaHeight = adUnitSizeHeight;
        }


        // 上で作成した空間(movieUnitArea)にタイトにはる場合の大きさ
        int mwidth = ad.movieSize.width;
        int mheight = ad.movieSize.height;

        // 上下を削るか左右を削るかは範囲とアスペクト比による
        if (mwidth * movieUnitAreaHeight > mheight * movieUnitAreaWidth) {
          mwidth = movieUnitAreaWidth;
          mheight = mwidth * ad.movieSize.height / ad.movieSize.width;
        } else {
          mheight = movieUnitAreaHeight;
          mwidth = mheight * ad.movieSize.width / ad.movieSize.height;
        }
        // 動画用領域(movieUnitArea)における、動画プレイヤの再生領域
        final SizedAd.SizePx moviePlayAreaSize = new SizedAd.SizePx(mwidth, mheight);
        final SizedAd.AreaPx moviePlayArea = new SizedAd.AreaPx(0, 0, mwidth, mheight);

        // The sizes are fixed at load time from the current screen, so show later refuses to show
        // in the other orientation.
        sized = new SizedAd(ad, format, new SizedAd.SizePx(adUnitSizeWidth, adUnitSizeHeight),
            movieUnitArea, moviePlayAreaSize, moviePlayArea);
      }
    }

    // sizedがなければonLoadを通知する必要はない
    if (sized != null) {
      // onAdLoaded is reported only when sizing succeeded; every failure above has already gone to
      // onError.
      adSlot.onAdLoaded(sized);
    }
  }
}
