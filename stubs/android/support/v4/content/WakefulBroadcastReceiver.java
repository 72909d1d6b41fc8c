/*
 * Stand-in for the support library's WakefulBroadcastReceiver (support-v4 is served only as an AAR):
 * startWakefulService() starts the service holding a partial wake lock, which the service releases by
 * completeWakefulIntent() with the intent it was given (or after a minute at the latest).
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final long TIMEOUT_MS = 60 * 1000;
    private static final SparseArray<PowerManager.WakeLock> ACTIVE = new SparseArray<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (ACTIVE) {
            int id = nextId++;
            if (nextId <= 0) {
                nextId = 1;
            }
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            wl.setReferenceCounted(false);
            wl.acquire(TIMEOUT_MS);
            ACTIVE.put(id, wl);
            return comp;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (ACTIVE) {
            PowerManager.WakeLock wl = ACTIVE.get(id);
            if (wl == null) {
                return true;
            }
            wl.release();
            ACTIVE.remove(id);
            return true;
        }
    }
}
