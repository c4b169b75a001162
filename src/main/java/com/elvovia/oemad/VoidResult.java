package com.elvovia.oemad;

import android.support.annotation.Nullable;

/**
 * An AdResult with no value. failure accepts a null error code, so a failure need not carry one.
 */
final class VoidResult extends AdResult<Void> {
    private VoidResult(boolean success, @Nullable final OemFiveAdListener.ErrorCode errorCode) {
        super(success, errorCode, null);
    }

    public static VoidResult success() {
        return new VoidResult(true, null);
    }

    public static VoidResult failure(@Nullable final OemFiveAdListener.ErrorCode errorCode) {
        return new VoidResult(false, errorCode);
    }
}
