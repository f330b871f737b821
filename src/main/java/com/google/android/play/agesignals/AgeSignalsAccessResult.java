/*
 * A result that holds the Integer status of an age-signals access call. It is built through
 * builder(), which returns a new AgeSignalsAccessResultBuilder on every call.
 */
package com.google.android.play.agesignals;

public abstract class AgeSignalsAccessResult {
    public abstract Integer ageSignalsStatus();

    public static abstract class Builder {
        public abstract Builder setAgeSignalsStatus(Integer status);

        public abstract AgeSignalsAccessResult build();
    }

    public static Builder builder() {
        return new AgeSignalsAccessResultBuilder();
    }
}
