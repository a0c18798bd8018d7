/*
 * Binary search over an ascending int array, returning the match index or -1.
 */
package edu.brasarex.ti.ct.ctalgorithm;

public class BinarySearch {
	public static int bSearch(int[] array, int target){
		int low=0;
		int high=array.length-1;
		
		while(low<=high)
		{
			// Unsigned shift keeps the midpoint correct even if high+low overflows int.
			int mid = (high+low)>>>1;
			if( target==array[mid])
				return mid;
			else if(target<array[mid])
				high=mid-1;
			else
				low=mid+1;
		}
		return -1;
	}
	

}
