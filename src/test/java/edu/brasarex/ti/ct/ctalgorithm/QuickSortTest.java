/*
 * Tests QuickSort's two index-array sorts over a list of CTParameter objects. setUp runs before
 * each test, so every test starts with six fresh parameters, each given a random number of values,
 * and an index array that refers to the first five. The size test checks that the sorted indexes
 * run from largest to smallest value-set size and are still a permutation of 0 to 4. The order
 * test sorts by size, gives each parameter its rank through setOrder, reverses the indexes, and
 * expects quickSortByOrder to bring back the size-sorted array.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * These tests print orders before and after sorting and check them. Sizes are random, so the
 * output differs on every run.
 */
public class QuickSortTest {

    List<CTParameter> list_globalParas;
    /**
     * Indexes into list_globalParas; QuickSort rearranges these entries in place, so each test
     * reads its result from this array's new order.
     */
    int[] list_sharedPara;

    @Before
    public void setUp() throws Exception {

        CTParameter P1 = new CTParameter("P1");
        CTParameter P2 = new CTParameter("P2");
        CTParameter P3 = new CTParameter("P3");
        CTParameter P4 = new CTParameter("P4");
        CTParameter P5 = new CTParameter("P5");
        CTParameter P6 = new CTParameter("P6");

        list_globalParas = new ArrayList<CTParameter>();
        list_globalParas.add(P1);
        list_globalParas.add(P2);
        list_globalParas.add(P3);
        list_globalParas.add(P4);
        list_globalParas.add(P5);
        list_globalParas.add(P6);

        for (int i = 0; i<list_globalParas.size(); i++) {
            // Each parameter receives between 1 and 100 addValue calls.
            int randomSize = (int)(Math.random()*100) + 1;
            for (int j=0; j<randomSize; j++) {
                // The value added is the parameter's own position as a string, for example "2" for
                // P3.
                list_globalParas.get(i).addValue(i + "");
            }
        }

        // Holds indexes 0 to 4, so P6 never takes part in the sorts.
        list_sharedPara = new int[list_globalParas.size() - 1];

        for (int i=0; i<list_globalParas.size() - 1; i++) {
            list_sharedPara[i] = i;
        }
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testQuickSortBySize() {
        System.out.println("Before: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getName() + ", ");
        }
        System.out.println("");
        System.out.println("Size: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getValueSetSize() + ", ");
        }

        // The upper bound is inclusive, hence length - 1.
        QuickSort.quickSortBySize(list_sharedPara, list_globalParas, 0, list_sharedPara.length - 1);

        System.out.println("");
        System.out.println("After: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getName() + ", ");
        }
        System.out.println("");
        System.out.println("Size: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getValueSetSize() + ", ");
        }
        // Each neighbouring pair must not increase in size, so larger value sets are expected
        // first; equal sizes pass in either order.
        for (int i=1 ; i<list_sharedPara.length; i++) {
            assertTrue(list_globalParas.get(list_sharedPara[i-1]).getValueSetSize() >= list_globalParas.get(list_sharedPara[i]).getValueSetSize());
        }
        // Sorting a copy of the result and comparing it with 0 to 4 checks that no index was lost
        // or duplicated; for example {3, 3, 0, 1, 4} fails here.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, java.util.Arrays.stream(list_sharedPara).sorted().toArray());
    }

    @Test
    public void testQuickSortByIndex() {

        // Each parameter's order is set to its rank by size, so sorting by order afterwards should
        // reproduce the size order.
        QuickSort.quickSortBySize(list_sharedPara, list_globalParas, 0, list_sharedPara.length - 1);

        for (int i=0 ; i<list_sharedPara.length; i++) {
            // After this loop the parameter at position i of the size-sorted array has order i, so
            // the first entry gets order 0.
            list_globalParas.get(list_sharedPara[i]).setOrder(i);
        }
        // The copy keeps the expected result, because the loop below overwrites the array.
        int[] sizeSorted = list_sharedPara.clone();
        System.out.println("The Sorted Paras: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getName() + ", ");
        }

        System.out.println("");
        // Reversed index list 4 down to 0, used as input for the order sort.
        for (int i=0; i<list_sharedPara.length; i++) {
            list_sharedPara[i] = list_sharedPara.length - 1 - i;
        }
        System.out.println("The given Combination: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getName() + ", ");
        }

        System.out.println("");
        QuickSort.quickSortByOrder(list_sharedPara, list_globalParas, 0, list_sharedPara.length - 1);
        System.out.println("After Sort: ");
        for (int i=0 ; i<list_sharedPara.length; i++) {
            System.out.print(list_globalParas.get(list_sharedPara[i]).getName() + ", ");
        }
        // Orders are the distinct values 0 to 4, so there are no ties and only an arrangement by
        // ascending order value can equal sizeSorted.
        assertArrayEquals(sizeSorted, list_sharedPara);
    }
}
