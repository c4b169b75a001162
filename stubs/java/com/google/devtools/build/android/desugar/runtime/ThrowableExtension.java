// Stand-in for the desugar runtime (com.google.devtools.build.android.desugar.runtime): it ships inside a build tool, not as a library.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Throwable methods that older Android versions lack.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(final Throwable throwable) {
        throwable.printStackTrace();
    }
}
