/*
 * Display modes, each with the numeric code sent as the sm event parameter.
 */
package com.elvovia.oemad;

enum ScreenMode {
    NORMAL(0),
    FULL_SCREEN(1);


    ScreenMode(int code) {
        this.code = code;
    }
    final int code;
}
