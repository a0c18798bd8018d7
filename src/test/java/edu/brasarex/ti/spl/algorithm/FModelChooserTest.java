/*
 * Checks the inherited randomlySelectModels: five picks from 900..1100 under a fixed combined seed
 * are printed, then asserted for count, half-open range, no 903, no repeats, and reproducibility
 * with the same seed.
 */
package edu.brasarex.ti.spl.algorithm;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Subclassing the chooser lets the test call its selection method directly.
 */
public class FModelChooserTest extends FModelChooser {

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testRandomlySelectModels() {
        int upperBound = 1100;
        int lowerBound = 900;
        int modelSelectNum = 5;

        long seed1 = 1562450491;
        long seed2 = 289;
        // seed1 is a long, so this cannot overflow: 1562450491 * 1000 + 289 = 1562450491289.
        long seed = seed1 * 1000 + seed2;

        // Picks fall in 900..1099 and never equal 903.
        int[] modelSelected = randomlySelectModels(lowerBound, upperBound, modelSelectNum, seed);

        System.out.println("Seed: " + seed);

        for (int i = 0; i < modelSelectNum; i++)
            System.out.print(modelSelected[i] + " ");

        System.out.println(" ");

        Assert.assertEquals(modelSelectNum, modelSelected.length);
        // A set drops duplicates, so its size reaches five only when every pick differs.
        Set<Integer> distinct = new HashSet<Integer>();
        for (int m : modelSelected) {
            Assert.assertTrue(m >= lowerBound && m < upperBound);
            Assert.assertNotEquals(903, m);
            distinct.add(m);
        }
        Assert.assertEquals(modelSelectNum, distinct.size());
        // Repeating the call with identical arguments must yield the same array, so the test
        // requires results to depend on the seed alone.
        Assert.assertArrayEquals(modelSelected,
                randomlySelectModels(lowerBound, upperBound, modelSelectNum, seed));
    }


}
