/*
 * Stand-in for WorkManager's Constraints (androidx.work, not served as a jar): the builder setters
 * this app calls. The conditions are recorded but this WorkManager does not wait for them: the
 * app sets every one of them to false, i.e. asks for no condition.
 */
package androidx.work;

public final class Constraints {
    private final boolean requiresCharging;
    private final boolean requiresBatteryNotLow;
    private final boolean requiresStorageNotLow;
    private final boolean requiresDeviceIdle;

    private Constraints(Builder builder) {
        requiresCharging = builder.requiresCharging;
        requiresBatteryNotLow = builder.requiresBatteryNotLow;
        requiresStorageNotLow = builder.requiresStorageNotLow;
        requiresDeviceIdle = builder.requiresDeviceIdle;
    }

    public static final class Builder {
        private boolean requiresCharging;
        private boolean requiresBatteryNotLow;
        private boolean requiresStorageNotLow;
        private boolean requiresDeviceIdle;

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Builder setRequiresStorageNotLow(boolean requiresStorageNotLow) {
            this.requiresStorageNotLow = requiresStorageNotLow;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            this.requiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
