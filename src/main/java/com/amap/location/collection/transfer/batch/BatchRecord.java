/*
 * Wraps one encoded sample so the batch collector can hold it and weigh it by its byte length.
 */
package com.amap.location.collection.transfer.batch;

import com.amap.location.upload2.BatchCollector;

/**
 * One encoded collection sample waiting in the batch to be uploaded.
 */
public class BatchRecord implements BatchCollector.BatchItem {
    public final byte[] data;

    public BatchRecord(byte[] data) {
        this.data = data;
    }

    @Override
    public long getSize() {
        // The batch measures items by their encoded byte count.
        return data.length;
    }
}
