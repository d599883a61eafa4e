/*
 * Adapts PageCache to CellBase items: the key is toIdString, the signal is signalStrength and the
 * timestamp is lastUpdateUtcMills. ResultFilter.filterAndSort feeds its kept cells here, and
 * putEntry rejects any cell it stamped -1.
 */
package com.amap.location.cache;

import com.amap.location.engine.CacheConstants;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.handler.HandlerWrapper;

public final class WifiCache extends PageCache<CellBase> {

	public WifiCache(String name, HandlerWrapper scheduler) {
		super(name, scheduler);
	}

	@Override
	public String keyOf(CellBase d) {
		return getBssid(d);
	}

	@Override
	int getSignal(CellBase d) {
		return signalOf(d);
	}

	@Override
	long getCacheDuration() {
		return CacheConstants.wifiCacheDuration;
	}

	@Override
	long getTimestamp(CellBase d) {
		return timestampOf(d);
	}

	@Override
	void setTimestamp(CellBase d, long time) {
		setTimestampOf(d, time);
	}

	@Override
	long getCacheInterval() {
		return CacheConstants.wifiCacheInterval;
	}

	public String getBssid(CellBase d) {
		return d == null ? "" : d.toIdString();
	}


	int signalOf(CellBase d) {
		// A null item reports 99, the value ResultFilter treats as an unknown signal.
		return d == null ? 99 : d.signalStrength;
	}

	long timestampOf(CellBase d) {
		return d == null ? 0 : d.lastUpdateUtcMills;
	}


	void setTimestampOf(CellBase d, long time) {
		if (d != null) {
			d.lastUpdateUtcMills = time;
		}
	}

}
