/*
 * Passes fixed-size segments from a producer to a consumer and reuses them. A producer calls
 * take() to get a free segment, fills it and hands it to submit(), which appends it to the read
 * queue. The consumer calls obtain() to get queued segments in submit order and gives each back
 * through recycle(). The free list and the read queue have separate monitors, and close() sets the
 * shared flag and wakes the waiters on both.
 */
package com.ss.android.socialbase.downloader.segment;

import android.support.annotation.NonNull;

/**
 * Segment 对象池
 * 管理 Segment 的复用，避免频繁的对象创建和 GC。
 */
class SegmentPool implements SegmentSource, SegmentSink, SegmentRecycler {

    private final int maxSegments;
    private final int segmentSize;

    private final Object freeLock = new Object();
    private Segment freeHead;
    private Segment freeTail;
    private int allocatedCount;

    private final Object readLock = new Object();
    private Segment readHead;
    private Segment readTail;
    private Segment spareHead;

    private volatile boolean closed;

    /**
     * @param maxSegments 最大 Segment 数量
     * @param segmentSize 单个 Segment 容量(bytes)
     */
    SegmentPool(int maxSegments, int segmentSize) {
        // Raises small settings to a floor: a segment size of 4096 becomes 8192, and a maxSegments
        // of 10 becomes 64.
        int safeSize = segmentSize < 8 * 1024 ? 8 * 1024 : segmentSize;
        int safeMax = maxSegments < 64 ? 64 : maxSegments;
        this.maxSegments = safeMax;
        this.segmentSize = safeSize;
    }

    @NonNull
    @Override
    public Segment obtain() throws PoolClosedException, InterruptedException {
        // Segments left over from the last drain of the read queue are handed out first, without
        // locking.
        if (spareHead != null) {
            Segment seg = spareHead;
            spareHead = seg.next;
            seg.next = null;
            return seg;
        }

        synchronized (readLock) {
            while (readHead == null) {
                if (closed) {
                    throw new PoolClosedException("read");
                }

                // closed is checked only while the queue is empty, so segments already submitted
                // are still delivered after close().
                readLock.wait();
            }
            // Drains the whole queue at once, so for a queue of A, B and C this returns A, and the
            // next two calls return B and C from the spare list.
            Segment seg = readHead;
            spareHead = seg.next;
            readHead = null;
            readTail = null;
            seg.next = null;
            return seg;
        }
    }

    @NonNull
    @Override
    public Segment take() throws PoolClosedException, InterruptedException {
        synchronized (freeLock) {
            if (closed) {
                throw new PoolClosedException("obtain");
            }

            Segment seg = freeHead;
            if (seg != null) {
                freeHead = seg.next;
                if (seg == freeTail) {
                    freeTail = null;
                }
                seg.next = null;
                return seg;
            }

            // allocatedCount counts every segment ever created and is never lowered, so once it
            // reaches the cap, callers wait for recycle().
            if (allocatedCount < maxSegments) {
                allocatedCount++;
                return new Segment(segmentSize);
            }

            while (true) {
                // After each wake-up, the loop checks closed and then the free list again.
                freeLock.wait();

                if (closed) {
                    throw new PoolClosedException("obtain");
                }

                seg = freeHead;
                if (seg != null) {
                    freeHead = seg.next;
                    if (seg == freeTail) {
                        freeTail = null;
                    }
                    seg.next = null;
                    return seg;
                }
            }
        }
    }

    /**
     * 关闭对象池，唤醒所有等待线程
     */
    public void close() {
        closed = true;
        synchronized (freeLock) {
            freeLock.notifyAll();
        }
        synchronized (readLock) {
            readLock.notifyAll();
        }
    }

    @Override
    public void recycle(@NonNull Segment seg) {
        synchronized (freeLock) {
            // 追加到空闲链表尾部（保持 FIFO）
            if (freeTail == null) {
                freeHead = seg;
                freeTail = seg;
            } else {
                freeTail.next = seg;
                freeTail = seg;
            }

            // 通知可能正在阻塞的 take()
            freeLock.notify();
        }
    }

    @Override
    public void submit(@NonNull Segment seg) {
        synchronized (readLock) {
            // 追加到读缓冲链表尾部
            if (readTail == null) {
                // Notifies only when the queue goes from empty to non-empty, because obtain()
                // waits only while readHead is null.
                readHead = seg;
                readTail = seg;

                // 通知等待数据的读取线程
                readLock.notify();
            } else {
                readTail.next = seg;
                readTail = seg;
            }
        }
    }
}
