/*
 * Keeps at most three recent (type, time) pairs in a priority queue. add first evicts expired
 * pairs from the head using the new time as reference, then replaces any equal pair, then polls
 * the head until three or fewer remain.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import java.util.PriorityQueue;
import java.util.Queue;

public class RecentScanQueue
{
    private static int MAX_SIZE;
    private static int MAX_AGE;

    static
    {
        MAX_SIZE = 3;
        MAX_AGE = 60 * 2;
    }

    public RecentScanQueue()
    {
        queue = new PriorityQueue<IntPair>(MAX_SIZE);
    }

    public void evictExpired(int referenceTime)
    {
        while (!queue.isEmpty())
        {
            IntPair qhead = queue.peek();
            // Eviction stops at the first head that has not expired. At reference 200, a head with
            // second 70 (age 130) is removed, while one with second 80 (age exactly 120) stays.
            if (qhead != null && referenceTime - qhead.second > MAX_AGE)
            {
                queue.poll();
            }
            else
            {
                break;
            }
        }
    }

    public void add(int type, int relativeTimestamp)
    {
        this.evictExpired(relativeTimestamp);

        IntPair obj = new IntPair(type, relativeTimestamp);

        // Removing first prevents a pair equal to the new one from being stored twice.
        queue.remove(obj);
        queue.add(obj);

        while (queue.size() > MAX_SIZE)
        {
            queue.poll();
        }
    }

    public int size()
    {
        return queue.size();
    }

    Queue<IntPair> queue;
}
