/*
 * Queues a filled segment so that obtain can hand it to the consumer.
 */
package com.ss.android.socialbase.downloader.segment;

import android.support.annotation.NonNull;

/**
 * 接收已填充的 Segment。
 */
interface SegmentSink {

    void submit(@NonNull Segment seg);
}
