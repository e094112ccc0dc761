/*
 * Keeps a priority queue of waiting tasks and a count of running ones, both guarded by the
 * scheduler's own lock. schedule() adds a task and calls runNext(), which starts queued tasks on
 * the executor until maxConcurrent are running. Each started task lowers the count when it
 * finishes or throws, then calls runNext() again, so the queue drains as slots free up.
 */
package br.com.normerio.revboaformanoandroid3.utils.concurrent;

import java.util.PriorityQueue;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, at most maxConcurrent at a time, the one with the lowest priority
 * value first. Tasks of equal priority run in the order they were scheduled.
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>, T extends Runnable> {

    private final Executor _executor;
    private final int _maxConcurrent;
    private final PriorityQueue<Entry> _queue = new PriorityQueue<Entry>();
    private int _running = 0;
    /**
     * Rises with every schedule call and breaks ties between equal priorities, since PriorityQueue
     * itself keeps no order among equal elements.
     */
    private long _sequence = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxConcurrent) {
        _executor = executor;
        _maxConcurrent = maxConcurrent;
    }

    public synchronized void schedule(P priority, T task) {
        _queue.add(new Entry(priority, task, _sequence++));
        runNext();
    }

    private synchronized void runNext() {
        while (_running < _maxConcurrent && !_queue.isEmpty()) {
            final Entry entry = _queue.poll();
            // The slot is counted before the task is handed over, so the loop's check holds even
            // when the executor runs the task at once on this thread.
            _running++;
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        entry._task.run();
                    } finally {
                        // Freeing the slot in finally means a task that throws still lets the next
                        // one start.
                        synchronized (PrioritizedTaskScheduler.this) {
                            _running--;
                            runNext();
                        }
                    }
                }
            });
        }
    }

    private class Entry implements Comparable<Entry> {
        private final P _priority;
        private final T _task;
        private final long _order;

        Entry(P priority, T task, long order) {
            _priority = priority;
            _task = task;
            _order = order;
        }

        @Override
        public int compareTo(Entry other) {
            int result = _priority.compareTo(other._priority);
            return result != 0 ? result : Long.compare(_order, other._order);
        }
    }
}
