/*
 * Checks two services the registry offers although the test registers nothing. The database
 * factory's database creates a table in onCreate, inserts a row, reads it back and reports a
 * missing table by name. The thread manager's worker thread builds a handler in its start callback
 * and delivers a message to itself. Neither test calls init or register, so both depend on what
 * the registry provides from the start.
 */
package com.amap.location.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.amap.location.support.db.Database;
import com.amap.location.support.db.DatabaseCallback;
import com.amap.location.support.db.DbCursor;
import com.amap.location.support.db.DbValues;
import com.amap.location.support.db.TableNotFoundException;
import com.amap.location.support.handler.HandlerWrapper;
import com.amap.location.support.handler.MessageCallback;
import com.amap.location.support.handler.ThreadStartListener;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.thread.WorkThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportRegistryTest {

    @Test
    public void databaseFactoryRegisteredAtStartWritesAndReadsRowsAndReportsMissingTable() throws Exception {
        // For a fresh file at version 1, open runs onCreate, and the empty upgrade and downgrade
        // callbacks are never needed.
        final Database db = SupportRegistry.getDatabaseFactory().openDatabase("support_test.db", 1);
        db.open(new DatabaseCallback() {
            @Override
            public void onCreate() {
                // Uses the db captured from the enclosing scope, which is why that variable is
                // final.
                db.execSql("CREATE TABLE ap (mac INTEGER PRIMARY KEY, rssi INTEGER)");
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
        DbValues values = new DbValues();
        values.put("mac", 0x112233445566L);
        values.put("rssi", -61);
        // A positive return is taken as the new row's id, meaning the insert succeeded.
        assertTrue(db.insert("ap", values) > 0);

        // The first argument names the table that a missing-table error reports; the mac is bound
        // as its decimal string.
        DbCursor cursor = db.rawQuery("ap", "SELECT rssi FROM ap WHERE mac = ?", new String[]{"" + 0x112233445566L});
        assertTrue(cursor.moveToFirst());
        assertEquals(-61, cursor.getInt(0));
        cursor.close();

        try {
            db.rawQuery("gone", "SELECT * FROM gone", null);
            fail("a missing table must be reported");
        } catch (TableNotFoundException e) {
            // The exception message is the table name given to rawQuery.
            assertEquals("gone", e.getMessage());
        }
    }

    @Test
    public void messageSentThroughThreadManagerRunsOnWorkerLooper() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        final AtomicReference<Object> received = new AtomicReference<>();
        final AtomicReference<CellRequest> worker = new AtomicReference<>();
        WorkThread thread = SupportRegistry.getThreadManager().newThread("support-test", 0, new ThreadStartListener() {
            @Override
            public void onThreadStarted(CellRequest request) {
                worker.set(request);
                // Created inside the start callback, so the handler binds to the worker's request
                // and not to the test thread.
                HandlerWrapper handler = SupportRegistry.getThreadManager().newHandler(request, new MessageCallback() {
                    @Override
                    public void handleMessage(int what, int arg1, int arg2, Object obj) {
                        ranOn.set(SupportRegistry.getThreadManager().currentThread());
                        received.set(what + ":" + arg1 + ":" + obj);
                        done.countDown();
                    }
                });
                // Sending with what 7 and an object leaves arg1 at 0, as the expected text
                // 7:0:scan shows.
                handler.sendMessage(7, "scan");
            }
        });
        thread.start();

        // Waits at most 5 seconds for delivery before checking what the worker recorded.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("7:0:scan", received.get());
        // The thread manager's currentThread equals the WorkThread from newThread, so the message
        // ran on the worker.
        assertSame(thread, ranOn.get());
        assertSame(thread, worker.get().getThread());
        // Ends the worker's loop so its thread does not run on after the test.
        worker.get().quit();
    }
}
