/*
 * Stand-in for WorkManager (androidx.work, not served as a jar): the no-argument getInstance() and
 * enqueue() this app calls. Enqueued work really runs: after the request's initial delay the
 * worker class is built with the application context and its doWork() is called on the main
 * looper. Nothing is persisted across process restarts.
 */
package androidx.work;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class WorkManager {
    private static final String TAG = "WorkManager";

    private static WorkManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    /** The instance for the running application (looked up on each call, so a new one follows it). */
    public static synchronized WorkManager getInstance() {
        Application app = currentApplication();
        if (app == null) {
            throw new IllegalStateException("WorkManager: no application is running yet.");
        }
        if (instance == null || instance.appContext != app) {
            instance = new WorkManager(app);
        }
        return instance;
    }

    public void enqueue(final OneTimeWorkRequest request) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runWork(request);
            }
        }, request.initialDelayMillis);
    }

    /** A worker that cannot be built or that throws fails alone; the app goes on. */
    private void runWork(OneTimeWorkRequest request) {
        try {
            Worker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters());
            worker.doWork();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Work " + request.workerClass.getName() + " failed", e);
        }
    }

    /** The framework's own record of the running application (android.app.ActivityThread). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
