/*
 * Gives a used segment back so later take calls can reuse it.
 */
package com.ss.android.socialbase.downloader.segment;

import android.support.annotation.NonNull;

/**
 * 回收用完的 Segment。
 */
interface SegmentRecycler {

    void recycle(@NonNull Segment seg);
}
