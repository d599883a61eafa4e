/*
 * Cell callbacks for a start, an update carrying three counts, and batches of CellBase.
 */
package com.amap.location.support.manager.cell;

import com.amap.location.support.model.cell.CellBase;

import java.util.List;

public interface Listener {
    void onStart();

    void onUpdate(int current, int max, int total);

    void onBatch(List<CellBase> cells);
}
