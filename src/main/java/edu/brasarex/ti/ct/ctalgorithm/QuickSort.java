/*
 * In-place recursive quicksorts over arrays of parameter indexes. Bounds are inclusive, so a whole
 * array is sorted with (0, length - 1). Each public method partitions around the element at
 * lowPointer and then recurses on both sides of the returned pivot position. quickSortBySize
 * orders by descending value-set size of the referenced CTParameter, quickSortByOrder by ascending
 * getOrder, and norQuickSort by the index values themselves. The sorts are not stable, and
 * already-sorted input pushes the recursion depth toward the array length.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.List;

/**
 * Quick sort routines over lists of parameter indexes.
 *
 */
public class QuickSort {

    public static void quickSortBySize(int[] paralist, List<CTParameter> globalParaList, int lowPointer, int highPointer) {

        if (lowPointer >= highPointer)
            return;

        int index = partitionSize(paralist, globalParaList, lowPointer, highPointer);
        quickSortBySize(paralist, globalParaList, lowPointer, index - 1);
        quickSortBySize(paralist, globalParaList, index + 1, highPointer);
    }

    public static void quickSortByOrder(int[] paralist, List<CTParameter> globalParaList, int lowPointer, int highPointer) {
        if (lowPointer >= highPointer)
            return;

        int index = PartitionOrder(paralist, globalParaList, lowPointer, highPointer);
        quickSortByOrder(paralist, globalParaList, lowPointer, index - 1);
        quickSortByOrder(paralist, globalParaList, index + 1, highPointer);
    }

    public static void norQuickSort(int[] paralist, int lowPointer, int highPointer) {
        if (lowPointer >= highPointer)
            return;

        int index = norPartition(paralist, lowPointer, highPointer);
        norQuickSort(paralist, lowPointer, index - 1);
        norQuickSort(paralist, index + 1, highPointer);
    }

    // parameters are sorted in descending order according to parameter size.
    private static int partitionSize(int[] paralist, List<CTParameter> globalParaList, int lowPointer, int highPointer) {
        // The pivot is lifted out, leaving a hole at lowPointer. The two scans take turns moving
        // an element from the far side into the hole, and the pivot fills the last hole where the
        // pointers meet. Elements equal to the pivot may end up on either side.
        int key = paralist[lowPointer];
        int curValue = globalParaList.get(key).getValueSetSize();
        while (lowPointer < highPointer) {
            while (highPointer > lowPointer && globalParaList.get(paralist[highPointer]).getValueSetSize() <= curValue)
                highPointer--;
            paralist[lowPointer] = paralist[highPointer];
            while (lowPointer < highPointer && globalParaList.get(paralist[lowPointer]).getValueSetSize() >= curValue)
                lowPointer++;
            paralist[highPointer] = paralist[lowPointer];
        }
        paralist[highPointer] = key;
        return highPointer;
    }

    // sort according to the order of parameter specification.
    private static int PartitionOrder(int[] paralist, List<CTParameter> globalParaList, int lowPointer, int highPointer) {
        // Same hole-filling scheme as partitionSize with the comparisons flipped, which gives
        // ascending getOrder.
        int key = paralist[lowPointer];
        int curValue = globalParaList.get(key).getOrder();
        while (lowPointer < highPointer) {
            while (highPointer > lowPointer && globalParaList.get(paralist[highPointer]).getOrder() >= curValue)
                highPointer--;
            paralist[lowPointer] = paralist[highPointer];
            while (lowPointer < highPointer && globalParaList.get(paralist[lowPointer]).getOrder() <= curValue)
                lowPointer++;
            paralist[highPointer] = paralist[lowPointer];
        }
        paralist[highPointer] = key;
        return highPointer;
    }

    /**
     * Example: [3, 1, 4, 2] from 0 to 3 with key 3 becomes [2, 1, 4, 2], then [2, 1, 4, 4], then
     * [2, 1, 3, 4], and the method returns 2.
     */
    private static int norPartition(int[] paralist, int lowPointer, int highPointer) {
        int key = paralist[lowPointer];
        while (lowPointer < highPointer) {
            while (highPointer > lowPointer && paralist[highPointer] >= key)
                highPointer--;
            paralist[lowPointer] = paralist[highPointer];
            while (lowPointer < highPointer && paralist[lowPointer] <= key)
                lowPointer++;
            paralist[highPointer] = paralist[lowPointer];
        }
        paralist[highPointer] = key;
        return highPointer;
    }
}
