/*
 * A request that carries the Activity for an age-signals access call. builder() returns a new
 * AgeSignalsAccessRequestBuilder each time it is called.
 */
package com.google.android.play.agesignals;

import android.app.Activity;

public abstract class AgeSignalsAccessRequest {
    public abstract Activity activity();

    public static abstract class Builder {
        public abstract Builder setActivity(Activity activity);

        public abstract AgeSignalsAccessRequest build();
    }

    public static Builder builder() {
        return new AgeSignalsAccessRequestBuilder();
    }
}
