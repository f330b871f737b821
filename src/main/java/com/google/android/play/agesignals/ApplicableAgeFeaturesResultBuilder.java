/*
 * A value class and its builder for an applicable-age-features result holding a set of integer
 * features. The setter stores the set and returns the builder. The package-private getFeatures and
 * buildValue let the parent builder read the held set and then build the value from it.
 */
package com.google.android.play.agesignals;

import java.util.Set;

/** Builds an {@link ApplicableAgeFeaturesResult}; build() copies the features first. */
final class ApplicableAgeFeaturesResultBuilder extends ApplicableAgeFeaturesResult.Builder {
    private Set<Integer> features;

    @Override
    ApplicableAgeFeaturesResult buildValue() {
        // Wraps the held set as it is, with no copy made in this method, and may wrap null if the
        // setter was never called.
        return new Value(features);
    }

    @Override
    Set<Integer> getFeatures() {
        // Returns the same reference the setter stored, or null when none was set.
        return features;
    }

    @Override
    public ApplicableAgeFeaturesResult.Builder setFeatures(Set<Integer> features) {
        this.features = features;
        return this;
    }

    private static final class Value extends ApplicableAgeFeaturesResult {
        private final Set<Integer> features;

        Value(Set<Integer> features) {
            this.features = features;
        }

        @Override
        public Set<Integer> features() {
            return features;
        }
    }
}
