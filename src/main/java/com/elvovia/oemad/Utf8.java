/*
 * Holds one shared Charset constant for UTF-8, looked up by name once.
 */
package com.elvovia.oemad;

import java.nio.charset.Charset;

final class Utf8 {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
