/*
 * Pairs a CcId with an integer score and prints both fields in toString.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;

final class AdScore {
  @NonNull
  com.elvovia.oemad.CcId ccId;

  @NonNull
  Integer score;

  @Override
  public final String toString() {
    return "AdScore{ccId=" + this.ccId + ", score=" + this.score + "}";
  }
}
