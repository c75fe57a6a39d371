package cn.callalin.android.sdk.advert.event;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.sdk.advert.event.target.Event;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each fired event to the handlers registered for its class (or a superclass).
 */
public class EventBus {

    public interface EventHandler<T extends Event> {
        Class<T> getEventClass();

        void handleEvent(T event);
    }

    private final List<EventHandler<? extends Event>> handlers = new CopyOnWriteArrayList<>();

    public void register(EventHandler<? extends Event> handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregister(EventHandler<? extends Event> handler) {
        handlers.remove(handler);
    }

    public void fireEvent(final Event event) {
        if (event == null) {
            return;
        }
        for (final EventHandler<? extends Event> handler : handlers) {
            if (!handler.getEventClass().isInstance(event)) {
                continue;
            }
            if (event.isMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(handler, event);
                    }
                });
            } else {
                dispatch(handler, event);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void dispatch(EventHandler<T> handler, Event event) {
        try {
            handler.handleEvent((T) event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
