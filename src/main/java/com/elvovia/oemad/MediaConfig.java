/*
 * Holds media settings: a JSON string, the slots ads may be delivered to with each slot's allowed
 * formats, and whether sound is enabled. toString prints every field for logging or debugging.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;

import java.util.List;

final class MediaConfig {
    @NonNull String jsonString;
    @NonNull List<DeliverableSlot> deliverableSlots;
    @NonNull Boolean soundEnabled;

    @Override public String toString() {
        return "MediaConfig{" +
                "jsonString='" + jsonString + '\'' +
                ", deliverableSlots=" + deliverableSlots +
                ", soundEnabled=" + soundEnabled +
                '}';
    }

    static final class DeliverableSlot {
        @NonNull String slotId;
        @NonNull List<OemFiveAdFormat> adFormats;
        /**
         * Stays 0.0 unless set.
         */
        @NonNull Double notDeliverablePossibility = 0.0;

        @Override public String toString() {
            return "DeliverableSlot{" +
                    "slotId='" + slotId + '\'' +
                    ", adFormats=" + adFormats +
                    ", notDeliverablePossibility=" + notDeliverablePossibility +
                    '}';
        }
    }
}
