// Stand-in for the platform interface that fresco 0.12.0 calls and Android 15 (the Robolectric host) no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
