/*
 * Stand-in for WorkManager's OneTimeWorkRequest (androidx.work, not served as a jar): the builder
 * members this app calls.
 */
package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Keeps only the worker class, initial delay and constraints; unlike WorkManager's request it
 * carries no id or tags.
 */
public final class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;
    final long initialDelayMillis;
    final Constraints constraints;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        initialDelayMillis = builder.initialDelayMillis;
        constraints = builder.constraints;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private long initialDelayMillis;
        private Constraints constraints;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
