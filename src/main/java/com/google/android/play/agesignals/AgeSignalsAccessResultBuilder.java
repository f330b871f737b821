/*
 * An immutable value class and its builder for an age-signals access result that carries one
 * status. The setter stores the status and returns the builder, and build() captures the current
 * status in a new value.
 */
package com.google.android.play.agesignals;

/** Builds an {@link AgeSignalsAccessResult} with its status. */
final class AgeSignalsAccessResultBuilder extends AgeSignalsAccessResult.Builder {
    private Integer ageSignalsStatus;

    @Override
    public AgeSignalsAccessResult.Builder setAgeSignalsStatus(Integer status) {
        // The status is a boxed Integer, so null is accepted and stays null if the setter is never
        // called.
        this.ageSignalsStatus = status;
        return this;
    }

    @Override
    public AgeSignalsAccessResult build() {
        // Later setter calls do not change a value already built, since the value keeps its own
        // final copy of the reference.
        return new Value(ageSignalsStatus);
    }

    private static final class Value extends AgeSignalsAccessResult {
        private final Integer ageSignalsStatus;

        Value(Integer ageSignalsStatus) {
            this.ageSignalsStatus = ageSignalsStatus;
        }

        @Override
        public Integer ageSignalsStatus() {
            return ageSignalsStatus;
        }
    }
}
