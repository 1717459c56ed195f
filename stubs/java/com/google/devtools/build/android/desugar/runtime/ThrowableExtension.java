package com.google.devtools.build.android.desugar.runtime;

/** Stand-in for the desugar runtime's {@code ThrowableExtension} left in the code by a desugared build. */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
