/*
 * Maps a JSON object to a TunnelCommand by its commandType field, fills the command from the body,
 * and returns it only if it validates; otherwise it returns null.
 */
package com.amap.location.tunnel.command;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

/**
 * 解析指令
 */
public class CommandParser {

    /**
     * 分发指令到对应的command下进行解析
     */
    public static TunnelCommand parseCommand(JSONObject json) {
        TunnelCommand command = null;
        // A missing commandType becomes -1, and like every type other than 1 it yields null.
        int commandType = json.optInt("commandType", -1);
        if (commandType == TunnelSwitchCommand.COMMAND_TYPE) {
            command = new TunnelSwitchCommand(json);
        }

        if (command != null) {
            try {
                // A body that fails to parse is logged, but isValid still decides; for a switch
                // command, an unparsed body leaves tunnelType at 0, which fails.
                command.parseBody(json);
            } catch (Exception e) {
                Logger.logError(e);
            }
            if (command.isValid()) {
                return command;
            }
        }
        return null;
    }
}
