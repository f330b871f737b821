/*
 * Holds the C1 passed to its constructor in a final, package-visible field.
 */
package com.ironsource.adqualitysdk.sdk.i;

/** One of the adapter's loaders; it keeps the adapter that made it. */
final class A1 {
    final C1 adapter;

    A1(C1 adapter) {
        this.adapter = adapter;
    }
}
