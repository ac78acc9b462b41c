/*
 * Tests SegmentPool by running its blocking calls on worker threads. A call counts as blocked if
 * it has not returned within 200 ms, and as done if it returns within 5 seconds. The tests cover
 * segment sizing, the cap of 64 segments, first-in first-out reuse of recycled segments, submit
 * order for obtain, close waking blocked callers, and a closed pool still delivering segments
 * submitted before close.
 */
package com.ss.android.socialbase.downloader.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.After;
import org.junit.Test;

public class SegmentPoolTest {

    /**
     * A cached pool gives every blocked call its own thread, so one waiting call cannot hold back
     * another.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();

    @After
    public void stopThreads() {
        // Interrupts calls still blocked at the end of a test so that their threads do not stay
        // alive.
        threads.shutdownNow();
    }

    private static void assertBlocked(Future<?> future) throws Exception {
        try {
            // Timing out here is the passing case; the catch below swallows the TimeoutException.
            future.get(200, TimeUnit.MILLISECONDS);
            fail("call returned instead of blocking");
        } catch (TimeoutException expected) {
        }
    }

    private static Segment done(Future<Segment> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }

    /**
     * The pool's exception reaches the test wrapped in ExecutionException, so the check is made on
     * its cause.
     */
    private static void assertClosed(Future<Segment> future) throws Exception {
        try {
            done(future);
            fail("expected PoolClosedException");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof PoolClosedException);
        }
    }

    @Test
    public void takeFloorsSizesCapsAtMaxAndReusesFifo() throws Exception {
        assertEquals(16384, new SegmentPool(64, 16384).take().buffer.length);

        // Although the constructor gets 10 and 4096, the test expects 64 distinct segments of 8192
        // bytes each.
        SegmentPool pool = new SegmentPool(10, 4096);
        Set<Segment> taken = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            Segment seg = pool.take();
            assertEquals(8192, seg.buffer.length);
            taken.add(seg);
        }
        assertEquals(64, taken.size());

        // This is the 65th take, so it should wait until a segment is recycled.
        Future<Segment> blocked = threads.submit(pool::take);
        assertBlocked(blocked);
        Segment first = new Segment(1);
        Segment second = new Segment(1);
        // Segments of any size are accepted; the first recycled goes to the waiting taker and the
        // second to the next take.
        pool.recycle(first);
        pool.recycle(second);
        assertSame(first, done(blocked));
        assertSame(second, pool.take());
    }

    @Test
    public void obtainBlocksWhileEmptyAndKeepsSubmitOrder() throws Exception {
        SegmentPool pool = new SegmentPool(64, 8192);
        // With nothing submitted yet, obtain should wait until the submit below.
        Future<Segment> waiting = threads.submit(pool::obtain);
        assertBlocked(waiting);
        Segment a = pool.take();
        pool.submit(a);
        assertSame(a, done(waiting));

        Segment b = pool.take();
        Segment c = pool.take();
        Segment d = pool.take();
        pool.submit(b);
        pool.submit(c);
        pool.submit(d);
        assertSame(b, pool.obtain());
        // e is submitted after b was already taken out, and it is still expected to come out only
        // after c and d.
        Segment e = pool.take();
        pool.submit(e);
        assertSame(c, pool.obtain());
        assertSame(d, pool.obtain());
        assertSame(e, pool.obtain());
    }

    @Test
    public void closeWakesBlockedTakeAndObtain() throws Exception {
        SegmentPool pool = new SegmentPool(64, 8192);
        // Uses up all 64 segments so that the next take has to wait.
        for (int i = 0; i < 64; i++) {
            pool.take();
        }
        Future<Segment> take = threads.submit(pool::take);
        Future<Segment> obtain = threads.submit(pool::obtain);
        assertBlocked(take);
        assertBlocked(obtain);
        pool.close();
        assertClosed(take);
        assertClosed(obtain);
    }

    @Test
    public void closedPoolRefusesTakeButDeliversSubmitted() throws Exception {
        SegmentPool pool = new SegmentPool(64, 8192);
        Segment a = pool.take();
        Segment b = pool.take();
        // Leaves one free segment in the pool, to show that take is refused after close even when
        // a segment is free.
        pool.recycle(pool.take());
        pool.submit(a);
        pool.submit(b);
        pool.close();

        assertClosed(threads.submit(pool::take));
        // Segments submitted before close are still handed out; only once they are drained does
        // obtain throw.
        assertSame(a, pool.obtain());
        assertSame(b, pool.obtain());
        assertClosed(threads.submit(pool::obtain));
    }
}
