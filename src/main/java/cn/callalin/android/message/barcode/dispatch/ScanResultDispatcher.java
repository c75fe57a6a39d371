package cn.callalin.android.message.barcode.dispatch;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a scan result to the screen waiting for it. A screen that starts a scanner registers a
 * listener first; the scanner dispatches what it read. Listeners are asked newest first; the first
 * one that takes the result (returns true) is removed, and dispatch reports that the result was
 * taken. When no listener takes it, dispatch returns false and the scanner shows the text itself.
 */
public class ScanResultDispatcher {

    public interface ResultListener {

        /**
         * @return true when this listener took the result
         */
        boolean onResult(Result result);
    }

    private static final ScanResultDispatcher INSTANCE = new ScanResultDispatcher();

    private final List<ResultListener> listeners = new ArrayList<ResultListener>();

    public static ScanResultDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(ResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }

    public boolean dispatch(Result result) {
        if (result == null || result.getText() == null) {
            return false;
        }
        List<ResultListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<ResultListener>(listeners);
        }
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            ResultListener listener = snapshot.get(i);
            if (listener.onResult(result)) {
                removeListener(listener);
                return true;
            }
        }
        return false;
    }
}
