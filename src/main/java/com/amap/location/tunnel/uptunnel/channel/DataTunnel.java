/*
 * Stores each write as a row in the channel's table and lets an UploadController empty that table
 * in batches. start binds the clock and table and starts the controller with an Uploader for it to
 * call back: pollBatch reads and packs the oldest rows by ID, sendBatch posts them, and
 * discardBatch deletes rows up to the batch's last ID. Settings hooks supply network rules,
 * limits, retry delay and the charging switch. init or start must run before write, tick or stop.
 */
package com.amap.location.tunnel.uptunnel.channel;

import com.amap.location.settings.IntSettings;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.db.DbCursor;
import com.amap.location.support.db.DbValues;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.request.CellRequest;
import com.amap.location.tunnel.Tunnel;
import com.amap.location.upload2.UploadController;
import com.amap.location.uptunnel.TunnelClock;
import com.amap.location.uptunnel.db.DBProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * One up-tunnel channel. Each write is stored as a row of the channel's table; an UploadController
 * posts the oldest rows in batches to the tunnel host and deletes them once the server has taken
 * them. Every call runs on the tunnel's work thread.
 */
public class DataTunnel {

    /**
     * Table of each dataType: 1 count, 2 log, 3 event, 4 key_log, 5 data_block.
     */
    private static final String[] TABLES = {null, "count", "log", "event", "key_log", "data_block"};

    protected TunnelClock clock;
    /**
     * init is the only place settings is set, so a subclass that calls start directly must
     * override every hook that reads it.
     */
    private IntSettings settings;
    private int dataType;
    private String table;
    private UploadController controller;

    public void init(TunnelClock clock, IntSettings settings, int dataType, CellRequest session) {
        this.settings = settings;
        start(clock, dataType, session, settings.getStartTime());
    }

    void start(TunnelClock clock, int dataType, CellRequest session, long startDelay) {
        this.clock = clock;
        this.dataType = dataType;
        // dataType must be 1 to 5 because it indexes TABLES: 0 gives a null table, and anything
        // above 5 throws ArrayIndexOutOfBoundsException.
        this.table = TABLES[dataType];
        this.controller = new UploadController();
        controller.start(new Uploader(), session);
        controller.scheduleUpload(startDelay);
    }

    public void write(int key, byte[] data) {
        DbValues values = new DbValues();
        values.put("type", key);
        values.put("value", data);
        // pollBatch later reads this time column back with getInt.
        values.put("time", clock.now());
        DBProvider.getInstance().insert(table, values);
    }

    /**
     * Uploads what is stored without waiting for the next scheduled attempt.
     */
    public void tick(int now) {
        // now is not used; any tick asks for an immediate attempt.
        controller.scheduleUpload(0);
    }

    public void stop() {
        controller.stop();
    }

    /**
     * Drops every row the channel still holds.
     */
    public void reset() {
        // A null where clause deletes every row of this table; the controller and its schedule
        // stay as they are.
        DBProvider.getInstance().delete(table, null, null);
    }

    boolean allows(int networkType) {
        // When wifi-only is set, only network type 2 passes, and the type must also be enabled in
        // settings.
        return settings.isEnabledFor(networkType) && (!settings.isWifiOnly() || networkType == 2);
    }

    long limitFor(int networkType) {
        return settings.getLimitFor(networkType);
    }

    long batchSize() {
        return settings.getIntValue();
    }

    long timeout() {
        return settings.getTimeout();
    }

    long retryDelay() {
        return settings.getRetryDelay();
    }

    boolean needsCharging() {
        return settings.isCharging();
    }

    /**
     * Rows sent in one request, up to and including the row with lastId. The body holds each row as
     * type, time and value length (ints, big-endian) followed by the value bytes.
     */
    private static class Batch {
        final long lastId;
        final byte[] body;

        Batch(long lastId, byte[] body) {
            this.lastId = lastId;
            this.body = body;
        }
    }

    private final class Uploader implements UploadController.UploadSource {

        @Override
        public void prepare() {
        }

        @Override
        public void close() {
        }

        @Override
        public void reset() {
            // Rows stay until discardBatch, so an unsent batch needs no marking.
        }

        @Override
        public boolean isNetworkAllowed(int type) {
            // Each hook delegates to the outer methods, so a subclass's overrides of allows,
            // limitFor, batchSize, timeout, retryDelay and needsCharging take effect here.
            return allows(type);
        }

        @Override
        public int getBatchId() {
            return (int) timeout();
        }

        @Override
        public long getMaxBytes(int type) {
            return limitFor(type);
        }

        @Override
        public long getMaxCount(int type) {
            return batchSize();
        }

        @Override
        public long getPendingCount() {
            return DBProvider.getInstance().execute(table);
        }

        @Override
        public Object pollBatch(long maxCount) {
            // Ordering by ID, with maxCount as the limit, returns the oldest rows first and at
            // most maxCount of them.
            DbCursor cursor = DBProvider.getInstance().query(table, new String[]{"ID", "type", "value", "time"},
                    null, null, "ID", String.valueOf(maxCount));
            if (cursor == null) {
                return null;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // lastId stays -1 when the cursor has no rows, so no Batch is built and null is
                // returned.
                long lastId = -1;
                for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    byte[] value = cursor.getBlob(2);
                    // Example: type 7, time 100 and a 4-byte value make 16 bytes: 00000007,
                    // 00000064 and 00000004, followed by the value.
                    out.writeInt(cursor.getInt(1));
                    out.writeInt(cursor.getInt(3));
                    out.writeInt(value.length);
                    out.write(value);
                }
                return lastId < 0 ? null : new Batch(lastId, bytes.toByteArray());
            } catch (IOException e) {
                Logger.logError(e);
                return null;
            } finally {
                cursor.close();
            }
        }

        @Override
        public void discardBatch(Object batch) {
            // Deletes by ID up to lastId rather than by the rows actually read, so rows inserted
            // later with higher IDs remain. For this to match the batch, IDs must grow in
            // insertion order.
            DBProvider.getInstance().delete(table, "ID<=?", new String[]{String.valueOf(((Batch) batch).lastId)});
        }

        @Override
        public boolean sendBatch(Object batch) {
            RequestConfig request = new RequestConfig();
            // Every channel posts to the same path; only the type in the query string tells them
            // apart.
            request.url = (Tunnel.https ? "https://" : "http://") + Tunnel.host + "/uptunnel/upload?type=" + dataType;
            request.body = ((Batch) batch).body;
            request.addHeader("Content-Type", "application/octet-stream");
            HttpResponse response = SupportRegistry.getNetworkClient().execute(request);
            // Only status 200 counts as sent. A null response or any other code, 204 included, is
            // a failure and the rows stay.
            return response != null && response.statusCode == 200;
        }

        @Override
        public int getMaxRetries() {
            // Failed rows stay stored, so attempts go on at the retry delay.
            return 0;
        }

        @Override
        public long getMinRetryInterval() {
            return retryDelay();
        }

        @Override
        public long getDelayOffset() {
            return 0;
        }

        @Override
        public void notifyEvent(int event, Object source) {
        }

        @Override
        public void notifyState(int state) {
        }

        @Override
        public boolean isCharging() {
            return needsCharging();
        }

        @Override
        public Executor createExecutor() {
            return null;
        }

        @Override
        public boolean isPaused() {
            return false;
        }
    }
}
