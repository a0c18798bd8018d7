/*
 * Picks entries from a parallel index list at positions where a bit array holds 1.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import java.util.List;

public class BinarySeqMap {
	public static int[] mapToIndexArray(int[] binaryBits, List<Integer> listOfIndexes, int n){
		int count=0;
		int[] array_index=new int[n];
		for(int i=0;i<binaryBits.length;i++){
			if(binaryBits[i]==1){
				// E.g. bits {0,1,1,0}, indexes {5,6,7,8}, n=2 gives {6,7}; with fewer than n ones
				// the remaining slots stay 0.
				array_index[count++]=listOfIndexes.get(i);
				if(count==n)
					return array_index;
			}
		}
		
		return array_index;
	}
	
	
	public static int[] mapToIndexArray(int[] binaryBits, int[] listOfIndexes, int n){
		int count=0;
		int[] array_index=new int[n];
		for(int i=0;i<binaryBits.length;i++){
			if(binaryBits[i]==1){
				array_index[count++]=listOfIndexes[i];
				if(count==n)
					return array_index;
			}
		}
		
		return array_index;
	}

}
