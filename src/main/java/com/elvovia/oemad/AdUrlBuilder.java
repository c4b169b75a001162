/*
 * Builds query URLs for four calls: the ad request, event beacons for a shown ad, error reports
 * and user-attribute uploads. Each method starts from a fixed base and sets a path. It then
 * appends the shared device and app fields from DeviceInfo, the Context package name and
 * OemFiveAdConfig, followed by the fields for that call. Values are added with Uri.Builder, which
 * percent-encodes them and keeps repeated keys instead of replacing them.
 */
package com.elvovia.oemad;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AdUrlBuilder implements RequestUrlBuilder{

  private final Context context;
  private final OemFiveAdConfig config;
  private final DeviceInfo deviceInfo;
  private static final String TAG = AdUrlBuilder.class.toString();
  private final LocationSource locationProvider;

  public AdUrlBuilder(
          Context context,
          OemFiveAdConfig config,
          DeviceInfo deviceInfo,
          LocationSource locationProvider
  ) {
    this.context = context;
    this.config = config;
    this.deviceInfo = deviceInfo;
    this.locationProvider = locationProvider;
  }

  /**
   * Joins ids as campaignId-campaignVersion-creativeId separated by commas; ids (1,2,3) and
   * (4,5,6) give "1-2-3,4-5-6", and an empty collection gives an empty string.
   */
  private static String encodeCcList(Collection<CcId> ccids) {
    StringBuilder builder = new StringBuilder();
    boolean isFirst = true;
    for (CcId ccid : ccids) {
      if (!isFirst) builder.append(",");
      isFirst = false;
      builder.append(ccid.campaignId);
      builder.append("-");
      builder.append(ccid.campaignVersion);
      builder.append("-");
      builder.append(ccid.creativeId);
    }
    return builder.toString();
  }

  // /ad
  @Override
  public final String buildAdIdsParam(Collection<CcId> ccids) {
    // Builds the ad request URL, listing the given CcIds in cc and the configured formats in af.
    AdvertisingInfo format = deviceInfo.getMediaFormat();
    Uri.Builder builder = Uri.parse("http://ads.example").buildUpon();
    builder.path("ad");
    builder.appendQueryParameter("sv", "20161220");
    builder.appendQueryParameter("pv", deviceInfo.getLocale());
    builder.appendQueryParameter("dt", "Android");
    builder.appendQueryParameter("dv", deviceInfo.getUserAgent());
    builder.appendQueryParameter("hw", deviceInfo.getAppVersion());
    builder.appendQueryParameter("cr", deviceInfo.getAppId());
    builder.appendQueryParameter("s", context.getPackageName());
    builder.appendQueryParameter("i", config.appId);
    builder.appendQueryParameter("sw", deviceInfo.getScreenWidth() + "");
    builder.appendQueryParameter("sh", deviceInfo.getScreenHeight() + "");

    // Each code is prefixed with a comma and the first comma is cut by substring(1), so codes 1
    // and 3 give "1,3"; with no formats the text is empty and substring(1) throws, so at least one
    // format is required.
    StringBuilder afBuilder = new StringBuilder();
    for (OemFiveAdFormat af : config.formats) {
      afBuilder.append(',');
      afBuilder.append(af.getCode());
    }
    builder.appendQueryParameter("af", afBuilder.toString().substring(1));
    builder.appendQueryParameter("cc", encodeCcList(ccids));
    // Locale.US keeps a dot as the decimal separator whatever the device locale, so a density of 2
    // is sent as "2.000".
    builder.appendQueryParameter("v", String.format(Locale.US, "%.3f", deviceInfo.getDensity()));
    builder.appendQueryParameter("ty", format.type);
    builder.appendQueryParameter("rt", System.currentTimeMillis() + "");
    // nt is added only when the media format flag is set, and is omitted otherwise.
    if (format.ntFlag) {
      builder.appendQueryParameter("nt", "1");
    }
    builder.appendQueryParameter("l", Locale.getDefault().toString());

    // Coordinates are added only when the location source returns a fix; a null location omits
    // both la and lo.
    Location location = this.locationProvider.getLocation();
    if (location != null) {
      builder.appendQueryParameter("la", location.getLatitude()+"");
      builder.appendQueryParameter("lo", location.getLongitude()+"");
    }

    if (config.isTest) {
      builder.appendQueryParameter("test", "1");
    }
    return builder.toString();
  }

  @Override
  public final String buildRequestUrl(
          final String path,
          final SizedAd sizedAd,
          final String slotId,
          final boolean isRewarded,
          final int placementType,
          @Nullable final Map<String, String> testData
  ) {
    // Builds a beacon URL under the given path for a shown ad, identified by its CcId, format,
    // slot and start time.
    final Ad ad = sizedAd.ad;
    final OemFiveAdFormat format = sizedAd.adFormat;
    final String packageName = context.getPackageName();
    final Uri.Builder builder = Uri.parse("http://beacons.example").buildUpon();
    builder.path(path);
    builder.appendQueryParameter("sv", "20161220");
    builder.appendQueryParameter("pv", deviceInfo.getLocale());
    builder.appendQueryParameter("t", ad.ots);
    builder.appendQueryParameter("at", ad.timestampMs+"");
    builder.appendQueryParameter("a", ad.ccId.campaignId + "");
    builder.appendQueryParameter("av", ad.ccId.campaignVersion + "");
    builder.appendQueryParameter("c", ad.ccId.creativeId + "");
    builder.appendQueryParameter("af", format.getCode() + "");
    builder.appendQueryParameter("dt", "Android");
    builder.appendQueryParameter("ty", deviceInfo.getMediaFormat().type);
    builder.appendQueryParameter("s", packageName);
    builder.appendQueryParameter("i", config.appId);
    builder.appendQueryParameter("sl", slotId);
    // v carries the density only for rewarded placements; otherwise it is "0.000".
    builder.appendQueryParameter("v", String.format(Locale.US, "%.3f", isRewarded ? deviceInfo.getDensity() : 0.0));
    builder.appendQueryParameter("pt", String.valueOf(placementType));
    builder.appendQueryParameter("it", sizedAd.startTimestampMs+"");
    // Test entries come last, and because Uri.Builder appends, a key that repeats an earlier one
    // adds a second value rather than overwriting the first.
    if (testData != null) {
      for (Map.Entry<String, String> entry : testData.entrySet()) {
        builder.appendQueryParameter(entry.getKey(), entry.getValue());
      }
    }
    return builder.toString();
  }

  // /err
  @Override
  public final String buildErrorMessage(@Nullable String slotId, OemFiveAdListener.ErrorCode code) {
    // Builds the error report URL, with the error code sent as an integer in c.
    final String packageName = context.getPackageName();
    final Uri.Builder builder = Uri.parse("http://beacons.example").buildUpon();
    builder.path("err");
    builder.appendQueryParameter("c", code.toInt() + "");
    builder.appendQueryParameter("sv", "20161220");
    builder.appendQueryParameter("pv", deviceInfo.getLocale());
    builder.appendQueryParameter("dt", "Android");
    builder.appendQueryParameter("ty", deviceInfo.getMediaFormat().type);
    builder.appendQueryParameter("s", packageName);
    builder.appendQueryParameter("i", config.appId);
    // sl is omitted when no slot is known.
    if (slotId != null) {
      builder.appendQueryParameter("sl", slotId);
    }
    builder.appendQueryParameter("v", String.format(Locale.US, "%.3f", deviceInfo.getDensity()));
    return builder.toString();
  }

  @Override
  public final String buildUserAttributes(
          final List<OemFiveAd.MediaUserAttribute> mediaUserAttributes
  ) {
    // /mua
    final String packageName = context.getPackageName();
    // Unlike the other URLs, this one uses https.
    final Uri.Builder builder = Uri.parse("https://attributes.example").buildUpon();
    builder.path("mua");
    builder.appendQueryParameter("sv", "20161220");
    builder.appendQueryParameter("pv", deviceInfo.getLocale());
    builder.appendQueryParameter("dt", "Android");
    builder.appendQueryParameter("ty", deviceInfo.getMediaFormat().type);
    builder.appendQueryParameter("s", packageName);
    builder.appendQueryParameter("i", config.appId);
    // Attribute pairs are numbered by position: two attributes give k0, v0, k1 and v1, so the list
    // order sets the indices.
    for (int i = 0; i < mediaUserAttributes.size(); ++i) {
      builder.appendQueryParameter("k" + i, mediaUserAttributes.get(i).key);
      builder.appendQueryParameter("v" + i, mediaUserAttributes.get(i).value);
    }
    return builder.toString();
  }
}
