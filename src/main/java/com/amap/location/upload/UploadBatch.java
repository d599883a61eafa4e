/*
 * A plain holder for one batch of records, with a network type and a creation time; the creation
 * time is -1 until it is set.
 */
package com.amap.location.upload;

import com.amap.location.collection.transfer.batch.BatchRecord;

import java.util.ArrayList;
import java.util.List;

public class UploadBatch {

    public int type;
    public long createdTime = -1;
    public List<BatchRecord> records = new ArrayList<>();
}
