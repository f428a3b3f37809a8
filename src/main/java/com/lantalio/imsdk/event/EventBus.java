package com.lantalio.imsdk.event;

import android.os.Handler;
import android.os.Looper;

import com.lantalio.imsdk.core.util.LogUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls each public onEvent(T) of a subscriber on the posting thread and each
 * onEventMainThread(T) on the main thread, T being the event's class or a supertype of it. The
 * subscriber's class may have any access.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    /**
     * Copy-on-write, so post may iterate while handlers register or unregister.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // A subscriber is held once; registering again doesn't double its calls.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object subscriber : subscribers) {
            // getMethods lists only public methods, inherited ones included.
            for (final Method method : subscriber.getClass().getMethods()) {
                // isInstance matches supertypes, so one event can reach several overloads; a null
                // event reaches none.
                if (method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                if ("onEvent".equals(method.getName())) {
                    invoke(subscriber, method, event);
                } else if ("onEventMainThread".equals(method.getName())) {
                    // Already on the main thread: called at once, before post returns.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        invoke(subscriber, method, event);
                    } else {
                        // Queued calls run in posting order.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invoke(subscriber, method, event);
                            }
                        });
                    }
                }
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        // A subscriber unregistered after the post was queued is no longer called.
        if (!subscribers.contains(subscriber)) {
            return;
        }
        try {
            // Needed to invoke a public method declared in a non-public class.
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (Exception e) {
            // A throwing handler is logged and doesn't stop the rest.
            LogUtil.e("EventBus", e);
        }
    }
}
