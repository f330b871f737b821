/*
 * A request type with no fields of its own. Its package-private constructors keep any subclasses
 * of it and of its Builder inside this package.
 */
package com.google.android.play.agesignals;

public abstract class ApplicableAgeFeaturesRequest {
    public static Builder builder() {
        return new ApplicableAgeFeaturesRequestBuilder();
    }

    ApplicableAgeFeaturesRequest() {
    }

    public static abstract class Builder {
        public abstract ApplicableAgeFeaturesRequest build();

        Builder() {
        }
    }
}
