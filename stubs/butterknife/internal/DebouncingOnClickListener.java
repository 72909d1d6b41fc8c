/*
 * Stand-in for ButterKnife's runtime internal.DebouncingOnClickListener (the runtime library is
 * not served as a jar). One click goes through per round of the main loop, across all bound
 * views: the click posts a marker message to the main looper, and further clicks are ignored
 * while that marker is still queued. So a quick double tap runs the handler once.
 */
package butterknife.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private static final int CLICK_HANDLED = 1;

    private static Handler mainHandler;

    @Override
    public final void onClick(View v) {
        Handler handler = mainHandler();
        if (handler.hasMessages(CLICK_HANDLED)) {
            return;
        }
        handler.sendEmptyMessage(CLICK_HANDLED);
        doClick(v);
    }

    public abstract void doClick(View v);

    private static synchronized Handler mainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }
}
