/*
 * Keeps a scratch copy of the inherited coverage counters so candidate tuples can be tried without
 * touching the base map. startNewEvaluation deep-copies valueComboCoverMap into missingValueMaps,
 * preAddCoverage adds tuple hits to that copy, and the check methods read the copy. Call
 * startNewEvaluation before each trial, otherwise hits from earlier trials pile up in the copy.
 */
package edu.brasarex.ti.ct.bpso;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.reduction.TupleManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MissingTupleManager extends TupleManager {
	/**
	 * Scratch counters: key is a parameter-combination key, each array slot counts hits for one
	 * value combination.
	 */
	HashMap<Integer, int[]> missingValueMaps = new HashMap<Integer, int[]>();
	
	public MissingTupleManager(DataManager dManager) {
		super(dManager);
	}

	/**
	 * Zeroes the base counters in place; keys and array lengths are kept.
	 */
	public void clearCoverageMap() {
		
		Set<Integer> keys= valueComboCoverMap.keySet();
		for (Integer key: keys){
			int[] coverages= valueComboCoverMap.get(key);
			Arrays.fill(coverages, 0);
		}
	}
	
	public HashMap<Integer, int[]> cloneMissingMap(){
		HashMap<Integer, int[]> clonedMap = new HashMap<Integer, int[]>();
		Set<Integer> keys= valueComboCoverMap.keySet();
		for (Integer key: keys){
			// Each array is cloned, so later edits to the copy leave the base map unchanged.
			int[] coverages= valueComboCoverMap.get(key).clone();
			clonedMap.put(key, coverages);		
		}
	
		return clonedMap;	
	}
	
	public void startNewEvaluation(){
		missingValueMaps=cloneMissingMap();
	}
	public void preAddCoverage(List<CTTuple> tuples){
		for (CTTuple tuple : tuples) {
			// A false return marks a tuple whose value address is rejected; it is reported and the
			// loop continues.
			if(!addTupleCoverage(tuple,missingValueMaps))
				System.err.println("Wrong value address!");
		}
	}
	
	/**
	 * Returns true at the first tuple whose inherited coverage count is zero; an empty list gives
	 * false.
	 */
	public boolean hasCoverMissingTuples(List<CTTuple> tuples) {
		for (CTTuple tuple : tuples) {
			int[] pIndexes = tuple.getAllParas();
			int[] vals = tuple.getAllValues();
			int coverTimes=checkCoverageTimes(pIndexes, vals);
			if(coverTimes==0)
				return true;
		}
		return false;
	}
	
	/**
	 * True only when every counter in the copy is nonzero; an empty copy also gives true.
	 */
	public boolean hasPreCoveredAllTuples(){
		
		Set<Integer> keys= missingValueMaps.keySet();
		for (Integer key: keys){
			int[] coverages= missingValueMaps.get(key);
			for(int i=0;i<coverages.length;i++){
				if(coverages[i]==0)
					return false;
			}
		}
		return true;
	}
	
	public boolean checkCoveredAllMissingTuples(){
		
		Set<Integer> keys= missingValueMaps.keySet();
		for (Integer key: keys){
			int[] coverages= missingValueMaps.get(key);
			for(int i=0;i<coverages.length;i++){
				if(coverages[i]==0)
					return false;
			}
		}
		return true;
	}
	
	

	/**
	 * Reads one count from the copy; -1 signals either an unknown parameter combination or an
	 * out-of-range value address.
	 */
	public int preCheckCoverageTimes(int[] pComboIndexes, int[] valComboIndex){
		int pComboKey=CTCombFinder.findSharedComboKey(pComboIndexes, this.totalParaNum);
		int valComboAddr=CTCombFinder.findBitmapIndex(pComboIndexes,valComboIndex, this.gParameters);
		
		int[] tuplesCoverage=missingValueMaps.get(pComboKey);
		if( tuplesCoverage==null ){
			System.err.println("Error in finding the bitmap for a parameter combination");
			return -1;
		}
		
		if(valComboAddr<0 || valComboAddr>=tuplesCoverage.length){
			System.err.println("Err: value combination address is out of bound:"+ valComboAddr);
			return -1;
		}
	
		return tuplesCoverage[valComboAddr];
	}
	
	/**
	 * Sums every counter in the copy, so a tuple hit three times adds 3.
	 */
	public int preCheckDuplicateCoverageTimes(){
		int coverNum=0;
		Set<Integer> keys= missingValueMaps.keySet();
		for (Integer key: keys){
			int[] tupleCoverStatus= missingValueMaps.get(key);
			for(int i=0;i<tupleCoverStatus.length; i++){
				coverNum+=tupleCoverStatus[i];
			}		
		}		
		return coverNum;
	}

}
