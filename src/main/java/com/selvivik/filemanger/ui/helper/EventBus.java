/*
 * Lazily builds one shared Bus; getInstance is synchronized, so two threads asking at once get the
 * same bus. ThreadEnforcer.ANY lifts Otto's own thread check, and post does the thread switch
 * itself.
 */
package com.selvivik.filemanger.ui.helper;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one Otto bus of the app. Posts may come from any thread; a post made off the main thread is
 * handed to the main looper, so subscribers always run on the main thread and may touch views.
 */
public class EventBus extends Bus {
    private static EventBus instance = null;

    private EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered at once, before post returns; from any other
        // thread it is delivered later, after the poster has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }
}
