/*
 * Keeps ad timestamps per CcId and score maps per slot in memory. Every public method is
 * synchronized on the instance, so calls from several threads see one consistent state. toString
 * writes both maps as comma-separated text, and load rebuilds them from that text, replacing all
 * current content. gc prunes both maps to a given set of ids and drops slots left without scores.
 */
package com.elvovia.oemad;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class InMemoryAdStorage implements AdStorage {
  private static final String TAG = InMemoryAdStorage.class.getName();

  private final Map<CcId, Long> timestamps;
  /**
   * Maps a slot id to its CcId-to-score map; gc removes a slot once its map is empty.
   */
  private final Map<String, Map<CcId, Integer>> scores;

  public InMemoryAdStorage() {
    this.timestamps = new HashMap<>();
    this.scores = new HashMap<>();
  }

  @Override
  public final synchronized Long getTimestamp(final CcId ccid) {
    return this.timestamps.get(ccid);
  }

  @Override
  public final synchronized void setTimestamp(
          final CcId ccid,
          final Long timestamp
  ) {
    this.timestamps.put(ccid, timestamp);
  }

  @Override
  public final synchronized Map<CcId, Integer> getScores(final String adUnit) {
    return this.scores.get(adUnit);
  }

  @Override
  public final synchronized void putScores(final String id, final List<AdScore> scores) {
    // The slot's previous map is replaced, not merged; when one list holds the same CcId twice,
    // the later score wins.
    Map<CcId, Integer> map = new HashMap<>();
    for (AdScore score : scores) {
      map.put(score.ccId, score.score);
    }
    this.scores.put(id, map);
  }

  @Override
  public final synchronized void gc(Collection<CcId> validCcids) {
    InMemoryAdStorage.gcMap(validCcids, this.timestamps);
    Collection<Map.Entry<String, Map<CcId, Integer>>> entries = this.scores.entrySet();
    // Empty slots are collected and removed after the loop, because removing from scores while
    // iterating its entry set would throw ConcurrentModificationException.
    Set<String> invalidSlotIds = new HashSet<>();
    for (Map.Entry<String, Map<CcId, Integer>> entry : entries) {
      InMemoryAdStorage.gcMap(validCcids, entry.getValue());
      if (entry.getValue().isEmpty()) {
        invalidSlotIds.add(entry.getKey());
      }
    }
    new StringBuilder("gc: ").append(invalidSlotIds);
    this.scores.keySet().removeAll(invalidSlotIds);
  }

  private static void gcMap(Collection<CcId> ccids, Map<CcId, ?> map) {
    // keySet() is a view, so removeAll on it deletes the matching entries from the map itself; ids
    // are gathered first so the map is not changed during iteration.
    Collection<CcId> ccidsInMap = map.keySet();
    Set<CcId> invalidCcids = new HashSet<>();
    for (CcId ccid : ccidsInMap) {
      if (!ccids.contains(ccid)) {
        invalidCcids.add(ccid);
      }
    }
    new StringBuilder("gc: ").append(invalidCcids);
    ccidsInMap.removeAll(invalidCcids);
  }


  @Override
  public synchronized String toString() {
    // Writes timestamp lines "campaignId,campaignVersion,creativeId,timestamp", then one empty
    // line, then score lines "slot,campaignId,campaignVersion,creativeId,score", the layout load()
    // reads.
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<CcId, Long> entry : this.timestamps.entrySet()) {
      CcId ccid = entry.getKey();
      builder.append(ccid.campaignId);
      builder.append(',');
      builder.append(ccid.campaignVersion);
      builder.append(',');
      builder.append(ccid.creativeId);
      builder.append(',');
      builder.append(entry.getValue().toString());
      builder.append('\n');
    }
    // This empty line separates the two sections; it is written even when there are no timestamps,
    // so load() still switches to score parsing.
    builder.append("\n");
    for (Map.Entry<String, Map<CcId, Integer>> entry : this.scores.entrySet()) {
      String slotKey = entry.getKey();
      for (Map.Entry<CcId, Integer> entry2 : entry.getValue().entrySet()) {
        CcId ccid = entry2.getKey();
        builder.append(slotKey);
        builder.append(',');
        builder.append(ccid.campaignId);
        builder.append(',');
        builder.append(ccid.campaignVersion);
        builder.append(',');
        builder.append(ccid.creativeId);
        builder.append(',');
        builder.append(entry2.getValue().toString());
        builder.append('\n');
      }
    }
    return builder.toString();
  }

  @Override
  public final synchronized void load(final String data) {
    // Clearing first means null or empty input leaves an empty store instead of keeping old data.
    this.timestamps.clear();
    this.scores.clear();
    if (data == null || data.equals("")) return;
    String[] items = data.split("\n");
    int mode = 0;
    for (String item : items) {
      // Each empty line advances the section: 0 reads timestamps, 1 reads scores, and later
      // sections are ignored. For "1,2,3,100\n\nslotA,1,2,3,5" the split gives three items, so the
      // first fills timestamps and the third adds score 5 under slotA.
      if (item.equals("")) {
        mode ++;
        continue;
      }
      switch (mode) {
        case 0: {
          String[] entry = item.split(",");
          // Lines with the wrong field count or a non-numeric field are skipped without error.
          if (entry.length != 4) continue;
          try {
            int campaignId = Integer.parseInt(entry[0].trim());
            int campaignVersion = Integer.parseInt(entry[1].trim());
            int creativeId = Integer.parseInt(entry[2].trim());
            long timestamp = Long.parseLong(entry[3].trim());
            this.timestamps.put(
                    new CcId(campaignId, campaignVersion, creativeId),
                    timestamp
            );
          } catch (NumberFormatException exception) {
          }
          break;
        }
        case 1: {
          String[] entry = item.split(",");
          // A slot id containing a comma splits into extra fields, so its line is skipped here.
          if (entry.length != 5) continue;
          try {
            String slotId = entry[0].trim();
            int campaignId = Integer.parseInt(entry[1].trim());
            int campaignVersion = Integer.parseInt(entry[2].trim());
            int creativeId = Integer.parseInt(entry[3].trim());
            int score = Integer.parseInt(entry[4].trim());
            if (!this.scores.containsKey(slotId)) {
              this.scores.put(slotId, new HashMap<CcId, Integer>());
            }
            this.scores.get(slotId).put(
                    new CcId(campaignId, campaignVersion, creativeId),
                    score
            );
          } catch (NumberFormatException exception) {
          }
          break;
        }
        default: break;
      }
    }
  }
}
