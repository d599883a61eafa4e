/*
 * Collects geo points in a pending list and compacts them into a short history each time iteration
 * starts. The code times each point by getType, compares that with clientTime in seconds, and
 * groups points by whole minutes (getType / 60). clientTime must be non-negative before iterating,
 * or compact throws IllegalStateException. Compaction drops points more than 240 seconds old,
 * moves pending points that are older than 60 seconds or beyond the last three into history, keeps
 * the higher-altitude point per minute, and trims history to three. The iterator then yields
 * history followed by pending.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import java.util.Iterator;
import java.util.LinkedList;

public class SampleHistory implements Iterable<GeoPoint>
{
    private int clientTime = -1;
    private LinkedList<GeoPoint> history;
    private LinkedList<GeoPoint> pending;

    private static int MAX_HISTORY = 3;
    private static int MAX_PENDING = 3;

    private static int MAX_AGE = (60 * 4);

    public SampleHistory()
    {
        history = new LinkedList<GeoPoint>();
        pending = new LinkedList<GeoPoint>();
    }

    private void compact() throws IllegalStateException
    {
        if (clientTime < 0)
        {
            throw new IllegalStateException(
                    "clientTime is not initialized");
        }

        // remove old history items that get out of date
        while (!this.history.isEmpty()
                && (this.clientTime - this.history.getFirst().getType() > MAX_AGE))
        {
            this.history.removeFirst();
        }

        while (!this.pending.isEmpty()
                && (this.clientTime - this.pending.getFirst().getType() > MAX_AGE))
        {
            this.pending.removeFirst();
        }

        // pull inactive entries out of the pending queue
        LinkedList<GeoPoint> inactive = new LinkedList<GeoPoint>();
        while (!pending.isEmpty())
        {
            GeoPoint point = pending.getFirst();
            // The loop ends once the head is at most 60 seconds old and pending holds no more than
            // three points. For example, with clientTime 300, a head at 230 is moved, while one at
            // 240 stops the loop.
            if ((this.clientTime - point.getType() <= 60)
                    && (pending.size() <= MAX_PENDING))
            {
                break;
            }
            point = pending.removeFirst();
            // When the point falls in the same minute bucket as the last kept point, the last one
            // is dropped only if the new point is higher; otherwise the check below skips the new
            // point. For example, points at 125 (altitude 10) and 170 (altitude 30) share bucket
            // 2, and only 170 is kept.
            if (!inactive.isEmpty() && inactive.getLast().getType() / 60 == point.getType() / 60)
            {
                // 只保留点中最高的
                if (inactive.getLast().getAltitude() < point.getAltitude())
                {
                    inactive.removeLast();
                }
            }
            if (inactive.isEmpty() || inactive.getLast().getType() / 60 != point.getType() / 60)
            {
                inactive.add(point);
            }
        }

        // 对比于历史点头结点比较
        if (!history.isEmpty() && !inactive.isEmpty())
        {
            GeoPoint first = inactive.getFirst();
            // If the first moved point falls in the same minute as the newest history point, it is
            // taken out of inactive. It replaces that history point only when its altitude is
            // greater; otherwise it is discarded.
            if (first.getType() / 60 == history.getLast().getType() / 60)
            {
                // 只保留点中最高的
                first = inactive.removeFirst();
                if (history.getLast().getAltitude() < first.getAltitude())
                {
                    this.history.removeLast();
                    this.history.add(first);
                }
            }
        }

        this.history.addAll(inactive);

        // Trimming from the front keeps the three newest history points.
        while (this.history.size() > MAX_HISTORY)
        {
            this.history.removeFirst();
        }
    }

    public void add(GeoPoint point)
    {
        this.pending.add(point);
    }

    @Override
    public Iterator<GeoPoint> iterator()
    {
        // Compaction runs on every iterator() call, so iterating changes the stored lists and
        // throws if clientTime is negative.
        this.compact();
        return new SampleIterator(this, true);
    }

    public static class SampleIterator implements Iterator
    {
        private Iterator<GeoPoint> historyIterator;
        private Iterator<GeoPoint> pendingIterator;
        private SampleHistory history;

        public SampleIterator(SampleHistory target, boolean forward)
        {
            this.history = target;
            // With forward false, the two fields are swapped: the field read first walks pending
            // newest first, and history follows newest first. iterator() always passes true.
            if (forward)
            {
                this.historyIterator = this.history.history.iterator();
                this.pendingIterator = this.history.pending.iterator();
            }
            else
            {
                this.pendingIterator = this.history.history
                        .descendingIterator();
                this.historyIterator = this.history.pending
                        .descendingIterator();
            }
        }

        @Override
        public boolean hasNext()
        {
            return this.historyIterator.hasNext()
                    || this.pendingIterator.hasNext();
        }

        @Override
        public Object next()
        {
            return this.nextPoint();
        }

        public GeoPoint nextPoint()
        {
            // Drains historyIterator fully before pendingIterator, and returns null instead of
            // throwing once both are exhausted.
            if (this.historyIterator.hasNext())
            {
                return this.historyIterator.next();
            }
            if (this.pendingIterator.hasNext())
            {
                return this.pendingIterator.next();
            }
            return null;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
