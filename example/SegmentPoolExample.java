/*
 * A producer thread reads standard input line by line, copies each line into a segment taken from
 * the pool, ends it with '\n' and submits it. The main thread obtains submitted segments, writes
 * each up to and including its newline to standard output, and recycles it. Closing the pool in
 * the producer's finally block is what ends the main loop, through PoolClosedException.
 */
package com.ss.android.socialbase.downloader.segment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 示例：生产线程逐行读取标准输入，写入 Segment 后提交；主线程取出、打印并回收。
 */
public class SegmentPoolExample {

    public static void main(String[] args) throws InterruptedException {
        SegmentPool pool = new SegmentPool(64, 8192);

        Thread producer = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    Segment seg = pool.take();
                    byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                    // 过长的行截断，为 '\n' 留出一个字节
                    int length = Math.min(bytes.length, seg.buffer.length - 1);
                    System.arraycopy(bytes, 0, seg.buffer, 0, length);
                    // The newline is the only end marker the consumer has; with an 8192-byte
                    // buffer, a 10000-byte line keeps bytes 0 to 8190 and the newline lands at
                    // index 8191.
                    seg.buffer[length] = '\n';
                    pool.submit(seg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after a read error, so the consumer is never left blocked in obtain.
                pool.close();
            }
        });
        producer.start();

        try {
            while (true) {
                Segment seg = pool.obtain();
                int end = 0;
                // readLine strips line terminators and UTF-8 never produces a 0x0A byte inside a
                // character, so the first '\n' found is the one the producer wrote.
                while (seg.buffer[end] != '\n') {
                    end++;
                }
                System.out.write(seg.buffer, 0, end + 1);
                pool.recycle(seg);
            }
        } catch (PoolClosedException e) {
            // 输入结束，所有数据已输出
        }
        System.out.flush();
        producer.join();
    }
}
