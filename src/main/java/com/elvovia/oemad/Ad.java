/*
 * Holds one ad as plain mutable fields, together with nested classes for its layout settings and
 * integer-coded enums for each setting type. getResources walks the movie, the two preview images
 * and the layout tree to collect every NonSharedResource. getSharedResources walks the same tree
 * for SharedResource entries and also adds whole lists held by several sections.
 * findSharedResource and isCacheDeletable are built on those two collectors. Both collectors build
 * a new list on every call, so their results always reflect the fields as they are now. Each
 * enum's fromCode turns a code back into its constant and throws the checked
 * UnknownEnumValueException when no constant matches.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

// 広告クラス
final class Ad {
    @NonNull String ots;
    /**
     * A boxed Long with no default, so unboxing it before it is assigned throws
     * NullPointerException.
     */
    @NonNull Long timestampMs;
    @NonNull CcId ccId;
    @Nullable AdTrigger frequencyCapType;
    @NonNull Long campaignEndTimestampMs;
    @NonNull Double screenRatio = 0.9;
    @NonNull AdSize movieSize;
    /**
     * Defaults to REDIRECT_IN_BROWSER, code 0, so an ad built without a redirect setting still has
     * a non-null constant.
     */
    @NonNull SdkRedirectType sdkRedirectType = SdkRedirectType.REDIRECT_IN_BROWSER;
    @Nullable String appUrl;
    @Nullable List<String> blackListedSlotIds;
    @Nullable List<String> whiteListedSlotIds;

    /**
     * The only resource that getResources adds without a check. If it were left null, the list
     * would hold a null element, and isCacheDeletable would throw when it reads isTotal on that
     * element.
     */
    @NonNull NonSharedResource movie;
    /**
     * getResources adds this image only when it is non-null; the postview image below is handled
     * the same way.
     */
    @Nullable NonSharedResource previewImage;
    @Nullable NonSharedResource postviewImage;

    @Nullable String adParameter;
    @Nullable Object restriction;
    @Nullable String advertiserName;
    @Nullable String additionalText;
    @Nullable List<ExtraTrackingBeacon> extraTrackingBeacons = new ArrayList<>();
    /**
     * Root of the layout settings. When it is null, getResources returns only the movie and any
     * preview or postview image, and getSharedResources returns an empty list.
     */
    @Nullable Config config;
    @Nullable Vast vast;
    /**
     * A boxed Integer with no default, like timestampMs; it is neither read nor printed by any
     * method in this class.
     */
    @NonNull Integer priority;
    /**
     * toString prints it first; no other method in this class reads it.
     */
    String jsonString;
    /**
     * Starts false and is printed by toString; no method in this class changes it.
     */
    boolean deletedByCachedAdOperation = false;

    /**
     * Collects every NonSharedResource the ad refers to: the movie and optional images first, then
     * custom-layout objects, then the full-screen buttons. Only the nonSharedResource slot of each
     * ResourceOrImage is read; the sharedResource slot is left to getSharedResources, so together
     * the two methods cover both kinds.
     */
    final List<NonSharedResource> getResources() {
        // A new list on every call, so callers may change it freely. The elements are the ad's own
        // resource objects, though, so setting localPath or isTotal on an element changes this ad.
        List<NonSharedResource> result = new ArrayList<>();
        // The movie always comes first, so the result is never empty and index 0 is the movie.
        result.add(movie);
        if (previewImage != null) result.add(previewImage);
        if (postviewImage != null) result.add(postviewImage);
        if (config != null) {
            if (config.customLayoutConfig != null) {
                // Each layout object can add one resource through resourceOrImage and any number
                // through animatedImage frames. HTML objects are skipped here because they carry
                // only shared resources.
                for (final Config.CustomLayoutObjectConfig objectConfig :
                        config.customLayoutConfig.objects) {
                    // Both checks are needed because a ResourceOrImage may hold only a shared
                    // resource, or nothing in this slot.
                    if (objectConfig.object.resourceOrImage != null &&
                            objectConfig.object.resourceOrImage.nonSharedResource != null) {
                        result.add(objectConfig.object.resourceOrImage.nonSharedResource);
                    }
                    if (objectConfig.object.animatedImage != null) {
                        // Each frame of an animated image is checked on its own, so a two-frame
                        // image of non-shared files adds two entries.
                        for (final ResourceOrImage rOI : objectConfig.object.animatedImage.images) {
                            if (rOI.nonSharedResource != null) {
                                result.add(rOI.nonSharedResource);
                            }
                        }
                    }
                }
            }
            // The seven checks below cover four mid-stage resources (exit button, redirect button,
            // and the enabled and disabled faces of the sound toggle) and three post-stage
            // resources (exit button, redirect button and the call-to-action image).
            if (config.newFullScreenConfig != null) {
                final NewFullScreenConfig newFullScreenConfig = config.newFullScreenConfig;
                // midConfig and the button's object are read without a null check, relying on
                // their @NonNull marks. The && chain stops at the first null link, so deeper
                // fields are read only when their parents exist.
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.nonSharedResource);
                }
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.nonSharedResource);
                }
                // The sound toggle has two faces, so this block and the next gather enabledObject
                // and disabledObject separately. One toggle button can therefore add two
                // resources.
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage.nonSharedResource);
                }
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage.nonSharedResource);
                }
                // postConfig is read without a check, like midConfig; the call-to-action placement
                // itself is optional and is checked first.
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.nonSharedResource);
                }
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.nonSharedResource);
                }
                // The call-to-action image is a ResourceOrImage held directly rather than inside
                // an ElementObject, so this chain is one level shorter than the button chains.
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image.nonSharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image.nonSharedResource);
                }
            }
        }
        // Entries are not de-duplicated. For example, a movie, a preview image and one
        // custom-layout object with a two-frame animated image of non-shared files give four
        // entries: the movie, the preview image, frame 1 and frame 2.
        return result;
    }

    /**
     * Collects shared resources the same way getResources collects non-shared ones. It also adds
     * whole lists from the post-movie HTML prompt, the popup interstitial, the bounce and in-feed
     * sections and custom-layout HTML objects. The movie and the preview and postview images are
     * never shared, so nothing is added before config is inspected.
     */
    final List<SharedResource> getSharedResources() {
        List<SharedResource> result = new ArrayList<>();
        if (config != null) {
            // The HTML prompt's list is marked @Nullable, so it is checked before addAll, which
            // would throw on a null argument.
            if (config.postMovieConfig != null && config.postMovieConfig.htmlPrompt != null &&
                    config.postMovieConfig.htmlPrompt.sharedResources != null) {
                result.addAll(config.postMovieConfig.htmlPrompt.sharedResources);
            }
            // The popup's sharedResources is @NonNull and starts as an empty list, so it is added
            // without a check once the popup section exists.
            if (config.interstitialPortraitConfig != null &&
                    config.interstitialPortraitConfig.popupInterstitialConfig != null) {
                result.addAll(config.interstitialPortraitConfig.popupInterstitialConfig.sharedResources);
            }
            // Like the popup list, the bounce list is initialized and marked @NonNull, so only
            // bounceConfig itself is checked.
            if (config.bounceConfig != null) {
                result.addAll(config.bounceConfig.sharedResources);
            }
            // The in-feed list is marked @Nullable, so here the list is checked as well as its
            // section.
            if (config.inFeedConfig != null && config.inFeedConfig.sharedResources != null) {
                result.addAll(config.inFeedConfig.sharedResources);
            }
            // Custom-layout objects add shared resources in three ways: one image, animated-image
            // frames and an embedded HTML prompt's list.
            if (config.customLayoutConfig != null) {
                for (final Config.CustomLayoutObjectConfig objectConfig :
                        config.customLayoutConfig.objects) {
                    if (objectConfig.object.resourceOrImage != null &&
                            objectConfig.object.resourceOrImage.sharedResource != null) {
                        result.add(objectConfig.object.resourceOrImage.sharedResource);
                    }
                    if (objectConfig.object.animatedImage != null) {
                        for (final ResourceOrImage rOI : objectConfig.object.animatedImage.images) {
                            if (rOI.sharedResource != null) {
                                result.add(rOI.sharedResource);
                            }
                        }
                    }
                    // HTML objects reuse HtmlPrompt, so the same nullable list rule as the
                    // post-movie prompt applies.
                    if (objectConfig.object.html != null &&
                            objectConfig.object.html.sharedResources != null) {
                        result.addAll(objectConfig.object.html.sharedResources);
                    }
                }
            }
            // The same seven button and image paths as in getResources, reading the sharedResource
            // slot instead of nonSharedResource.
            if (config.newFullScreenConfig != null) {
                final NewFullScreenConfig newFullScreenConfig = config.newFullScreenConfig;
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.enabledObject.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.midConfig.midButtonPlacementConfig != null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage !=
                                null &&
                        newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.midConfig.midButtonPlacementConfig.toggleSoundButtonConfig.disabledObject.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.exitButtonConfig.object.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.redirectButtonConfig.object.resourceOrImage.sharedResource);
                }
                if (newFullScreenConfig.postConfig.callToActionButtonPlacementConfig != null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image !=
                                null &&
                        newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image.sharedResource !=
                                null) {
                    result.add(newFullScreenConfig.postConfig.callToActionButtonPlacementConfig.image.sharedResource);
                }
            }
        }
        // As with getResources, duplicates are kept. A shared file listed by both the bounce
        // section and a custom-layout HTML object appears twice, which is harmless for
        // isCacheDeletable but means the size of this list is not a count of distinct files.
        return result;
    }

    /**
     * Rebuilds the whole shared list and returns the first entry whose url equals the argument, or
     * null when nothing matches or the list is empty. Since the list is rebuilt on each call, the
     * cost grows with the size of the config. The argument is compared with url, not with the
     * resourceId field.
     */
    @Nullable final SharedResource findSharedResource(String resourceId) {
        for (final SharedResource r : getSharedResources()) {
            // r.url is the receiver of equals, so a null argument makes every comparison false and
            // the method returns null.
            if (r.url.equals(resourceId)) {
                return r;
            }
        }
        return null;
    }

    // すべてのリソースの isTotal が true の場合のみ true を返す
    final boolean isCacheDeletable() {
        // Non-shared resources are checked first, and the first one whose isTotal is still false
        // ends the method early.
        for (final NonSharedResource r : getResources()) {
            if (!r.isTotal) {
                return false;
            }
        }
        // Reached only when every non-shared resource is total; shared resources must then pass
        // the same test.
        for (final SharedResource r : getSharedResources()) {
            if (!r.isTotal) {
                return false;
            }
        }
        // Because getResources always includes the movie, true never comes from two empty lists.
        // For example, with the movie and preview total and one shared file not total, the method
        // returns false in the second loop.
        return true;
    }

    /**
     * Nested objects print through their own toString, so one call walks the whole config tree;
     * jsonString comes first and can make the output long.
     */
    @Override
    public final String toString() {
        return "Ad{" + "jsonString='" + jsonString + '\'' + ", ots='" + ots + '\'' + ", timestampMs=" +
                timestampMs + ", ccId=" + ccId + ", frequencyCapType=" + frequencyCapType +
                ", campaignEndTimestampMs=" + campaignEndTimestampMs + ", screenRatio=" +
                screenRatio + ", movieSize=" + movieSize + ", sdkRedirectType=" + sdkRedirectType +
                ", appUrl=" + appUrl + ", blackListedSlotIds=" + blackListedSlotIds +
                ", whiteListedSlotIds=" + whiteListedSlotIds + ", movie=" + movie +
                ", previewImage=" + previewImage + ", postviewImage=" + postviewImage +
                ", adParameter='" + adParameter + '\'' + ", restriction=" + restriction +
                ", advertiserName='" + advertiserName + '\'' + ", extraTrackingBeacons=" +
                extraTrackingBeacons + ", config=" + config + ", deletedByCachedAdOperation=" +
                deletedByCachedAdOperation + '}';
    }

    /**
     * Each constant carries the integer code that fromCode looks up. Lookup goes by value, not by
     * ordinal, so reordering the constants keeps codes 0 to 3 tied to the same names.
     */
    enum SdkRedirectType {
        REDIRECT_IN_BROWSER(0),
        REDIRECT_IN_WEBVIEW(1),
        BEACON(2),
        REDIRECT_TO_APP(3);

        final int value;

        SdkRedirectType(final int value) {
            this.value = value;
        }

        /**
         * A linear search over values(), which returns a new array on each call. fromCode(3) gives
         * REDIRECT_TO_APP, and fromCode(4) throws the checked UnknownEnumValueException, so
         * callers must catch or declare it.
         */
        static SdkRedirectType fromCode(final int value) throws UnknownEnumValueException {
            for (final SdkRedirectType v : SdkRedirectType.values()) {
                if (v.value == value) return v;
            }
            throw new UnknownEnumValueException(SdkRedirectType.class, value);
        }
    }

    /**
     * Groups the four full-screen stages. Both collectors read midConfig and postConfig without
     * null checks, so both must be set whenever this object is attached to a Config.
     */
    final static class NewFullScreenConfig {
        @NonNull FullScreenConfigs.EnterConfig enterConfig;
        @NonNull FullScreenConfigs.ExitConfig  exitConfig;
        @NonNull FullScreenConfigs.MidConfig   midConfig;
        @NonNull FullScreenConfigs.PostConfig  postConfig;

        @Override
        public final String toString() {
            return "NewFullScreenConfig{" +
                    "enterConfig=" +
                    enterConfig +
                    ", exitConfig=" +
                    exitConfig +
                    ", midConfig=" +
                    midConfig +
                    ", postConfig=" +
                    postConfig +
                    '}';
        }
    }

    final static class Config {
        @Nullable MidMovieConfig        midMovieConfig;
        @Nullable PostMovieConfig       postMovieConfig;
        @Nullable InterstitialLandscapeConfig interstitialLandscapeConfig;
        @Nullable InterstitialPortraitConfig  interstitialPortraitConfig;
        @Nullable InFeedConfig          inFeedConfig;
        @Nullable BounceConfig          bounceConfig;
        @Nullable W320H180Config        w320H180Config;
        @Nullable W300H250Config        w300H250Config;
        @Nullable CustomLayoutConfig    customLayoutConfig;
        @Nullable NewFullScreenConfig   newFullScreenConfig;

        @Override
        public final String toString() {
            return "Config{" +
                    "midMovieConfig=" + midMovieConfig +
                    ", postMovieConfig=" + postMovieConfig +
                    ", interstitialLandscapeConfig=" + interstitialLandscapeConfig +
                    ", interstitialPortraitConfig=" + interstitialPortraitConfig +
                    ", inFeedConfig=" + inFeedConfig +
                    ", bounceConfig=" + bounceConfig +
                    ", w320H180Config=" + w320H180Config +
                    ", w300H250Config=" + w300H250Config +
                    ", customLayoutConfig=" + customLayoutConfig +
                    ", newFullScreenConfig=" + newFullScreenConfig +
                    '}';
        }

        /**
         * Both positions start as NONE, code 0, so they are never null even when no value is
         * assigned.
         */
        final static class MidMovieConfig {
            @NonNull CornerPosition infoIconPosition  = CornerPosition.NONE;
            @NonNull CornerPosition countDownPosition = CornerPosition.NONE;

            @Override
            public final String toString() {
                return "MidMovieConfig{" +
                        "infoIconPosition=" + infoIconPosition +
                        ", countDownPosition=" + countDownPosition +
                        '}';
            }
        }

        /**
         * Of the three optional holders, only htmlPrompt is read by getSharedResources; osPrompt
         * and lastFrame hold text and geometry only.
         */
        final static class PostMovieConfig {
            @NonNull PostMovieEventType     postMovieEventType;
            @NonNull PostMovieLayoutType    postMovieLayoutType;
            @Nullable OsPrompt              osPrompt;
            @Nullable HtmlPrompt            htmlPrompt;
            @Nullable LastFrame             lastFrame;

            @Override
            public final String toString() {
                return "PostMovieConfig{" +
                        "postMovieEventType=" +
                        postMovieEventType +
                        ", postMovieLayoutType=" + postMovieLayoutType +
                        ", htmlPrompt=" + htmlPrompt +
                        ", lastFrame=" + lastFrame +
                        '}';
            }
        }

        final static class OsPrompt {
            String titleText;
            String descriptionText;
            @Nullable String installButtonText;
            @Nullable String backButtonText;

            @Override
            public final String toString() {
                return "OsPrompt{" +
                        "titleText='" +
                        titleText + '\'' +
                        ", descriptionText='" +
                        descriptionText +
                        '\'' +
                        ", installButtonText='" +
                        installButtonText +
                        '\'' +
                        ", backButtonText='" +
                        backButtonText +
                        '\'' +
                        '}';
            }
        }

        /**
         * Used both as the post-movie prompt and as a custom-layout HTML object. In both places
         * getSharedResources adds its list only when the list is non-null, even though the list
         * starts empty.
         */
        final static class HtmlPrompt {
            @NonNull String                       layoutPatternId;
            @NonNull Integer                      width;
            @NonNull Integer                      height;
            @Nullable List<SharedResource>        sharedResources = new ArrayList<>();
            @NonNull String                       html;

            @Override
            public final String toString() {
                return "HtmlPrompt{" +
                        "layoutPatternId=" +
                        layoutPatternId +
                        ", width=" + width +
                        ", height=" + height +
                        ", sharedResources=" + sharedResources +
                        ", html='" + html + '\'' +
                        '}';
            }
        }

        /**
         * imageArea may be null, while clickArea is marked as required.
         */
        final static class LastFrame {
            @NonNull Integer                width;
            @NonNull Integer                height;
            @Nullable RectangleArea         imageArea;
            @NonNull RectangleArea          clickArea;

            @Override
            public final String toString() {
                return "LastFrame{" +
                        "width=" + width +
                        ", height=" + height +
                        ", imageArea=" + imageArea +
                        ", clickArea=" + clickArea +
                        '}';
            }
        }

        /**
         * All four values are boxed Integers, so using one in int arithmetic before it is set
         * throws NullPointerException.
         */
        final static class RectangleArea {
            @NonNull Integer                x;
            @NonNull Integer                y;
            @NonNull Integer                width;
            @NonNull Integer                height;

            @Override
            public final String toString() {
                return "RectangleArea{" +
                        "x=" + x +
                        ", y=" + y +
                        ", width=" + width +
                        ", height=" + height +
                        '}';
            }
        }

        /**
         * The same fields as the landscape section plus popupInterstitialConfig, which is the only
         * part that adds resources.
         */
        final static class InterstitialPortraitConfig {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig           clickConfig;
            @Nullable PreMovieConfig        preMovieConfig;
            @Nullable PopupInterstitialConfig     popupInterstitialConfig;

            @Override
            public final String toString() {
                return "InterstitialPortraitConfig{" +
                        "controlButtonConfig=" +
                        controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        ", preMovieConfig=" + preMovieConfig +
                        ", popupInterstitialConfig=" + popupInterstitialConfig +
                        '}';
            }
        }

        /**
         * The image URLs here are plain strings that neither collector reads; only sharedResources
         * is gathered, added in full and without a null check.
         */
        final static class PopupInterstitialConfig {
            @NonNull Integer designId;
            @NonNull String backgroundImageUrl;
            @NonNull String notClickableButtonImageUrl;
            @NonNull String clickableButtonImageUrl;
            @NonNull String buttonText;
            @NonNull String notClickableButtonTextColor;
            @NonNull String clickableButtonTextColor;
            @NonNull List<SharedResource> sharedResources = new ArrayList<>();

            @Override
            public final String toString() {
                return "PopupInterstitialConfig{" +
                        "designId=" + designId +
                        ", backgroundImageUrl='" + backgroundImageUrl + '\'' +
                        ", notClickableButtonImageUrl='" + notClickableButtonImageUrl + '\'' +
                        ", clickableButtonImageUrl='" + clickableButtonImageUrl + '\'' +
                        ", buttonText='" + buttonText + '\'' +
                        ", notClickableButtonTextColor='" + notClickableButtonTextColor + '\'' +
                        ", clickableButtonTextColor='" + clickableButtonTextColor + '\'' +
                        ", sharedResources=" + sharedResources +
                        '}';
            }
        }

        /**
         * Holds no resource fields, so neither collector looks at this section.
         */
        final static class InterstitialLandscapeConfig {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig  clickConfig;
            @Nullable PreMovieConfig        preMovieConfig;

            @Override
            public final String toString() {
                return "InterstitialLandscapeConfig{" +
                        "controlButtonConfig=" + controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        ", preMovieConfig=" + preMovieConfig +
                        '}';
            }
        }

        final static class InFeedConfig {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig  clickConfig;
            @NonNull Integer                width;
            @NonNull Integer                height;
            @Nullable String                descriptionText;
            @Nullable String                buttonText;
            @NonNull Integer                movieX;
            @NonNull Integer                movieY;
            @Nullable List<SharedResource> sharedResources = new ArrayList<>();
            @NonNull String                       html;

            @Override
            public final String toString() {
                return "InFeedConfig{" +
                        "controlButtonConfig=" +
                        controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        ", width=" + width +
                        ", height=" + height +
                        ", descriptionText='" +
                        descriptionText +
                        '\'' +
                        ", buttonText='" + buttonText + '\'' +
                        ", movieX=" + movieX +
                        ", movieY=" + movieY +
                        ", sharedResources=" + sharedResources +
                        ", html='" + html + '\'' +
                        '}';
            }
        }

        final static class BounceConfig {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig  clickConfig;
            @NonNull Integer designId;
            @Nullable String backgroundColor;
            @NonNull String notClickableButtonImageUrl;
            @NonNull String clickableButtonImageUrl;
            @NonNull String buttonText;
            @NonNull String notClickableButtonTextColor;
            @NonNull String clickableButtonTextColor;
            @NonNull List<SharedResource> sharedResources = new ArrayList<>();

            @Override
            public final String toString() {
                return "BounceConfig{" +
                        "controlButtonConfig=" + controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        ", designId=" + designId +
                        ", bgColor='" + backgroundColor + '\'' +
                        ", notClickableButtonImageUrl='" +
                        notClickableButtonImageUrl + '\'' +
                        ", clickableButtonImageUrl='" + clickableButtonImageUrl +
                        '\'' +
                        ", buttonText='" + buttonText + '\'' +
                        ", notClickableButtonTextColor='" +
                        notClickableButtonTextColor + '\'' +
                        ", clickableButtonTextColor='" +
                        clickableButtonTextColor + '\'' +
                        ", sharedResources=" + sharedResources +
                        '}';
            }
        }

        /**
         * Only button and click settings; nothing here is read by the resource collectors.
         */
        final static class W320H180Config {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig  clickConfig;

            @Override
            public final String toString() {
                return "W320H180Config{" +
                        ", controlButtonConfig=" + controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        '}';
            }
        }

        /**
         * Same shape as the W320H180 section, with no resource fields.
         */
        final static class W300H250Config {
            @Nullable ControlButtonConfig   controlButtonConfig;
            @Nullable ClickConfig  clickConfig;

            @Override
            public final String toString() {
                return "W300H250Config{" +
                        "controlButtonConfig=" + controlButtonConfig +
                        ", clickConfig=" + clickConfig +
                        '}';
            }
        }

        /**
         * objects is the list both collectors iterate. clicks holds only geometry and conditions,
         * so it adds nothing to resource collection. Both lists start empty, so a layout with no
         * entries adds nothing.
         */
        final static class CustomLayoutConfig {
            @NonNull Integer                width;
            @NonNull Integer                height;
            @NonNull List<CustomLayoutObjectConfig> objects = new ArrayList<>();
            @NonNull List<CustomLayoutClickConfig>  clicks = new ArrayList<>();

            @Override
            public final String toString() {
                return "CustomLayoutConfig{" +
                        "width=" + width +
                        ", height=" + height +
                        ", objects=" + objects +
                        ", clicks=" + clicks +
                        '}';
            }
        }

        /**
         * Position, stacking and size are boxed Integers without defaults; condition is the only
         * optional part.
         */
        final static class CustomLayoutClickConfig {
            @NonNull CustomLayoutClickType  clickType;
            @NonNull Integer                x;
            @NonNull Integer                y;
            @NonNull Integer                zIndex;
            @NonNull Integer                width;
            @NonNull Integer                height;
            @Nullable CustomLayoutCondition condition;

            @Override
            public final String toString() {
                return "CustomLayoutClickConfig{" +
                        "clickType=" + clickType +
                        ", x=" + x +
                        ", y=" + y +
                        ", zIndex=" + zIndex +
                        ", width=" + width +
                        ", height=" + height +
                        ", condition=" + condition +
                        '}';
            }
        }

        /**
         * object is read by both collectors without a null check, so every entry in
         * CustomLayoutConfig.objects must have one.
         */
        final static class CustomLayoutObjectConfig {
            @NonNull CustomLayoutObject object;
            @NonNull Integer            x;
            @NonNull Integer            y;
            @NonNull Integer            zIndex;
            @NonNull Integer            width;
            @NonNull Integer            height;
            @Nullable CustomLayoutCondition condition;

            @Override
            public final String toString() {
                return "CustomLayoutObjectConfig{" +
                        "object=" + object +
                        ", x=" + x +
                        ", y=" + y +
                        ", zIndex=" + zIndex +
                        ", width=" + width +
                        ", height=" + height +
                        ", condition=" + condition +
                        '}';
            }
        }

        /**
         * All three buttons default to NONE with the same ratio of 0.09375, so a section built
         * without button data still holds non-null values for all six fields.
         */
        final static class ControlButtonConfig {
            @NonNull ShowButtonType showCloseButtonType = ShowButtonType.NONE;
            @NonNull ShowButtonType showReplayButtonType = ShowButtonType.NONE;
            @NonNull ShowButtonType showSoundButtonType = ShowButtonType.NONE;
            @NonNull Double closeButtonRatio = 0.09375;
            @NonNull Double replayButtonRatio = 0.09375;
            @NonNull Double soundButtonRatio = 0.09375;

            @Override
            public final String toString() {
                return "ControlButtonConfig{" +
                        "showCloseButtonType=" + showCloseButtonType +
                        ", showReplayButtonType=" + showReplayButtonType +
                        ", showSoundButtonType=" + showSoundButtonType +
                        ", closeButtonRatio=" + closeButtonRatio +
                        ", replayButtonRatio=" + replayButtonRatio +
                        ", soundButtonRatio=" + soundButtonRatio +
                        '}';
            }
        }

        /**
         * Defaults to ClickType NONE and an enablePlaytimeMs of 0, so neither field starts null.
         */
        final static class ClickConfig {
            @NonNull ClickType clickType = ClickType.NONE;
            @NonNull Integer enablePlaytimeMs = 0;

            @Override
            public final String toString() {
                return "ClickConfig{" +
                        "clickType=" + clickType +
                        ", enablePlaytimeMs=" + enablePlaytimeMs +
                        '}';
            }
        }

        /**
         * effectType defaults to NONE; lengthMs and color stay null unless they are assigned.
         */
        final static class PreMovieConfig {
            @Nullable Long lengthMs;
            @Nullable String color;
            @NonNull AnimationType effectType = AnimationType.NONE;

            @Override
            public final String toString() {
                return "PreMovieConfig{" + "effectType=" + effectType +
                        ", lengthMs=" + lengthMs +
                        ", color='" + color + '\'' +
                        '}';
            }
        }

        /**
         * Both enum conditions default to ALWAYS, code 0, while timeRange stays null unless it is
         * assigned.
         */
        final static class CustomLayoutCondition {
            @Nullable TimeRange timeRange;
            @NonNull SoundCondition soundCondition = SoundCondition.ALWAYS;
            @NonNull PlaybackCondition playbackCondition = PlaybackCondition.ALWAYS;

            @Override
            public final String toString() {
                return "CustomLayoutCondition{" +
                        "timeRange=" + timeRange +
                        ", soundCondition=" + soundCondition +
                        ", playbackCondition=" + playbackCondition +
                        '}';
            }
        }

        /**
         * objectType names one of five kinds, but the payload fields are independent. The
         * collectors read resourceOrImage, animatedImage and html whatever objectType says, so a
         * stray payload on an object of another type is still collected.
         */
        final static class CustomLayoutObject {
            @NonNull CustomLayoutObjectType objectType;
            @Nullable CustomLayoutObjectText text;
            @Nullable ResourceOrImage resourceOrImage;
            @Nullable CustomLayoutObjectMovie movie;
            @Nullable HtmlPrompt html;
            @Nullable CustomLayoutObjectAnimatedImage animatedImage;

            @Override
            public final String toString() {
                return "CustomLayoutObject{" +
                        "objectType=" + objectType +
                        ", text=" + text +
                        ", resourceOrImage=" + resourceOrImage +
                        ", movie=" + movie +
                        ", html=" + html +
                        '}';
            }
        }

        /**
         * Text and both colors are required strings; no method here parses the colors.
         */
        final static class CustomLayoutObjectText {
            @NonNull String text;
            @NonNull String textColorArgb;
            @NonNull String backgroundColorArgb;

            @Override
            public final String toString() {
                return "CustomLayoutObjectText{" +
                        "text='" + text + '\'' +
                        ", textColorArgb='" + textColorArgb + '\'' +
                        ", backgroundColorArgb='" + backgroundColorArgb + '\'' +
                        '}';
            }
        }

        /**
         * cropConfig is optional and holds only geometry, so movie objects add nothing to resource
         * collection.
         */
        final static class CustomLayoutObjectMovie {
            @Nullable CustomLayoutObjectMovieCropConfig cropConfig;

            @Override
            public final String toString() {
                return "CustomLayoutObjectMovie{" +
                        "cropConfig=" + cropConfig +
                        '}';
            }
        }

        /**
         * Four boxed Integers describing the crop rectangle, with no defaults.
         */
        final static class CustomLayoutObjectMovieCropConfig {
            @NonNull Integer x;
            @NonNull Integer y;
            @NonNull Integer width;
            @NonNull Integer height;

            @Override
            public final String toString() {
                return "CustomLayoutObjectMovieCropConfig{" +
                        "x=" + x +
                        ", y=" + y +
                        ", width=" + width +
                        ", height=" + height +
                        '}';
            }
        }

        /**
         * images starts empty. Each frame may hold either kind of resource, and the two collectors
         * split the frames between them by which slot is filled.
         */
        final static class CustomLayoutObjectAnimatedImage {
            @NonNull Boolean repeated;
            @NonNull Integer periodMs;
            @NonNull List<ResourceOrImage> images = new ArrayList<>();

            @Override
            public final String toString() {
                return "CustomLayoutObjectAnimatedImage{" +
                        "repeated=" + repeated +
                        ", images=" + images +
                        ", peroidMs=" + periodMs +
                        '}';
            }
        }

        /**
         * Codes run 0 to 3, and NONE is the default that ControlButtonConfig uses for all three
         * buttons.
         */
        enum ShowButtonType {
            NONE(0),
            ALL_TIME(1),
            AFTER_VIEW_THROUGH(2),
            BEFORE_VIEW_THROUGH(3);

            final int value;

            ShowButtonType(final int value) {
                this.value = value;
            }

            /**
             * fromCode(2) returns AFTER_VIEW_THROUGH, and fromCode(-1) throws
             * UnknownEnumValueException naming this enum and -1.
             */
            static ShowButtonType fromCode(final int value) throws UnknownEnumValueException {
                for (final ShowButtonType v : ShowButtonType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ShowButtonType.class, value);
            }
        }

        /**
         * Codes 0 to 4; ElementPosition reuses the same five names and codes and adds five more.
         */
        enum CornerPosition {
            NONE(0),
            TOP_LEFT(1),
            TOP_RIGHT(2),
            BOTTOM_LEFT(3),
            BOTTOM_RIGHT(4);

            final int value;

            CornerPosition(final int value) {
                this.value = value;
            }

            static CornerPosition fromCode(final int value) throws UnknownEnumValueException {
                for (final CornerPosition v : CornerPosition.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(CornerPosition.class, value);
            }
        }

        /**
         * NONE is code 0; fromCode(3) throws because the highest code is 2.
         */
        enum PostMovieEventType {
            NONE(0),
            REPLAY_WITH_BEACON(1),
            REPLAY_WITHOUT_BEACON(2);

            final int value;

            PostMovieEventType(final int value) {
                this.value = value;
            }

            static PostMovieEventType fromCode(final int value) throws UnknownEnumValueException {
                for (final PostMovieEventType v : PostMovieEventType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(PostMovieEventType.class, value);
            }
        }

        /**
         * Codes 0 to 3. No field in PostMovieConfig is set from this value by the shown code, so
         * all three prompt holders may coexist regardless of it.
         */
        enum PostMovieLayoutType {
            NONE(0),
            OS_PROMPT(1),
            HTML_PROMPT(2),
            LAST_FRAME(3);

            final int value;

            PostMovieLayoutType(final int value) {
                this.value = value;
            }

            static PostMovieLayoutType fromCode(final int value) throws UnknownEnumValueException {
                for (final PostMovieLayoutType v : PostMovieLayoutType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(PostMovieLayoutType.class, value);
            }
        }

        /**
         * Codes 0 to 4 line up with the first five constants of CustomLayoutClickType, but the two
         * are separate types.
         */
        enum ClickType {
            NONE(0),
            PAUSE_RESUME(1),
            REDIRECT(2),
            PLAY_IN_FULLSCREEN(3),
            TOGGLE_SOUND(4);

            final int value;

            ClickType(final int value) {
                this.value = value;
            }

            static ClickType fromCode(final int value) throws UnknownEnumValueException {
                for (final ClickType v : ClickType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ClickType.class, value);
            }
        }

        /**
         * NONE is the default effect in PreMovieConfig; fromCode(3) throws.
         */
        enum AnimationType {
            NONE(0),
            FADE_IN(1),
            SCALE(2);

            final int value;

            AnimationType(final int value) {
                this.value = value;
            }

            static AnimationType fromCode(final int value) throws UnknownEnumValueException {
                for (final AnimationType v : AnimationType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(AnimationType.class, value);
            }
        }

        /**
         * Extends ClickType's codes 0 to 4 with REPLAY 5 and CLOSE 6. ClickType.fromCode(5)
         * throws, while this enum's fromCode(5) returns REPLAY.
         */
        enum CustomLayoutClickType {
            NONE(0),
            PAUSE_RESUME(1),
            REDIRECT(2),
            PLAY_IN_FULLSCREEN(3),
            TOGGLE_SOUND(4),
            REPLAY(5),
            CLOSE(6);

            final int value;

            CustomLayoutClickType(final int value) {
                this.value = value;
            }

            static CustomLayoutClickType fromCode(final int value)
                    throws UnknownEnumValueException {
                for (final CustomLayoutClickType v : CustomLayoutClickType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(CustomLayoutClickType.class, value);
            }
        }

        /**
         * ALWAYS, code 0, is the default in CustomLayoutCondition.
         */
        enum SoundCondition {
            ALWAYS(0),
            ONLY_WHEN_ENABLED(1),
            ONLY_WHEN_DISABLED(2);

            final int value;

            SoundCondition(final int value) {
                this.value = value;
            }

            static SoundCondition fromCode(final int value) throws UnknownEnumValueException {
                for (final SoundCondition v : SoundCondition.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(SoundCondition.class, value);
            }
        }

        /**
         * Same code layout as SoundCondition: ALWAYS is 0, and the two restricted states are 1 and
         * 2.
         */
        enum PlaybackCondition {
            ALWAYS(0),
            ONLY_WHEN_PLAYING(1),
            ONLY_WHEN_PAUSED(2);

            final int value;

            PlaybackCondition(final int value) {
                this.value = value;
            }

            static PlaybackCondition fromCode(final int value) throws UnknownEnumValueException {
                for (final PlaybackCondition v : PlaybackCondition.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(PlaybackCondition.class, value);
            }
        }

        /**
         * Codes start at 1, so fromCode(0) throws rather than mapping to a default type.
         */
        enum CustomLayoutObjectType {
            TEXT(1),
            IMAGE(2),
            MOVIE(3),
            HTML(4),
            ANIMATED_IMAGE(5);

            final int value;

            CustomLayoutObjectType(final int value) {
                this.value = value;
            }

            static CustomLayoutObjectType fromCode(final int value)
                    throws UnknownEnumValueException {
                for (final CustomLayoutObjectType v : CustomLayoutObjectType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(CustomLayoutObjectType.class, value);
            }
        }
    }

    /**
     * A holder for the full-screen enums and config classes; it keeps no state of its own.
     */
    final static class FullScreenConfigs {
        /**
         * The trailing comma before the semicolon is legal Java. Codes start at 1, so fromCode(0)
         * throws.
         */
        enum ButtonType {
            EXIT_FULL_SCREEN(1),
            REDIRECT(2),
            REPLAY(3),;

            final int value;

            ButtonType(final int value) {
                this.value = value;
            }

            static ButtonType fromCode(final int value) throws UnknownEnumValueException {
                for (final ButtonType v : ButtonType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ButtonType.class, value);
            }
        }

        /**
         * Only codes 1 and 2 are valid; any other value throws.
         */
        enum DisplayType {
            ALWAYS(1),
            ON_TAP(2),;

            final int value;

            DisplayType(final int value) {
                this.value = value;
            }

            static DisplayType fromCode(final int value) throws UnknownEnumValueException {
                for (final DisplayType v : DisplayType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(DisplayType.class, value);
            }
        }

        /**
         * Shares codes 0 to 3 and constant names with VideoClickType, yet the types are distinct,
         * so a value of one cannot be stored in a field of the other without converting by value.
         */
        enum BlankSpaceClickType {
            NONE(0),
            PAUSE_RESUME(1),
            REDIRECT(2),
            DISPLAY_ELEMENTS(3),;

            final int value;

            BlankSpaceClickType(final int value) {
                this.value = value;
            }

            static BlankSpaceClickType fromCode(final int value) throws UnknownEnumValueException {
                for (final BlankSpaceClickType v : BlankSpaceClickType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(BlankSpaceClickType.class, value);
            }
        }

        /**
         * Same four codes as BlankSpaceClickType; MidButtonPlacementConfig and
         * CallToActionButtonPlacementConfig each hold one of each.
         */
        enum VideoClickType {
            NONE(0),
            PAUSE_RESUME(1),
            REDIRECT(2),
            DISPLAY_ELEMENTS(3),;

            final int value;

            VideoClickType(final int value) {
                this.value = value;
            }

            static VideoClickType fromCode(final int value) throws UnknownEnumValueException {
                for (final VideoClickType v : VideoClickType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(VideoClickType.class, value);
            }
        }

        /**
         * Codes 0 to 3, with no NONE constant; every valid code names an orientation rule.
         */
        enum OrientationType {
            FIX_TO_CURRENT_ORIENTATION(0),
            FIX_TO_LANDSCAPE(1),
            FIX_TO_PORTRAIT(2),
            FOLLOW_TO_DEVICE_ORIENTATION(3),;

            final int value;

            OrientationType(final int value) {
                this.value = value;
            }

            static OrientationType fromCode(final int value) throws UnknownEnumValueException {
                for (final OrientationType v : OrientationType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(OrientationType.class, value);
            }
        }

        /**
         * Codes 1 to 3; fromCode(0) throws.
         */
        enum PostType {
            CALL_TO_ACTION(1),
            EXIT_FULL_SCREEN(2),
            REPLAY(3),;

            final int value;

            PostType(final int value) {
                this.value = value;
            }

            static PostType fromCode(final int value) throws UnknownEnumValueException {
                for (final PostType v : PostType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(PostType.class, value);
            }
        }

        /**
         * The left and right seek-bar enums have the same two codes but are separate types, each
         * used by its own list in SeekBarConfig.
         */
        enum SeekBarLeftElementType {
            PAUSE_RESUME(1),
            TOGGLE_SOUND(2),;

            final int value;

            SeekBarLeftElementType(final int value) {
                this.value = value;
            }

            static SeekBarLeftElementType fromCode(final int value)
                    throws UnknownEnumValueException {
                for (final SeekBarLeftElementType v : SeekBarLeftElementType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(SeekBarLeftElementType.class, value);
            }
        }

        /**
         * Mirrors SeekBarLeftElementType: 1 and 2 are valid, and any other code throws.
         */
        enum SeekBarRightElementType {
            PAUSE_RESUME(1),
            TOGGLE_SOUND(2),;

            final int value;

            SeekBarRightElementType(final int value) {
                this.value = value;
            }

            static SeekBarRightElementType fromCode(final int value)
                    throws UnknownEnumValueException {
                for (final SeekBarRightElementType v : SeekBarRightElementType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(SeekBarRightElementType.class, value);
            }
        }

        /**
         * TEXT is 1 and IMAGE is 2, matching the text and resourceOrImage slots of ElementObject.
         */
        enum ElementType {
            TEXT(1), IMAGE(2),;

            final int value;

            ElementType(final int value) {
                this.value = value;
            }

            static ElementType fromCode(final int value) throws UnknownEnumValueException {
                for (final ElementType v : ElementType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ElementType.class, value);
            }
        }

        /**
         * Codes 0 to 4 match CornerPosition's names, and 5 to 9 add centre and middle positions.
         * For example, fromCode(7) returns MIDDLE_CENTER and fromCode(10) throws.
         */
        enum ElementPosition {
            NONE(0),
            TOP_LEFT(1),
            TOP_RIGHT(2),
            BOTTOM_LEFT(3),
            BOTTOM_RIGHT(4),
            TOP_CENTER(5),
            MIDDLE_LEFT(6),
            MIDDLE_CENTER(7),
            MIDDLE_RIGHT(8),
            BOTTOM_CENTER(9);

            final int value;

            ElementPosition(final int value) {
                this.value = value;
            }

            static ElementPosition fromCode(final int value) throws UnknownEnumValueException {
                for (final ElementPosition v : ElementPosition.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ElementPosition.class, value);
            }
        }

        /**
         * callToActionButtonPlacementConfig is the only source of post-stage resources for the
         * collectors. postType is required but is not read by them.
         */
        final static class PostConfig {
            @Nullable CallToActionButtonPlacementConfig    callToActionButtonPlacementConfig;
            @NonNull PostType postType;

            @Override
            public final String toString() {
                return "PostConfig{" +
                        "postType=" + postType +
                        ", callToActionButtonPlacementConfig=" + callToActionButtonPlacementConfig +
                        '}';
            }
        }

        /**
         * midButtonPlacementConfig is optional; when it is null, both collectors skip all four
         * mid-stage paths.
         */
        final static class MidConfig {
            @Nullable MidButtonPlacementConfig    midButtonPlacementConfig;
            @NonNull MidType midType;

            @Override
            public final String toString() {
                return "MidConfig{" +
                        "midType=" + midType +
                        ", midButtonPlacementConfig=" + midButtonPlacementConfig +
                        '}';
            }
        }

        /**
         * exitFullScreenAfterRedirect defaults to false. swipable and orientationType have no
         * default, so they must be assigned before use.
         */
        final static class MidButtonPlacementConfig {
            @NonNull OrientationType orientationType;
            @NonNull Boolean swipable;
            @NonNull Boolean exitFullScreenAfterRedirect = false;
            @Nullable VideoClickType videoClickType;
            @Nullable BlankSpaceClickType blankSpaceClickType;
            @Nullable TapControlConfig tapControlConfig;
            @Nullable ExitButtonConfig exitButtonConfig;
            @Nullable RedirectButtonConfig redirectButtonConfig;
            @Nullable ToggleSoundButtonConfig toggleSoundButtonConfig;
            @Nullable SeekBarConfig seekBarConfig;

            @Override
            public final String toString() {
                return "MidButtonPlacementConfig{" +
                        "orientationType=" + orientationType +
                        ", swipable=" + swipable +
                        ", exitFullScreenAfterRedirect=" + exitFullScreenAfterRedirect +
                        ", videoClickType=" + videoClickType +
                        ", blankSpaceClickType=" + blankSpaceClickType +
                        ", tapControlConfig=" + tapControlConfig +
                        ", exitButtonConfig=" + exitButtonConfig +
                        ", redirectButtonConfig=" + redirectButtonConfig +
                        ", toggleSoundButtonConfig=" + toggleSoundButtonConfig +
                        ", seekBarConfig=" + seekBarConfig +
                        '}';
            }
        }

        /**
         * Shares most fields with the mid placement and adds buttons and image. The collectors
         * read image, exitButtonConfig and redirectButtonConfig from it.
         */
        final static class CallToActionButtonPlacementConfig {
            @NonNull OrientationType orientationType;
            @NonNull Boolean swipable;
            @NonNull Boolean exitFullScreenAfterRedirect = false;
            @Nullable VideoClickType videoClickType;
            @Nullable BlankSpaceClickType blankSpaceClickType;
            @Nullable List<CtaButton> buttons = new ArrayList<>();
            @Nullable TapControlConfig tapControlConfig;
            @Nullable ResourceOrImage image;
            @Nullable ExitButtonConfig exitButtonConfig;
            @Nullable RedirectButtonConfig redirectButtonConfig;
            @Nullable SeekBarConfig seekBarConfig;

            @Override
            public final String toString() {
                return "CallToActionButtonPlacementConfig{" +
                        "orientationType=" + orientationType +
                        ", swipable=" + swipable +
                        ", exitFullScreenAfterRedirect=" + exitFullScreenAfterRedirect +
                        ", blankSpaceClickType=" + blankSpaceClickType +
                        ", buttons=" + buttons +
                        ", tapControlConfig=" + tapControlConfig +
                        ", image=" + image +
                        ", exitButtonConfig=" + exitButtonConfig +
                        ", redirectButtonConfig=" + redirectButtonConfig +
                        ", seekBarConfig=" + seekBarConfig +
                        '}';
            }
        }

        /**
         * Holds one required sound setting taken from ExitSoundType.
         */
        final static class ExitConfig {
            @NonNull ExitSoundType soundConfig;

            @Override
            public final String toString() {
                return "ExitConfig{" +
                        "soundConfig=" + soundConfig +
                        '}';
            }
        }

        /**
         * Both fields are required and have no default.
         */
        final static class EnterConfig {
            @NonNull Boolean continuePlaying;
            @NonNull EnterSoundType soundConfig;

            @Override
            public final String toString() {
                return "EnterConfig{" +
                        "continuePlaying=" + continuePlaying +
                        ", soundConfig=" + soundConfig +
                        '}';
            }
        }

        /**
         * visibleByDefault is required, while both hide delays may be null.
         */
        final static class TapControlConfig {
            @NonNull Boolean visibleByDefault;
            @Nullable Integer hideAfterBeginningMs;
            @Nullable Integer hideWhenIdleMs;

            @Override
            public final String toString() {
                return "TapControlConfig{" +
                        "visibleByDefault=" + visibleByDefault +
                        ", hideAfterBeginningMs=" + hideAfterBeginningMs +
                        ", hideWhenIdleMs=" + hideWhenIdleMs +
                        '}';
            }
        }

        /**
         * object is read without a null check in both collectors, so it must be set whenever this
         * config is present.
         */
        final static class ExitButtonConfig {
            @NonNull ElementPosition position;
            @NonNull ElementSize size;
            @NonNull DisplayType displayType;
            @NonNull ElementObject object;

            @Override
            public final String toString() {
                return "ExitButtonConfig{" +
                        "position=" + position +
                        ", size=" + size +
                        ", displayType=" + displayType +
                        ", object=" + object +
                        '}';
            }
        }

        /**
         * Both faces are dereferenced without a check by the collectors, so both must be set even
         * if only one is ever shown.
         */
        final static class ToggleSoundButtonConfig {
            @NonNull ElementPosition position;
            @NonNull ElementSize size;
            @NonNull DisplayType displayType;
            @NonNull ElementObject enabledObject;
            @NonNull ElementObject disabledObject;

            @Override
            public final String toString() {
                return "ToggleSoundButtonConfig{" +
                        "position=" + position +
                        ", size=" + size +
                        ", displayType=" + displayType +
                        ", enabledObject=" + enabledObject +
                        ", disabledObject=" + disabledObject +
                        '}';
            }
        }

        /**
         * Same shape as ExitButtonConfig, and the collectors read it the same way.
         */
        final static class RedirectButtonConfig {
            @NonNull ElementPosition position;
            @NonNull ElementSize size;
            @NonNull DisplayType displayType;
            @NonNull ElementObject object;

            @Override
            public final String toString() {
                return "RedirectButtonConfig{" +
                        "position=" + position +
                        ", size=" + size +
                        ", displayType=" + displayType +
                        ", object=" + object +
                        '}';
            }
        }

        final static class SeekBarConfig {
            @NonNull DisplayType displayType;
            @NonNull String backgroundColorArgb;
            @NonNull Boolean seekable;
            @Nullable List<SeekBarLeftElementType> leftElements = new ArrayList<>();
            @Nullable List<SeekBarRightElementType> rightElements = new ArrayList<>();

            @Override
            public final String toString() {
                return "SeekBarConfig{" +
                        "displayType=" + displayType +
                        ", backgroundColorArgb=" + backgroundColorArgb +
                        ", seekable=" + seekable +
                        ", leftElements=" + leftElements +
                        ", rightElements=" + rightElements +
                        '}';
            }
        }

        /**
         * Only resourceOrImage matters to the collectors. objectType carries no nullness mark and
         * has no default.
         */
        final static class ElementObject {
            ElementType objectType;
            @Nullable ElementText text;
            @Nullable ResourceOrImage resourceOrImage;

            @Override
            public final String toString() {
                return "ElementObject{" +
                        "objectType=" + objectType +
                        ", text=" + text +
                        ", resourceOrImage=" + resourceOrImage +
                        '}';
            }
        }

        /**
         * Separate width and aspect values for portrait and landscape, all boxed Doubles without
         * defaults.
         */
        final static class ElementSize {
            @NonNull Double portraitWidth;
            @NonNull Double portraitAspectRatio;
            @NonNull Double landscapeWidth;
            @NonNull Double landscapeAspectRatio;

            @Override
            public final String toString() {
                return "ElementSize{" +
                        "portraitWidth=" + portraitWidth +
                        ", portraitAspectRatio=" + portraitAspectRatio +
                        ", landscapeWidth=" + landscapeWidth +
                        ", landscapeAspectRatio=" + landscapeAspectRatio +
                        '}';
            }
        }

        /**
         * Three required strings: the colors and the label.
         */
        final static class ElementText {
            @NonNull String backgroundColorArgb;
            @NonNull String buttonText;
            @NonNull String buttonTextColor;

            @Override
            public final String toString() {
                return "ElementText{" +
                        "backgroundColorArgb='" + backgroundColorArgb + '\'' +
                        ", buttonText='" + buttonText + '\'' +
                        ", buttonTextColor='" + buttonTextColor + '\'' +
                        '}';
            }
        }

        /**
         * Each button pairs a ButtonType with its object and size; all three fields are required.
         */
        final static class CtaButton {
            @NonNull ButtonType buttonType;
            @NonNull ElementObject object;
            @NonNull ElementSize size;

            @Override
            public final String toString() {
                return "CtaButton{" +
                        "buttonType=" + buttonType +
                        ", object=" + object +
                        ", size=" + size +
                        '}';
            }
        }

        /**
         * BUTTON_PLACEMENT_CONFIG, code 1, is the only constant, so every other code throws.
         */
        enum MidType {
            BUTTON_PLACEMENT_CONFIG(1),;

            final int value;

            MidType(final int value) {
                this.value = value;
            }

            static MidType fromCode(final int value) throws UnknownEnumValueException {
                for (final MidType v : MidType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(MidType.class, value);
            }
        }

        /**
         * Codes 0 to 3; code 0 is a constant, not a missing value.
         */
        enum ExitSoundType {
            CONTINUE_BEFORE_EXIT_FULL_SCREEN(0),
            ENABLE(1),
            DISABLE(2),
            CONTINUE_PREVIOUS_PLAYING_IN_NON_FULL_SCREEN(3),;

            final int value;

            ExitSoundType(final int value) {
                this.value = value;
            }

            static ExitSoundType fromCode(final int value) throws UnknownEnumValueException {
                for (final ExitSoundType v : ExitSoundType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(ExitSoundType.class, value);
            }
        }

        /**
         * Codes 0 to 2; fromCode(3) throws, unlike ExitSoundType, which accepts 3.
         */
        enum EnterSoundType {
            CONTINUE_BEFORE_ENTER_FULL_SCREEN(0),
            ENABLE(1),
            DISABLE(2),;

            final int value;

            EnterSoundType(final int value) {
                this.value = value;
            }

            static EnterSoundType fromCode(final int value) throws UnknownEnumValueException {
                for (final EnterSoundType v : EnterSoundType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(EnterSoundType.class, value);
            }
        }
    }

    final static class Vast {
        @Nullable String clickThrough;
        @Nullable List<ExtraTrackingBeacon> extraTrackingBeacons = new ArrayList<>();
        @Nullable PaymentInfo paymentInfo;

        @Override
        public final String toString() {
            return "Vast{" +
                    "clickThrough='" +
                    clickThrough + '\'' +
                    ", extraTrackingBeacons=" + extraTrackingBeacons +
                    ", paymentInfo=" + paymentInfo +
                    '}';
        }

        /**
         * paymentBeaconType and paymentPayload are required, and timeInMs may be null.
         */
        final static class PaymentInfo {
            @NonNull PaymentBeaconType paymentBeaconType;
            @NonNull String paymentPayload;
            @Nullable Integer timeInMs;

            @Override
            public final String toString() {
                return "PaymentInfo{" +
                        "paymentBeaconType=" +
                        paymentBeaconType +
                        ", paymentPayload='" +
                        paymentPayload + '\'' +
                        ", timeInMs=" + timeInMs +
                        '}';
            }
        }

        /**
         * Codes 1 to 4; fromCode(0) throws.
         */
        enum PaymentBeaconType {
            IMPRESSION(1),
            VIEW_THROUGH(2),
            CLICK(3),
            AT_MS(4);

            final int value;

            PaymentBeaconType(final int value) {
                this.value = value;
            }

            static PaymentBeaconType fromCode(final int value) throws UnknownEnumValueException {
                for (final PaymentBeaconType v : PaymentBeaconType.values()) {
                    if (v.value == value) return v;
                }
                throw new UnknownEnumValueException(PaymentBeaconType.class, value);
            }
        }
    }

    /**
     * url and extraTrackingEventType are required, and timeInMs may be null.
     */
    final static class ExtraTrackingBeacon {
        @NonNull ExtraTrackingEventType extraTrackingEventType;
        @Nullable Integer timeInMs;
        @NonNull String url;

        @Override
        public final String toString() {
            return "ExtraTrackingBeacon{" +
                    "extraTrackingEventType=" +
                    extraTrackingEventType +
                    ", timeInMs=" +
                    timeInMs +
                    ", url='" + url + '\'' + '}';
        }
    }

    /**
     * PAYMENT uses -1, outside the 1 to 19 range of the other constants, so fromCode(-1) returns
     * PAYMENT while fromCode(0) and fromCode(20) throw.
     */
    enum ExtraTrackingEventType {
        IMPRESSION(1),
        VT_25(2),
        VT_50(3),
        VT_75(4),
        VT_100(5),
        ERROR(6),
        LOADED(7),
        PAUSE(8),
        RESUME(9),
        REWIND(10),
        CLOSE(11),
        CLICK_BEACON(12),
        MUTE(13),
        UNMUTE(14),
        FULLSCREEN(15),
        EXPAND(16),
        COLLAPSE(17),
        ACCEPT_INVITATION(18),
        TIME_IN_MS(19),
        PAYMENT(-1),;

        final int value;

        ExtraTrackingEventType(final int value) {
            this.value = value;
        }

        static ExtraTrackingEventType fromCode(final int value) throws UnknownEnumValueException {
            for (final ExtraTrackingEventType v : ExtraTrackingEventType.values()) {
                if (v.value == value) return v;
            }
            throw new UnknownEnumValueException(ExtraTrackingEventType.class, value);
        }
    }

    /**
     * Both play times are optional boxed Integers, so readers must check them before unboxing.
     */
    final static class TimeRange {
        @NonNull TimeRangeType timeRangeType;
        @Nullable Integer startPlayTimeMs;
        @Nullable Integer endPlayTimeMs;

        @Override
        public final String toString() {
            return "TimeRange{" +
                    "timeRangeType=" +
                    timeRangeType +
                    ", startPlayTimeMs=" +
                    startPlayTimeMs +
                    ", endPlayTimeMs=" + endPlayTimeMs + '}';
        }
    }

    /**
     * Codes 1 to 5, and fromCode(0) throws.
     */
    enum TimeRangeType {
        ALL_TIME(1),
        AFTER_VIEW_THROUGH(2),
        BEFORE_VIEW_THROUGH(3),
        START_END(4),
        START_MS_TO_BEFORE_VIEW_THROUGH(5),;

        final int value;

        TimeRangeType(final int value) {
            this.value = value;
        }

        static TimeRangeType fromCode(final int value) throws UnknownEnumValueException {
            for (final TimeRangeType v : TimeRangeType.values()) {
                if (v.value == value) return v;
            }
            throw new UnknownEnumValueException(TimeRangeType.class, value);
        }
    }

    /**
     * Has one slot for each kind of resource. The collectors check each slot separately, so an
     * object with both set adds to both lists.
     */
    final static class ResourceOrImage {
        @Nullable String resourceId;
        String url;
        @Nullable SharedResource sharedResource;
        @Nullable NonSharedResource nonSharedResource;

        @Override
        public final String toString() {
            return "ResourceOrImage{" +
                    "resourceId='" +
                    resourceId + '\'' +
                    ", url='" + url + '\'' +
                    ", sharedResource=" + sharedResource + ", nonSharedResource=" +
                    nonSharedResource + '}';
        }
    }

    /**
     * resourceId, url and extension are fixed at construction. localPath and isTotal are changed
     * afterwards by whoever handles the file, and isCacheDeletable reads isTotal.
     */
    final static class SharedResource {
        final String resourceId;
        final String url;
        final String extension;
        String localPath;
        /**
         * Starts false, so a new ad is not cache-deletable until every resource has been marked
         * total.
         */
        boolean isTotal = false;

        SharedResource(@NonNull final String resourceId, @NonNull final String url) {
            this.resourceId = resourceId;
            this.url = url;
            // MimeTypeMap derives the extension from the URL's file name; for a name ending in
            // clip.mp4 it returns mp4.
            this.extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }

        @Override
        public final String toString() {
            return "SharedResource{" +
                    "resourceId='" +
                    resourceId + '\'' +
                    ", url='" + url + '\'' +
                    ", extension='" +
                    extension + '\'' +
                    ", localPath='" + localPath + '\'' +
                    ", isTotal=" + isTotal +
                    '}';
        }
    }

    /**
     * Same as SharedResource but without resourceId. url and extension are fixed, while localPath
     * and isTotal stay mutable.
     */
    final static class NonSharedResource {
        final String url;
        final String extension;
        String localPath;
        /**
         * Starts false; isCacheDeletable returns false while any non-shared resource still has
         * this unset.
         */
        boolean isTotal = false;

        NonSharedResource(@NonNull final String url) {
            this.url = url;
            // Computed once here, so later changes to the resource cannot change its extension;
            // url is final as well.
            this.extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }

        @Override
        public final String toString() {
            return "NonSharedResource{" +
                    "url='" +
                    url + '\'' +
                    ", extension='" +
                    extension + '\'' +
                    ", localPath='" + localPath + '\'' +
                    ", isTotal=" + isTotal +
                    '}';
        }
    }

    /**
     * A checked exception, so every fromCode caller must catch it or declare it.
     */
    static final class UnknownEnumValueException extends Exception {
        UnknownEnumValueException(final Class<? extends Enum<?>> enumClass, final int value) {
            // The message uses Class.getName, which gives the binary name of the nested enum. For
            // example, code 7 for ClickType produces "Unknown
            // com.elvovia.oemad.Ad$Config$ClickType: 7".
            super(String.format("Unknown %s: %d", enumClass.getName(), value));
        }
    }

    /**
     * Maps three states to codes 0 to 2 through value.
     */
    enum EnableState {
        UNSPECIFIED(0),
        ENABLED(1),
        DISABLED(2);

        final int value;

        EnableState(final int value) {
            this.value = value;
        }
    }
}
