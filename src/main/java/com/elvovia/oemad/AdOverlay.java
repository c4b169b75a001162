/*
 * Draws the last-frame layer of a played ad: an optional still image and an invisible click region
 * inside adContainer, plus close, replay and sound buttons in overlayContainer. Rectangles from
 * adConfig are in the ad's own movie coordinates, and each is scaled into the sized movie by
 * integer proportion. build does nothing, show creates and adds the views, and remove passes each
 * view field to ViewUtils.removeFromParent. The view fields are therefore only filled once show
 * has run.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

class AdOverlay implements AdContainer {
  private static final String TAG = AdOverlay.class.getName();

  private final Context context;
  private final SizedAd sizedAd;
  private final OemAdView adView;
  private final FrameLayout adContainer;
  private final OemFiveAdController adSlot;
  private final FrameLayout overlayContainer;
  /**
   * Supplies the optional imageArea and the clickArea in source-movie coordinates; clickArea is
   * read without a null check.
   */
  private final Ad.Config.LastFrame adConfig;

  /**
   * These stay null until show creates them; imageView also stays null when there is no local
   * postview image or no image area.
   */
  private @Nullable ImageView imageView;
  private @Nullable View clickArea;
  private @Nullable View topRightButton;
  private @Nullable View topLeftButton;
  private @Nullable FrameLayout bottomRightButton;

  AdOverlay(Context context, SizedAd sizedAd, OemAdView adView, FrameLayout adContainer,
      FrameLayout overlayContainer, OemFiveAdController adSlot, Ad.Config.LastFrame adConfig) {
    this.context = context;
    this.sizedAd = sizedAd;
    this.adView = adView;
    this.adContainer = adContainer;
    this.overlayContainer = overlayContainer;
    this.adSlot = adSlot;
    this.adConfig = adConfig;
  }

  @Override
  public void build() {
    // no-op
  }

  @Override
  public void show() {

    // imageViewは画像があるときだけ作成される
    if (sizedAd.ad.postviewImage != null && sizedAd.ad.postviewImage.localPath != null
        && adConfig.imageArea != null) {
      imageView = new ImageView(context);

      // スケール
      final int width = adConfig.imageArea.width * sizedAd.movieSize.width / sizedAd.ad.movieSize.width;
      // Each value is scaled by sized movie size over source movie size, multiplying before
      // dividing so integer division truncates once. For example, an imageArea.width of 320 on a
      // 640-wide movie shown 960 wide gives 320*960/640 = 480.
      final int height = adConfig.imageArea.height * sizedAd.movieSize.height / sizedAd.ad.movieSize.height;
      final int x = adConfig.imageArea.x * sizedAd.movieSize.width / sizedAd.ad.movieSize.width;
      final int y = adConfig.imageArea.y * sizedAd.movieSize.height / sizedAd.ad.movieSize.height;

      // If the file cannot be decoded, decodeFile returns null and the view shows nothing but
      // still covers its area.
      final Bitmap bitmap = BitmapFactory.decodeFile(sizedAd.ad.postviewImage.localPath);

      imageView.setImageBitmap(bitmap);

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
      // Left and top margins place the view at (x, y) from the container's top-left corner.
      layoutParams.setMargins(x, y, 0, 0);
      adContainer.addView(imageView, layoutParams);

      // Having a listener makes the image clickable, so its taps stop here instead of reaching
      // views below it.
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // タップを受け取るだけで何もしない
        }
      });
    }

    // A transparent view, scaled like the image, that turns taps in the configured region into
    // controller clicks.
    clickArea = new View(context);

    final int clickAreaWidth = adConfig.clickArea.width * sizedAd.movieSize.width / sizedAd.ad.movieSize.width;
    final int clickAreaHeight = adConfig.clickArea.height * sizedAd.movieSize.height / sizedAd.ad.movieSize.height;
    final int clickAreaX = adConfig.clickArea.x * sizedAd.movieSize.width / sizedAd.ad.movieSize.width;
    final int clickAreaY = adConfig.clickArea.y * sizedAd.movieSize.height / sizedAd.ad.movieSize.height;

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(clickAreaWidth, clickAreaHeight);
    layoutParams.setMargins(clickAreaX, clickAreaY, 0, 0);
    adContainer.addView(clickArea, layoutParams);

    clickArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The click is reported with the player's current position.
        adSlot.onClick(adView.getCurrentPosition());
      }
    });


    // config may be null; then only the interstitial formats get a button, the close button, with
    // a default size ratio.
    final Ad.Config.ControlButtonConfig config = sizedAd.getSpecForFormat();
    topRightButton = ViewUtils.createCloseButton(context, adView, adSlot);
    topLeftButton = ViewUtils.createReplayButton(context, adView, adSlot);
    bottomRightButton = ViewUtils.createSoundButton(context, adSlot);

    final boolean showClose =
        sizedAd.adFormat == OemFiveAdFormat.INTERSTITIAL_LANDSCAPE
            || sizedAd.adFormat == OemFiveAdFormat.INTERSTITIAL_PORTRAIT;

    // Either ALL_TIME or AFTER_VIEW_THROUGH shows the button; any other type, or a null config,
    // hides it.
    final boolean showCloseButton =
        config != null && config.showCloseButtonType == Ad.Config.ShowButtonType.ALL_TIME
            || config != null && config.showCloseButtonType == Ad.Config.ShowButtonType.AFTER_VIEW_THROUGH;


    final boolean showReplayButton =
        config != null && config.showReplayButtonType == Ad.Config.ShowButtonType.ALL_TIME
            || config != null && config.showReplayButtonType == Ad.Config.ShowButtonType.AFTER_VIEW_THROUGH;

    final boolean showSoundButton =
        config != null && config.showSoundButtonType == Ad.Config.ShowButtonType.ALL_TIME
            || config != null && config.showSoundButtonType == Ad.Config.ShowButtonType.AFTER_VIEW_THROUGH;

    if (showClose || showCloseButton) {
      // The size comes from adUnitSize.width times the ratio, truncated: a width of 600 with the
      // default 0.09375 gives 56.
      final int closeMargin = (int) (sizedAd.adUnitSize.width * (config != null ? config.closeButtonRatio : 0.09375));
      overlayContainer.addView(topRightButton,
          ViewUtils.createLayoutParams(Ad.Config.CornerPosition.TOP_RIGHT, closeMargin, 0,
              sizedAd.adUnitSize.width, sizedAd.adUnitSize.height));
    }

    if (showReplayButton) {
      // config is non-null here because showReplayButton is false whenever config is null.
      final int replayMargin = (int) (sizedAd.adUnitSize.width * config.replayButtonRatio);
      overlayContainer.addView(topLeftButton,
          ViewUtils.createLayoutParams(Ad.Config.CornerPosition.TOP_LEFT, replayMargin, 0,
              sizedAd.adUnitSize.width, sizedAd.adUnitSize.height));
    }

    if (showSoundButton) {
      final int soundMargin = (int) (sizedAd.adUnitSize.width * config.soundButtonRatio);
      // The sound button is anchored to the movie area's bottom-right corner (its offset plus the
      // movie size) rather than to the whole ad unit.
      overlayContainer.addView(bottomRightButton,
          ViewUtils.createLayoutParams(Ad.Config.CornerPosition.BOTTOM_RIGHT, soundMargin, 0,
              sizedAd.movieUnitArea.x + sizedAd.movieSize.width,
              sizedAd.movieUnitArea.y + sizedAd.movieSize.height));
    }
  }

  @Override
  public void remove() {
    // 追加したビューを取り除く
    ViewUtils.removeFromParent(imageView);
    ViewUtils.removeFromParent(clickArea);
    ViewUtils.removeFromParent(topRightButton);
    ViewUtils.removeFromParent(topLeftButton);
    ViewUtils.removeFromParent(bottomRightButton);
  }

  @Override
  public FrameLayout getContainerView() {
    // Returns the sound-button frame built in show, or null before show.
    return bottomRightButton;
  }
}
