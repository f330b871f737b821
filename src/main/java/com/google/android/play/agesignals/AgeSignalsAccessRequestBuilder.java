/*
 * An immutable value class and its builder for an age-signals access request that names an
 * activity. The setter stores the activity and returns the builder so calls can be chained, and
 * build() wraps whatever activity is held at that moment in a new value.
 */
package com.google.android.play.agesignals;

import android.app.Activity;

/** Builds an {@link AgeSignalsAccessRequest} for the activity that asks. */
final class AgeSignalsAccessRequestBuilder extends AgeSignalsAccessRequest.Builder {
    private Activity activity;

    @Override
    public AgeSignalsAccessRequest.Builder setActivity(Activity activity) {
        // The activity may be null; nothing checks it here, and an unset builder builds a value
        // whose activity() is null.
        this.activity = activity;
        return this;
    }

    @Override
    public AgeSignalsAccessRequest build() {
        // Each call makes a fresh value from the current field, so setting a new activity
        // afterwards leaves values already built unchanged.
        return new Value(activity);
    }

    private static final class Value extends AgeSignalsAccessRequest {
        private final Activity activity;

        Value(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity activity() {
            return activity;
        }
    }
}
