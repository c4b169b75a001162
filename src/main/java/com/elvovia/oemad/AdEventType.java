/*
 * Lists the kinds of ad event passed to the beacon reporter, each with a fixed integer code; the
 * codes are not consecutive.
 */
package com.elvovia.oemad;

enum AdEventType {
    IMPRESSION(1),
    VIEW_THROUGH(2),
    REDIRECT(3),
    PLAY_TIME(4),
    QUESTIONNAIRE(5),
    LOAD(7),
    CLOSE(8),
    PAUSE(9),
    RESUME(10),
    REPLAY(11),
    PROXY_SEND(14),
    ENTER_FULL_SCREEN(15),
    EXIT_FULL_SCREEN(16),
    SEEK(17);

    AdEventType(int value) {
        this.value = value;
    }

    final int value;
}
