/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the single TCF dispatch thread that all
 * channel, service and locator work runs on, and the registry of open channels.
 */
package org.eclipse.tcf.protocol;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.tcf.internal.core.LocatorService;
import org.eclipse.tcf.internal.core.TransportManager;
import org.eclipse.tcf.services.ILocator;

public final class Protocol {

    private static volatile Thread dispatch_thread;

    private static final ScheduledThreadPoolExecutor dispatcher = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "TCF Event Dispatcher");
        t.setDaemon(true);
        dispatch_thread = t;
        return t;
    });

    private Protocol() {
    }

    /** Notified on the dispatch thread of every channel that becomes open. */
    public interface ChannelOpenListener {
        void onChannelOpen(IChannel channel);
    }

    public static boolean isDispatchThread() {
        return Thread.currentThread() == dispatch_thread;
    }

    /** Queues the runnable on the dispatch thread; runnables run in the order they were queued. */
    public static void invokeLater(Runnable runnable) {
        dispatcher.execute(wrap(runnable));
    }

    /** Runs the runnable on the dispatch thread after the delay (milliseconds). */
    public static void invokeLater(long delay, Runnable runnable) {
        dispatcher.schedule(wrap(runnable), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the runnable on the dispatch thread and returns when it has run. On the dispatch thread
     * itself it runs at once.
     */
    public static void invokeAndWait(Runnable runnable) {
        if (isDispatchThread()) {
            wrap(runnable).run();
            return;
        }
        CountDownLatch finished = new CountDownLatch(1);
        invokeLater(() -> {
            try {
                runnable.run();
            } finally {
                finished.countDown();
            }
        });
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** @return the local Locator service, which knows every peer created in this process. */
    public static ILocator getLocator() {
        return LocatorService.getInstance();
    }

    public static IChannel[] getOpenChannels() {
        return TransportManager.getOpenChannels();
    }

    public static void addChannelOpenListener(ChannelOpenListener listener) {
        TransportManager.addChannelOpenListener(listener);
    }

    public static void removeChannelOpenListener(ChannelOpenListener listener) {
        TransportManager.removeChannelOpenListener(listener);
    }

    public static void log(String msg, Throwable x) {
        System.err.println("TCF: " + msg);
        if (x != null)
            x.printStackTrace();
    }

    private static Runnable wrap(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Throwable x) {
                log("Unhandled exception in TCF event dispatch", x);
            }
        };
    }
}
