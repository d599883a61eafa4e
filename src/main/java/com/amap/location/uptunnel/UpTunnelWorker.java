/*
 * Runs a TunnelSender on its own work thread and feeds it through a message handler that is
 * created once that thread starts. The public send methods turn each call into a handler message.
 * Calls that arrive before the handler exists go into a pending list and are replayed in order
 * when the thread starts. Code 10 writes an item, 11 flushes, 12 runs a command, and 13 stops the
 * sender and quits the looper. ackListener sends code 11 when its writeJson receives the matching
 * timestamp.
 */
package com.amap.location.uptunnel;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.state.JsonSink;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.thread.WorkThread;
import com.amap.location.tunnel.TunnelInfo;
import com.amap.location.tunnel.command.TunnelCommand;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpTunnelWorker {

    private CellRequest session;

    private WorkThread workThread;
    private HandlerWrapper tunnel;
    private TunnelSender sender;
    private TunnelClock clock;

    /**
     * Guards the creation of tunnel against post, so a call can never land in pending after the
     * replay has run.
     */
    private final Object lock = new byte[0];
    private ArrayList<PendingCall> pending = new ArrayList<>();

    public UpTunnelWorker(final TunnelInfo info) {
        // With a null info no thread or handler is ever made, so every later call stays in
        // pending.
        if (info == null) {
            return;
        }
        workThread = SupportRegistry.getThreadManager().newThread("UpTunnelWorkThread", 0, new ThreadStartListener() {
            @Override
            public void onThreadStarted(CellRequest session) {

                // Setup and replay run under the lock, so post sees publishing the handler and
                // emptying the queue as one step.
                synchronized (lock) {
                    clock = new TunnelClock();
                    UpTunnelWorker.this.session = session;
                    tunnel = SupportRegistry.getThreadManager().newHandler(UpTunnelWorker.this.session, new TunnelListener());
                    sender = new TunnelSender();
                    sender.init(clock, info, UpTunnelWorker.this.session);
                    registerListener();
                    // Replayed with zero delay in the order they were queued, ahead of any message
                    // posted after the lock is released.
                    for (PendingCall call : pending) {
                        tunnel.sendMessageDelayed(call.type, call.code, call.value, call.payload, 0);
                    }
                    pending.clear();
                }
            }
        });
        workThread.start();
    }

    private void registerListener() {
        SupportRegistry.getComponentProvider().getStateChecker().checkStateWith(ackListener, session);
    }

    public void sendCounter(int type) {
        post(10, 1, type, null);
    }

    public void sendData(int type,byte[] data) {
        post(10, 2, type, data);
    }

    public void sendBlock(int type,byte[] data) {
        post(10, 5, type, data);
    }

    public void sendKey(int type, String e) {
        post(10, 4, type, e);
    }

    public void sendCommand(TunnelCommand command) {
        if (command == null) {
            return;
        }
        // For code 12, handleMessage reads only the payload, so type and value carry -1.
        post(12, -1, -1, command);
    }

    // Calls made before the work thread has created the dispatcher are queued.
    private void post(int code, int type, int value, Object payload) {
        // Fast path without the lock once the handler exists. The locked branch checks again
        // because the work thread may set tunnel in between.
        if (tunnel != null) {
            tunnel.sendMessageDelayed(code, type, value, payload, 0);
        } else {
            synchronized (lock) {
                if (tunnel != null) {
                    tunnel.sendMessageDelayed(code, type, value, payload, 0);
                } else {
                    PendingCall call = new PendingCall(code, type, value, payload);
                    pending.add(call);
                }
            }
        }
    }

    private static class PendingCall {
        public int type;
        public int code;
        public int value;
        public Object payload;

        /**
         * post passes its message code first, so type holds the code and code holds the data type.
         * The replay reads them back in that same order, so the handler still gets the original
         * values.
         */
        public PendingCall(int type, int code, int value, Object payload) {
            this.type = type;
            this.code = code;
            this.value = value;
            this.payload = payload;
        }
    }

    class TunnelListener implements MessageCallback {

        /**
         * Set by the stop message; once it is true, every later message is ignored.
         */
        private boolean closed;

        // code: 10 write, 11 push up, 12 command, 13 stop
        @Override
        public void handleMessage(int code, int type, int value, Object payload) {

            if (closed) {
                return;
            }

            if (code == 10) {
                sender.dispatch(code, type, value, payload);
            } else if (code == 11) {
                sender.flush();
            } else if (code == 12) {
                TunnelCommand command = (TunnelCommand) payload;
                sender.handleCommand(command);
            } else if (code == 13) {
                closed = true;
                // Drops everything still queued, so writes posted before the stop are thrown away
                // rather than delivered.
                tunnel.removeCallbacksAndMessages(null);
                sender.stop();

                // Called with the same listener that registerListener handed to checkStateWith.
                SupportRegistry.getComponentProvider().getStateChecker().checkState(ackListener);

                // The quit is posted rather than done here, so the looper stops only after this
                // stop handling returns.
                tunnel.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tunnel.getLooper().quit();
                        } catch (Throwable e) {
                            Logger.logError( e);
                        }
                    }
                });
            }
        }
    }

    private JsonSink ackListener = new JsonSink() {
        @Override
        public void writeJson(long timestamp, JSONObject json) {
            // Only a callback whose timestamp equals getTimestamp leads to a flush; any other
            // timestamp is ignored.
            if (timestamp != getTimestamp()) {
                return;
            }
            tunnel.sendEmptyMessage(11);
        }

        @Override
        public long getTimestamp() {
            return 4L;
        }
    };

}
