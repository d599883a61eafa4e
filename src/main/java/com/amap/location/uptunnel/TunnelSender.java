/*
 * Fans work items out to as many as five upload tunnels, one counter and four data tunnels, each
 * built in init only when TunnelInfo supplies its slot. dispatch routes an item to a tunnel by its
 * data type. flush passes one clock reading to every built tunnel through tick, and stop shuts
 * each one down. handleCommand answers switch commands by resetting the event or key tunnel and
 * then running the command on a new thread. Every method skips tunnels left null, so init must run
 * first, with non-null arguments, for anything to be sent.
 */
package com.amap.location.uptunnel;

import com.amap.location.support.request.CellRequest;
import com.amap.location.tunnel.TunnelInfo;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.tunnel.command.TunnelSwitchCommand;
import com.amap.location.tunnel.command.runner.CommandRunner;
import com.amap.location.tunnel.uptunnel.channel.CountTunnel;
import com.amap.location.tunnel.uptunnel.channel.DataTunnel;

import java.nio.charset.Charset;

public class TunnelSender {

    /**
     * Set only by init and handed to every tunnel and to CommandRunner; flush and handleCommand
     * read it directly.
     */
    private TunnelClock clock;

    private DataTunnel dataSink;
    private DataTunnel keySink;
    private DataTunnel blockSink;
    private DataTunnel eventSink;
    private CountTunnel counter;
    /**
     * Used only to turn key strings into bytes in dispatch.
     */
    private static Charset charset = Charset.forName("UTF-8");

    public TunnelSender() {

    }

    public void init(TunnelClock clock, TunnelInfo info, CellRequest session) {
        // A null argument leaves the clock and all tunnels unset, so later dispatch calls do
        // nothing.
        if (clock == null || info == null || session == null) {
            return;
        }
        this.clock = clock;
        if (info.first != null) {
            this.counter = new CountTunnel();
            this.counter.init(this.clock, info.first, session);
        }
        // The int given to each DataTunnel.init equals the dataType that dispatch routes to that
        // tunnel: primary 2, secondary 5, tertiary 3, quaternary 4.
        if (info.primary != null) {
            this.dataSink = new DataTunnel();
            this.dataSink.init(this.clock, info.primary, 2, session);
        }
        if (info.secondary != null) {
            this.blockSink = new DataTunnel();
            this.blockSink.init(this.clock, info.secondary, 5, session);
        }
        if (info.tertiary != null) {
            this.eventSink = new DataTunnel();
            this.eventSink.init(this.clock, info.tertiary, 3, session);
        }
        if (info.quaternary != null) {
            this.keySink = new DataTunnel();
            this.keySink.init(this.clock, info.quaternary, 4, session);
        }
    }

    // dataType: 1 count, 2 bytes, 3 event, 4 key (string), 5 block
    public void dispatch(int type, int dataType, int keyType, Object data) {
        // keyType goes through to the tunnel unchanged. A dataType outside 1 to 5, or one whose
        // tunnel was not built, drops the item without any error. Payloads are cast without
        // checks, so cases 2, 3 and 5 need a byte[] and case 4 needs a String.
        switch (dataType) {
            case 1:
                if (counter != null) {
                    counter.increment(keyType);
                }
                break;
            case 2:
                if (dataSink != null) {
                    dataSink.write(keyType, (byte[]) data);
                }
                break;
            case 3:
                if (eventSink != null) {
                    eventSink.write(keyType, (byte[]) data);
                }
                break;
            case 4:
                if (keySink != null) {
                    // Key strings are encoded as UTF-8 before writing, so the key tunnel receives
                    // bytes like the other data tunnels.
                    keySink.write(keyType, ((String)data).getBytes(charset));
                }
                break;
            case 5:
                if (blockSink != null) {
                    blockSink.write(keyType, (byte[]) data);
                }
                break;
            default:
                break;
        }

    }

    public void flush() {
        // The clock is read once and the value is shared, so within one flush all tunnels tick
        // against the same time.
        int time = clock.now();
        if (counter != null) {
            counter.tick(time);
        }
        if (dataSink != null) {
            dataSink.tick(time);
        }
        if (eventSink != null) {
            eventSink.tick(time);
        }
        if (keySink != null) {
            keySink.tick(time);
        }
        if (blockSink != null) {
            blockSink.tick(time);
        }
    }

    public void stop() {
        if (counter != null) {
            counter.stop();
        }
        if (dataSink != null) {
            dataSink.stop();
        }
        if (eventSink != null) {
            eventSink.stop();
        }
        if (keySink != null) {
            keySink.stop();
        }
        if (blockSink != null) {
            blockSink.stop();
        }
    }

    public void handleCommand(TunnelCommand command) {
        if (command instanceof TunnelSwitchCommand) {
            int timestamp = clock.now();
            // A zero reading makes the whole command a no-op, with no reset and no runner thread.
            if (timestamp == 0) {
                return;
            }
            TunnelSwitchCommand switchCommand = (TunnelSwitchCommand) command;
            switch (switchCommand.getTunnelType()) {
                case 3:
                    if (eventSink != null) {
                        eventSink.reset();
                    }
                    break;
                case 4:
                    if (keySink != null) {
                        keySink.reset();
                    }
                    break;
                default:
                    break;
            }
            // Each switch command starts its own thread, and any reset above has already finished
            // on the calling thread by then.
            new Thread(new CommandRunner(clock, switchCommand),"command_thread").start();
        }
    }

}
