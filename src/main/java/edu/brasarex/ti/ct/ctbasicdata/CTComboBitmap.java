package edu.brasarex.ti.ct.ctbasicdata;

import java.util.Arrays;

/**
 * The coverage bitmap of a parameter combination: one entry per value combination, addressed
 * mixed-radix over the combination's slots (first slot most significant, see
 * CTCombFinder.findBitmapIndex). An entry is UNCOVERED, COVERED or EXCLUDED (not to be covered).
 */
public class CTComboBitmap {
	
	static final int UNCOVERED = 0;
	static final int COVERED = 1;
	static final int EXCLUDED = 2;
	
	int[] a_status;
	int i_uncoveredNum;
	
	CTComboBitmap(int size, int status){
		a_status = new int[size];
		Arrays.fill(a_status, status);
		i_uncoveredNum = (status == UNCOVERED) ? size : 0;
	}
	
	int getSize(){
		return a_status.length;
	}
	
	/* 0 = uncovered; -1 for an index out of range */
	public int getCoverageStatus(int index){
		if(index < 0 || index >= a_status.length)
			return -1;
		return a_status[index];
	}
	
	/* Covers an uncovered entry; true if it was uncovered */
	public boolean setCoverage(int index){
		return setStatus(index, UNCOVERED, COVERED);
	}
	
	/* Sets the entry to 'to' if it is 'from'; true if it changed */
	boolean setStatus(int index, int from, int to){
		if(index < 0 || index >= a_status.length || a_status[index] != from)
			return false;
		a_status[index] = to;
		if(from == UNCOVERED)
			i_uncoveredNum--;
		if(to == UNCOVERED)
			i_uncoveredNum++;
		return true;
	}
	
	int getUncoveredNum(){
		return i_uncoveredNum;
	}
}
