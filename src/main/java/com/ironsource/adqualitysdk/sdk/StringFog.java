/*
 * A non-instantiable holder whose decrypt returns its data argument unchanged and ignores the key.
 */
package com.ironsource.adqualitysdk.sdk;

/**
 * Holds the adapter's hidden strings. By rule nothing here decodes them: the data is handed back
 * as it is given.
 */
public final class StringFog {
    private StringFog() {
    }

    public static String decrypt(String data, String key) {
        return data;
    }
}
