/*
 * Measures the wall-clock time since construction and reports it in fractional minutes; for
 * example, 90 seconds gives 1.5.
 */
package com.github.lorvenex.common.timer;

/**
 * @Description: 计时器，创建时开始计时
 */
public class StopWatch {
    private final long start = System.currentTimeMillis();

    /**
     * @Description: 自创建以来经过的分钟数
     * @return double
     */
    public double consumeInMinute() {
        return (System.currentTimeMillis() - start) / 60000.0;
    }
}
