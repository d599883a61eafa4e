/*
 * Base for tunnel commands: it keeps the source JSON, while subclasses set commandType, read their
 * body in parseBody and judge themselves in isValid.
 */
package com.amap.location.tunnel.command;

import org.json.JSONObject;

/**
 * 指令基类
 */
public abstract class TunnelCommand {

    protected int commandType;
    protected JSONObject json;

    public TunnelCommand(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public abstract void parseBody(JSONObject json);

    protected abstract boolean isValid();
}
