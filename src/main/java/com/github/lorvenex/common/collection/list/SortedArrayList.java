/*
 * An ArrayList kept in ascending order by a Measurement: only the sign of disTo orders elements,
 * while its size lets nearest pick between neighbours. indexOf does a binary search, and floor,
 * ceiling, nearest and add are built on it.
 */
package com.github.lorvenex.common.collection.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 封装了java.util.ArrayList集合，使其具有接近实时自动排序的功能。支持快速搜索列表中的相近的值
 */
@SuppressWarnings("all")
public class SortedArrayList<E> extends ArrayList<E> {

    private Comparator<? super E> comparator;
    private Measurement<? super E> measurement;

    public interface Measurement<T> {
        double disTo(T p1, T p2);
    }

    /**
     * @Description: 创建一个SortedArrayList
     * @Param [list, sorted 该list是否是已经按升序排好序的, measure 度量对象，是比较运算(floor,ceiling,nearest)的基础]
     */
    public SortedArrayList(List<? extends E> list, boolean sorted, Measurement<? super E> measure) {
        measurement = measure;
        comparator = (t1,t2) -> {
          //距离只看正负: >0 t1排在t2之后, <0 t1不该出现在t2之后, 0:相等
          double dis = measure.disTo(t1,t2);
          if(dis > 0) return 1;
          if(dis < 0) return -1;
          return 0;
        };
        if(!sorted) {
            // The caller's list is sorted in place before its elements are copied in.
            Collections.sort(list,comparator);
        }
        super.addAll(list);
    }
    public SortedArrayList() {
    }

    @Override
    public int indexOf(Object o) {
        // Returns the raw binarySearch result, so a missing element gives −(insertion point)−1,
        // not −1; with the no-argument constructor the comparator is null and natural ordering
        // applies.
        return Collections.binarySearch(this, (E) o, comparator);
    }


    public int floor(E o) {
        return adjacent(o, -1);
    }

    public int ceiling(E o) {
        return adjacent(o, 1);
    }

    /**
     * 找到索引值
     * -1:列表为空
     * [0,size-1]:获取到的索引
     *
     * @param o
     * @param lessOrGreater 小于或大于
     * @return 索引值
     */
    private int adjacent(E o, int lessOrGreater) {
        int index = indexOf(o);
        if (index >= 0) {
            return index;
        }
        // For [10,20,30] and o=25 the search gives −3, so ceiling is index 2 and floor is index 1;
        // o=5 gives ceiling 0 and floor −1.
        int ceiling = -index - 1;
        if (ceiling == size()) {
            // Callers pass only ±1, so past the end both return size()−1, and an empty list gives
            // −1.
            return lessOrGreater > 1 ? size() : size() - 1;
        }
        if (ceiling == 0) {
            return lessOrGreater > 0 ? 0 : -1;
        }
        int floor = ceiling - 1;
        return lessOrGreater > 0 ? ceiling : (lessOrGreater < 0 ? floor : -1);
    }

    public int nearest(E o) {
        int index = indexOf(o);
        if (index >= 0) {
            return index; // 直接找到该点的值
        }
        int ceiling = -index - 1;
        if (ceiling == size()) {
            // 所有值都比给出值小，取最后一个
            return size() - 1;
        }else if (ceiling == 0) {
            return 0; // 所有值都比给出值大，取第一个
        }
        int floor = ceiling - 1;
        double floorVal = measurement.disTo(o, get(floor));
        double ceilingVal = measurement.disTo(get(ceiling), o);
        // For [10,20,30] and o=24 the gaps are 4 and 6, so index 1 wins; ties go to the floor.
        return floorVal <= ceilingVal ? floor : ceiling;
    }

    public SortedArrayList<E> copy() {
        return new SortedArrayList<>(this, true, measurement);
    }

    @Override
    public boolean add(E e) {
        // An empty list gives floor −1, so the element goes to index 0; an equal element found by
        // the search gets the new one right after it.
        int index = floor(e) + 1;
        add(index, e);
        return true;
    }
}
