/*
 * Describes one pending change to a cached ad, identified by ccId: do nothing, set its next
 * playable timestamp, or delete it.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

// A pending operation on the ad cache.
final class CachedAdOperation {
    @NonNull
    OperationType operationType;
    @Nullable
    Long nextPlayableTimestampMs;
    @NonNull
    CcId ccId;

    @Override
    public final String toString() {
        return "CachedAdOperation{"
                + "operationType=" + operationType
                + ", nextPlayableTimestampMs=" + nextPlayableTimestampMs
                + ", ccId=" + ccId
                + "}";
    }

    enum OperationType {
        NONE,
        SET_NEXT_PLAYABLE_TIMESTAMP_MS,
        DELETE;
        /**
         * Maps integer codes 0, 1 and 2 to NONE, SET_NEXT_PLAYABLE_TIMESTAMP_MS and DELETE, which
         * is declaration order; any other code, such as 3 or -1, throws a RuntimeException instead
         * of returning null.
         */
        static OperationType fromInt(int value) {
            OperationType result;
            switch(value) {
            case 0:
                result = OperationType.NONE;
                break;
            case 1:
                result = OperationType.SET_NEXT_PLAYABLE_TIMESTAMP_MS;
                break;
            case 2:
                result = OperationType.DELETE;
                break;
            default:
                throw new RuntimeException("unsupported OperationType: " + value);
            }

            return result;
        }
    }
}
