/*
 * A result that holds a set of Integer feature codes. builder() starts a builder whose features
 * are the empty set. The builder's build() copies whatever set is current at that moment into a
 * read-only set before buildValue() creates the result, so a built result never shares its set
 * with the caller.
 */
package com.google.android.play.agesignals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ApplicableAgeFeaturesResult {
    public abstract Set<Integer> features();

    public static abstract class Builder {
        abstract ApplicableAgeFeaturesResult buildValue();

        abstract Set<Integer> getFeatures();

        /**
         * setFeatures may be called any number of times; only the set present when build() runs is
         * copied.
         */
        public abstract Builder setFeatures(Set<Integer> features);

        public ApplicableAgeFeaturesResult build() {
            // The features are copied into a new HashSet and then wrapped read-only, so later
            // changes to the set the caller passed in cannot reach the built value.
            setFeatures(Collections.unmodifiableSet(new HashSet<>(getFeatures())));
            return buildValue();
        }

        Builder() {
        }
    }

    public static Builder builder() {
        // Features always exist and default to the empty set if unset.
        return new ApplicableAgeFeaturesResultBuilder().setFeatures(Collections.emptySet());
    }

    ApplicableAgeFeaturesResult() {
    }
}
