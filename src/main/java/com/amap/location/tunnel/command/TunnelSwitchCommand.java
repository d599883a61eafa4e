/*
 * Command of type 1 that carries a tunnelType inside cmdBody. parseBody reads the value, isValid
 * accepts only some types, and buildCommandJson produces the same JSON shape.
 */
package com.amap.location.tunnel.command;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

/**
 * 通道切换指令
 */
public class TunnelSwitchCommand extends TunnelCommand {

    public static final int COMMAND_TYPE = 1;
    /**
     * Stays 0 until parseBody runs and becomes -1 when cmdBody lacks tunnelType; both values are
     * invalid.
     */
    private int tunnelType;

    public TunnelSwitchCommand(JSONObject json) {
        super(json);
        this.commandType = COMMAND_TYPE;
    }

    @Override
    public void parseBody(JSONObject json) {
        JSONObject body = json.optJSONObject("cmdBody");
        if (body != null) {
            tunnelType = body.optInt("tunnelType", -1);
        }
    }

    @Override
    public boolean isValid() {
        // Only types 3 and 4 pass; 1, 2 and every other value, including 0 and -1, are rejected.
        switch (tunnelType) {
            case 3:
            case 4:
                return true;
            case 2:
            case 1:
            default:
                return false;
        }
    }

    public int getTunnelType() {
        return tunnelType;
    }

    /**
     * Builds {commandType: 1, cmdBody: {tunnelType}}, which parseCommand accepts back only when
     * tunnelType is 3 or 4; returns null if building throws.
     */
    public final static JSONObject buildCommandJson(int tunnelType) {
        try {
            JSONObject json = new JSONObject();
            json.put("commandType", COMMAND_TYPE);

            JSONObject body = new JSONObject();
            body.put("tunnelType", tunnelType);

            json.put("cmdBody", body);
            return json;
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return null;
    }
}
