package com.ss.android.socialbase.downloader.segment;

/**
 * 数据片段
 * 固定容量的字节缓冲，由 SegmentPool 通过 next 串成链表。
 */
class Segment {

    final byte[] buffer;
    Segment next;

    /**
     * @param size 容量(bytes)
     */
    Segment(int size) {
        this.buffer = new byte[size];
    }
}
