/*
 * Stand-in for WorkManager's WorkerParameters (androidx.work, not served as a jar). The app only
 * passes it on to Worker's constructor.
 */
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
