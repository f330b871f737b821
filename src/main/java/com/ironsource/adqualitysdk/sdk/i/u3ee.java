/*
 * An abstract base that stores a network key, given once in its constructor, in a protected final
 * field that subclasses can read. It declares three abstract methods that every subclass must
 * implement: one returns a String, one a HashMap, and one maps a String argument to a Class.
 */
package com.ironsource.adqualitysdk.sdk.i;

import java.util.HashMap;

/**
 * Base of the ad-network adapters: each is made with its network key and tells the adapted SDK's
 * version, its loaders by name and its classes by name.
 */
public abstract class u3ee {
    protected final String networkKey;

    public u3ee(String networkKey) {
        this.networkKey = networkKey;
    }

    public abstract String ﻛ();

    public abstract HashMap ﾇ();

    public abstract Class ﾒ(String adClass);
}
