package org.xutils.common;

/** Stand-in for xUtils3's {@code Callback}: only the cancel handle of a running task is used. */
public interface Callback {

    interface Cancelable {
        void cancel();
    }
}
