/*
 * Holds a parsed ad response: optional ads, required media settings, optional cached-ad operations
 * and score lists by key.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

final class AdResponse {
  @Nullable List<Ad> ads;
  @NonNull MediaConfig settings;
  @Nullable List<CachedAdOperation> extras;
  @Nullable Map<String, List<AdScore>> scoresByKey;
}
