package com.selvivik.filemanger.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvivik.filemanger.utils.holder.StringHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class PathListener {
        String path;
        Thread thread;

        @Subscribe
        public void quickPath(StringHolder holder) {
            path = holder.value;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void aPostFromAWorkerThreadReachesTheSubscriberOnTheMainThread() throws Exception {
        PathListener listener = new PathListener();
        EventBus.getInstance().register(listener);
        try {
            Thread worker = new Thread() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new StringHolder("/storage/emulated/0/"));
                }
            };
            worker.start();
            worker.join();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("/storage/emulated/0/", listener.path);
            assertSame(Looper.getMainLooper().getThread(), listener.thread);
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }
}
