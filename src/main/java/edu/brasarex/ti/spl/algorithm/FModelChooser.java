/*
 * Draws a given number of model indices at random from a half-open range, using a generator seeded
 * by the caller, so the same seed and bounds always give the same array.
 */
package edu.brasarex.ti.spl.algorithm;

import java.util.Random;

public class FModelChooser {
    public static int[] randomlySelectModels(int lowerBound,
                                             int upperBound, int modelsSelectNum, long seed) {
        int[] modelIndex = new int[modelsSelectNum];
        Random rand = new Random(seed);
        for (int i = 0; i < modelsSelectNum; i++) {
            // Each draw lies in [lowerBound, upperBound), e.g. bounds 900 and 910 give 900 to 909;
            // nextInt throws when upperBound is not above lowerBound, and repeats are kept.
            int num = lowerBound + rand.nextInt(upperBound - lowerBound);
            if (num == 903){
                // 排除编号为903的模型，重新抽取
                i--;
                continue;
            }
            modelIndex[i] = num;
        }
        return modelIndex;
    }
}
