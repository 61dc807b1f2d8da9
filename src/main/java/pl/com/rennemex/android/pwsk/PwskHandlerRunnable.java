/*
 * Base task for background work that reports back through a Handler by message code and checks its
 * own thread's interrupt flag to stop early. A bare instance does nothing when run.
 */
package pl.com.rennemex.android.pwsk;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Holds the handler weakly so a queued task does not keep it alive. Once it is collected,
 * sendMessage silently drops messages.
 */
public class PwskHandlerRunnable implements Runnable {
    private WeakReference<Handler> handler;

    public PwskHandlerRunnable(Handler handler) {
        super();
        this.setHandler(handler);
    }

    /**
     * True when the thread running this task has been interrupted.
     */
    public boolean isCanceled() {
        // isInterrupted reads the flag without clearing it, so repeated checks keep returning
        // true.
        return Thread.currentThread().isInterrupted();
    }

    public void sendMessage(int msgCode) {
        if (this.getHandler() != null) {
            this.getHandler().obtainMessage(msgCode).sendToTarget();
        }
    }

    public void sendMessage(int msgCode, Object info) {
        if (this.getHandler() != null) {
            this.getHandler().obtainMessage(msgCode, info).sendToTarget();
        }
    }

    public Handler getHandler() {
        // Null once the handler has been collected; both sendMessage methods test for that before
        // sending.
        return handler.get();
    }

    public void setHandler(Handler handler) {
        this.handler = new WeakReference<>(handler);
    }

    @Override
    public void run() {
    }
}
