package com.elvovia.oemad;

/**
 * The advertising id, sent as "ty", and whether the user limits ad tracking, sent as "nt=1".
 */
final class AdvertisingInfo {
    final String type;
    final boolean ntFlag;

    AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
        this.type = advertisingId;
        this.ntFlag = limitAdTracking;
    }
}
