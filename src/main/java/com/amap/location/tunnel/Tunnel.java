/*
 * Static entry point for sending data through a single UpTunnelWorker. setConfig creates the
 * worker once, and the write, notify and upload methods pass data to it only after it exists. A
 * read-write lock lets many senders use the worker at once, while creation holds the write lock,
 * so senders see the worker only after setConfig has assigned it. Empty payloads and payloads of
 * 400,000 bytes or more are dropped, and any call made before setConfig does nothing.
 */
package com.amap.location.tunnel;

import com.amap.location.support.log.Logger;
import com.amap.location.tunnel.command.CommandParser;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.uptunnel.UpTunnelWorker;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class Tunnel {

    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static UpTunnelWorker tunnel;

    public static boolean enabled;
    public static boolean https = true;
    /**
     * Host the channels upload to; https picks the scheme.
     */
    public static String host = "uptunnel.location-service.example";

    public static void setConfig(TunnelInfo info) {
        try {
            lock.writeLock().lock();
            // Only the first call creates the worker; later calls are ignored, even with a
            // different TunnelInfo.
            if (tunnel == null) {
                tunnel = new UpTunnelWorker(info);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void notifyStatus(int state) {
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.sendCounter(state);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 写入字节数组
     */
    public static void writeBytes(final int mdId, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // The cap is 400 * 1000 = 400,000 bytes, and a payload of exactly 400,000 bytes is already
        // rejected.
        if (bytes.length >= 400 * 1000) {
            return;
        }

        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.sendData(mdId, bytes);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 写入字节数组
     */
    public static void writeEncodedBytes(final int mdId, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (bytes.length >= 400 * 1000) {
            return;
        }

        try {
            lock.readLock().lock();
            if (tunnel != null) {
                // Same checks as writeBytes, but the bytes go to sendBlock rather than sendData.
                tunnel.sendBlock(mdId, bytes);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 写入字符串
     */
    public static void writeString(final int mdId, String s) {
        if (s == null || s.length() == 0) {
            return;
        }
        // Each char is counted as two bytes, so strings of 200,000 chars or more are dropped; for
        // example, 199,999 chars gives 399,998 and passes.
        if (s.length() * 2 >= 400 * 1000) {
            return;
        }

        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.sendKey(mdId, s);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void upload(JSONObject json) {
        if (json == null || json.length() == 0) {
            return;
        }

        try {
            lock.readLock().lock();
            // Returning inside try still runs the finally block, so the read lock is released.
            if (tunnel == null) {
                return;
            }
            // Only JSON that CommandParser turns into a valid command reaches the worker; parse
            // failures and anything else thrown are logged at debug level and swallowed.
            TunnelCommand command = CommandParser.parseCommand(json);
            if (command != null) {
                tunnel.sendCommand(command);
            }
        } catch (Exception e) {
            Logger.debugCause("UpTunnel", e);
        } finally {
            lock.readLock().unlock();
        }
    }
}
