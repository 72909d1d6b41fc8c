/*
 * Stand-in for WorkManager's Worker (androidx.work, not served as a jar): the members this app
 * calls. WorkManager builds the worker with the application context and runs doWork().
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context appContext;

    public Worker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
    }

    public abstract Result doWork();

    public final Context getApplicationContext() {
        return appContext;
    }
}
