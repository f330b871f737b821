/*
 * Holds the C1 passed to its constructor in a final, package-visible field.
 */
package com.ironsource.adqualitysdk.sdk.i;

/** One of the adapter's loaders; it keeps the adapter that made it. */
final class r1_2 {
    final C1 adapter;

    r1_2(C1 adapter) {
        this.adapter = adapter;
    }
}
