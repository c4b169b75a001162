/*
 * Holds the user's sound preference and reads it from line-based name:value text.
 */
package com.elvovia.oemad;

import android.support.annotation.NonNull;

final class SoundSettings {
    Ad.EnableState soundEnabled;

    SoundSettings() {
        this.soundEnabled = Ad.EnableState.UNSPECIFIED;
    }

    @Override
    public final String toString() {
        return "soundEnabled:" + this.soundEnabled.toString() + "\n";
    }

    @NonNull
    static SoundSettings parse(final String text) {
        SoundSettings settings = new SoundSettings();
        // Each line must split into exactly two parts on ':'; other lines and unknown names are
        // skipped, and a later valid line overrides an earlier one.
        for (String line : text.split("\n")) {
            String[] elements = line.split(":");
            if (elements.length == 2) {
                String name = elements[0];
                String value = elements[1];
                if (name.equals("soundEnabled")) {
                    // An unrecognised value, including one with a trailing carriage return, leaves
                    // the previous value, UNSPECIFIED by default.
                    try {
                        settings.soundEnabled =
                                Ad.EnableState.valueOf(value);
                    } catch (Throwable e) {
                        // do nothing
                    }
                }
            }
        }
        return settings;
    }
}
