/*
 * Ends take and obtain calls on a pool that has been closed.
 */
package com.ss.android.socialbase.downloader.segment;

/**
 * 对象池已关闭
 */
class PoolClosedException extends Exception {

    PoolClosedException(String message) {
        super(message);
    }
}
