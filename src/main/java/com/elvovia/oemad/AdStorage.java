/*
 * Declares a store of timestamps per CcId and score maps per slot, with pruning to a set of kept
 * ids, loading from text and text output.
 */
package com.elvovia.oemad;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

interface AdStorage {
  @Nullable Long getTimestamp(final CcId ccid);
  @Nullable Map<CcId, Integer> getScores(final String slotId);

  void setTimestamp(final CcId ccid, final Long timestamp);
  void putScores(String id, List<AdScore> scores);

  void gc(Collection<CcId> ccids);

  void load(String data);

  @Override
  String toString();
}
