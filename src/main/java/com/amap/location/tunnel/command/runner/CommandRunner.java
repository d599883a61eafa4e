/*
 * Posts one acknowledgement when run. It copies the command's JSON, adds a time field from the
 * tunnel clock and sends the result to the host's command path. Any failure in the JSON or the
 * network call is logged and not retried.
 */
package com.amap.location.tunnel.command.runner;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.tunnel.Tunnel;
import com.amap.location.tunnel.command.TunnelSwitchCommand;
import com.amap.location.uptunnel.TunnelClock;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Acknowledges a switch command to the tunnel host once its channel has been reset: posts the
 * command as received, with the tunnel time it was carried out at.
 */
public class CommandRunner implements Runnable {

    private final TunnelClock clock;
    private final TunnelSwitchCommand command;

    public CommandRunner(TunnelClock clock, TunnelSwitchCommand command) {
        this.clock = clock;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            // Rebuilding from the text makes a separate object, so adding time does not change the
            // command's own JSON.
            JSONObject ack = new JSONObject(command.getJson().toString());
            ack.put("time", clock.now());
            RequestConfig request = new RequestConfig();
            // Scheme and host are read from Tunnel's static fields at run time, so a change to
            // them applies to the next acknowledgement.
            request.url = (Tunnel.https ? "https://" : "http://") + Tunnel.host + "/uptunnel/command";
            request.body = ack.toString().getBytes(StandardCharsets.UTF_8);
            request.addHeader("Content-Type", "application/json");
            // The response is not examined.
            SupportRegistry.getNetworkClient().execute(request);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
