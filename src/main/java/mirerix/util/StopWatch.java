/*
 * Measures elapsed wall-clock time in milliseconds from System.currentTimeMillis.
 */
package mirerix.util;

/**
 * 時間のストップウォッチ計算をするための簡易クラス。
 *
 */
public class StopWatch {

    private long millis_ = 0;

    public StopWatch() {
        super();
    }

    public void start() {
        millis_ = System.currentTimeMillis();
    }

    public int stop() {
        long now = System.currentTimeMillis();
        // Returns 0 if start was never called. Otherwise it returns the milliseconds since start,
        // narrowed to int.
        return millis_ == 0 ? 0 : new Long(now - millis_).intValue();
    }

    public double stopSec() {
        // Example: 1500 ms gives 1.5.
        return stop() / 1000.0;
    }

}
