/*
 * Stands in for the TCF client framework (org.eclipse.tcf): a Future whose run() is executed on the
 * TCF dispatch thread as soon as the task is created, and which completes when run() (or a callback it
 * starts) calls done() or error(). The first completion counts. A task made with a channel fails when
 * the channel is or becomes closed before it completes; one made with a timeout is cancelled when the
 * timeout expires. get() may not be called on the dispatch thread.
 */
package org.eclipse.tcf.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.Protocol;

public abstract class TCFTask<V> implements Runnable, Future<V> {

    private V result;
    private Throwable error;
    private boolean done;
    private boolean canceled;
    private IChannel channel;
    private IChannel.IChannelListener channel_listener;

    public TCFTask() {
        Protocol.invokeLater(this::start);
    }

    /** A task that is cancelled if it has not completed within the timeout (milliseconds). */
    public TCFTask(long timeout) {
        Protocol.invokeLater(this::start);
        Protocol.invokeLater(timeout, () -> cancel(true));
    }

    public TCFTask(IChannel channel) {
        this.channel = channel;
        Protocol.invokeLater(() -> {
            if (channel.getState() != IChannel.STATE_OPEN) {
                error(new Exception("Channel is closed"));
                return;
            }
            channel_listener = new IChannel.IChannelListener() {
                @Override
                public void onChannelOpened() {
                }

                @Override
                public void onChannelClosed(Throwable error) {
                    error(error != null ? error : new Exception("Channel is closed"));
                }

                @Override
                public void congestionLevel(int level) {
                }
            };
            channel.addChannelListener(channel_listener);
            start();
        });
    }

    private void start() {
        try {
            if (!isDone())
                run();
        } catch (Throwable x) {
            error(x);
        }
    }

    /** Completes the task with a result. */
    public void done(V result) {
        synchronized (this) {
            if (done)
                return;
            this.result = result;
            done = true;
            notifyAll();
        }
        release();
    }

    /** Completes the task with a failure. */
    public void error(Throwable error) {
        synchronized (this) {
            if (done)
                return;
            this.error = error;
            done = true;
            notifyAll();
        }
        release();
    }

    private void release() {
        if (channel_listener != null) {
            IChannel.IChannelListener l = channel_listener;
            channel_listener = null;
            Protocol.invokeLater(() -> channel.removeChannelListener(l));
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (done)
                return false;
            canceled = true;
            error = new CancellationException();
            done = true;
            notifyAll();
        }
        release();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return canceled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        checkThread();
        while (!done)
            wait();
        return result();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        checkThread();
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0)
                throw new TimeoutException();
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private static void checkThread() {
        if (Protocol.isDispatchThread())
            throw new IllegalStateException("Cannot wait for a TCF task on the dispatch thread");
    }

    private V result() throws ExecutionException {
        if (canceled)
            throw new CancellationException();
        if (error != null)
            throw new ExecutionException(error);
        return result;
    }
}
