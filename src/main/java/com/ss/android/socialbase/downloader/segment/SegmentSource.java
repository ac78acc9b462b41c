/*
 * take gives free segments for filling, obtain gives submitted ones; the tests expect both to
 * block and, after close, to throw PoolClosedException.
 */
package com.ss.android.socialbase.downloader.segment;

import android.support.annotation.NonNull;

/**
 * 交出 Segment 的一方：take() 给出空闲片段，obtain() 给出已提交的片段。
 */
interface SegmentSource {

    @NonNull
    Segment obtain() throws PoolClosedException, InterruptedException;

    @NonNull
    Segment take() throws PoolClosedException, InterruptedException;
}
