/*
 * Decides ad eligibility in three layers. isAdUsable requires a config, no deletion mark and an
 * unexpired campaign, and evaluates any restriction the ad carries. getSuppressionError turns the
 * media config's slot list into a random suppression roll or an error code. canShowAd runs
 * isAdUsable and then checks the enabled formats, the slot lists, movie size and a stored
 * timestamp. Restrictions are evaluated recursively against packages installed on the device,
 * through the Context.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DefaultAdValidator
    implements AdValidator
{
    private static final String TAG = DefaultAdValidator.class.toString();

    private final Context context;
    private final OemFiveAdConfig config;
    private final Random random;
    /**
     * Looked up by ad.ccId at the end of canShowAd; a stored timestamp later than now keeps the ad
     * from being shown.
     */
    private final AdStorage expiryStore;

    public DefaultAdValidator(Context context, OemFiveAdConfig config, Random random, AdStorage expiryStore)
    {
        this.context = context;
        this.config = config;
        this.random = random;
        this.expiryStore = expiryStore;
    }

    // キャッシュ条件を満たすか.
    @Override
    public final boolean isAdUsable(Ad ad)
    {
        if (ad.config == null || ad.deletedByCachedAdOperation)
            return false;
        // Only an end time earlier than the current clock fails; an equal time still passes.
        if (ad.campaignEndTimestampMs < System.currentTimeMillis())
            return false;
        if (ad.restriction != null) {
            // The restriction result is the final answer; a restriction that is neither a String
            // nor a JSONObject evaluates to false.
            return checkCondition(ad.restriction);
        }
        return true;
    }

    // 抑制が必要な場合はそのエラーコードを返す.
    @Override
    @Nullable
    public final OemFiveAdListener.ErrorCode getSuppressionError(
            String slotId, OemFiveAdFormat format, MediaConfig mediaConfig)
    {
        if (mediaConfig != null) {
            // Only the first slot that matches both the format and the id is used; later
            // duplicates are ignored.
            for (MediaConfig.DeliverableSlot deliverableSlot : mediaConfig.deliverableSlots) {
                if (deliverableSlot.adFormats.contains(format) && deliverableSlot.slotId.equals(slotId)) {
                    double notDeliverablePossibility = deliverableSlot.notDeliverablePossibility;
                    // Example: with notDeliverablePossibility 0.25, a roll of 0.1 suppresses and a
                    // roll of 0.7 delivers; 0 never suppresses and 1 always does, because
                    // nextDouble returns values in [0, 1).
                    if (random.nextDouble() < notDeliverablePossibility)
                        return OemFiveAdListener.ErrorCode.SUPPRESSED;
                    else
                        return null;
                }
            }
            // The media config exists but lists no slot for this id and format pair.
            return OemFiveAdListener.ErrorCode.BAD_SLOT_ID;
        } else {
            // media_config がない場合は全てのスロットで抑制する.
            return OemFiveAdListener.ErrorCode.NO_CACHED_AD;
        }
    }

    // 表示条件を満たすか.
    @Override
    public final boolean canShowAd(Ad ad, String slotId, OemFiveAdFormat format)
    {
        // The checks run in order and the first failing one decides, so later checks, including
        // the timestamp lookup, are skipped.
        boolean result = true;
        if (ad.config == null) {
            result = false;
        } else if (!ad.isCacheDeletable()) {
            result = false;
        } else if (!isAdUsable(ad)) {
            result = false;
        } else if (!config.formats.contains(format)) {
            result = false;
        } else if (ad.blackListedSlotIds != null && ad.blackListedSlotIds.contains(slotId)) {
            result = false;
        } else if (ad.whiteListedSlotIds != null && !ad.whiteListedSlotIds.contains(slotId)) {
            result = false;
        } else {
            // Each format needs its own per-format config in the ad plus a compatible movie size;
            // CUSTOM_LAYOUT has no size restriction, and a format without a case leaves result
            // true.
            AdSize movieSize = ad.movieSize;
            switch (format) {
                case IN_FEED:
                    result &= (ad.config.inFeedConfig != null);
                    result = result && (movieSize.sizeType != AdSize.SizeType.FREE_SIZE);  // 自由サイズは非対応
                    break;
                case BOUNCE:
                    result &= (ad.config.bounceConfig != null);
                    // Only these four fixed sizes pass, so FREE_SIZE and every other size type
                    // fail.
                    result = result && (movieSize.sizeType == AdSize.SizeType.W320_H180
                            || movieSize.sizeType == AdSize.SizeType.W640_H360
                            || movieSize.sizeType == AdSize.SizeType.W300_H250
                            || movieSize.sizeType == AdSize.SizeType.W600_H500);
                    break;
                case INTERSTITIAL_LANDSCAPE:
                    result &= (ad.config.interstitialLandscapeConfig != null);
                    result = result && (movieSize.sizeType == AdSize.SizeType.W320_H180
                            || movieSize.sizeType == AdSize.SizeType.W640_H360
                            || movieSize.sizeType == AdSize.SizeType.W300_H250
                            || movieSize.sizeType == AdSize.SizeType.W600_H500);
                    break;
                case INTERSTITIAL_PORTRAIT:
                    result &= (ad.config.interstitialPortraitConfig != null);
                    // A landscape movie can play in the portrait interstitial only when a popup
                    // config exists; the preceding && stops this line from reading a null
                    // interstitialPortraitConfig.
                    result = result && !(ad.movieSize.isLandscape() && ad.config.interstitialPortraitConfig.popupInterstitialConfig == null);
                    result = result && movieSize.sizeType != AdSize.SizeType.FREE_SIZE; // 自由サイズは非対応
                    break;
                case W320_H180:
                    result &= (ad.config.w320H180Config != null);
                    // Only the two sizes matching this format pass; for example a W300_H250 movie
                    // fails here.
                    result = result && (movieSize.sizeType == AdSize.SizeType.W320_H180
                            || movieSize.sizeType == AdSize.SizeType.W640_H360);
                    break;
                case W300_H250:
                    result &= (ad.config.w300H250Config != null);
                    result = result && (movieSize.sizeType == AdSize.SizeType.W300_H250
                            || movieSize.sizeType == AdSize.SizeType.W600_H500);
                    break;
                case CUSTOM_LAYOUT:
                    result &= (ad.config.customLayoutConfig != null);
                    break;
            }
            if (!result) {
               // do nothing
            } else {
                // Example: a timestamp one minute in the future blocks the ad; once the clock
                // reaches it, or when none is stored, the ad passes.
                Long expiry = expiryStore.getTimestamp(ad.ccId);
                if (expiry == null || expiry <= System.currentTimeMillis())
                    result = true;
                else
                    result = false;
            }
        }
        return result;
    }

    // 推奨動作条件等の判定に使う.
    private boolean checkCondition(Object restrictionObject) {
        // Returns true only when the restriction holds; malformed input evaluates to false rather
        // than throwing to the caller.
        boolean result = true;
        if (restrictionObject instanceof String) {
            String packageName = restrictionObject.toString();
            // MobileAppRestriction
            try {
                // Only whether the lookup succeeds matters and the returned info is discarded, so
                // a string restriction means that package must be installed.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
        } else if (restrictionObject instanceof JSONObject) {
            // Composite restriction
            //
            // {"op":"n","v":[[restriction...]]},
            // {"op":"a","v":[[restriction...], [restriction...]]},
            // {"op":"o","v":[[restriction...], [restriction...]]},
            //
            try {
                JSONObject restriction = (JSONObject)restrictionObject;
                String op = restriction.getString("op");
                JSONArray vs = restriction.getJSONArray("v");
                // Example: {"op":"n","v":["a.b"]} is true exactly when package a.b is not found.
                if (op.equals("n")) {
                    if (vs.length() != 1) {
                        throw new JSONException("not operator should take exact one param.");
                    }
                    result &= !checkCondition(vs.get(0));
                } else if (op.equals("a")) {
                    // All operands must hold; evaluation stops at the first false, and an empty
                    // operand list yields true.
                    for (int i = 0; i < vs.length(); i++) {
                        boolean this_result = checkCondition(vs.get(i));
                        if (!this_result) {
                            result = false;
                            break;
                        }
                    }
                } else if (op.equals("o")) {
                    // any = false の場合のみ false になる.
                    result = false;
                    // Result starts false, so an empty operand list fails; the first true operand
                    // makes the whole expression true.
                    for (int i = 0; i < vs.length(); i++) {
                        boolean this_result = checkCondition(vs.get(i));
                        if (this_result) {
                            result = true;
                            break;
                        }
                    }
                } else {
                    // unknown operator.
                    throw new JSONException("unsupported operator: " + op);
                }
            } catch (JSONException e) {
                // A missing key, wrong arity or unknown op makes this level false; a malformed
                // nested operand is caught in its own call and counts as false there, so an "n"
                // wrapping it becomes true.
                result = false;
            }
        } else {
            // Any other operand type, such as a number or a nested JSONArray, is false.
            result = false;
        }
        return result;
    }
}
