/*
 * An empty value class and its builder for an applicable-age-features request: build() returns a
 * new instance each time, because the request holds nothing to set.
 */
package com.google.android.play.agesignals;

/** Builds an {@link ApplicableAgeFeaturesRequest}, which carries no fields. */
final class ApplicableAgeFeaturesRequestBuilder extends ApplicableAgeFeaturesRequest.Builder {
    @Override
    public ApplicableAgeFeaturesRequest build() {
        return new Value();
    }

    private static final class Value extends ApplicableAgeFeaturesRequest {
    }
}
