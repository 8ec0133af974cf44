/*
 * Comparator that reports every pair of strings as equal, so a stable sort leaves their order
 * unchanged.
 */
package com.github.lorvenex.common.file.sort.comparator;

import java.util.Comparator;

//直接找截断点的时候所用比较器, 不需要比较
class SortByNull implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        return 0;
    }
}
