package edu.brasarex.ti.ct.reduction;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is utilized to create and update the tuple/combination coverage information after generating whole test suite. <br>
 * 
 *
 */
public class TupleManager {
	/**
	 * Be indexed by a unique key of a parameter combination and record the coverage information for all possible values of this combination.
	 * The element of the array stands for the number of covered times of a possible values of this combination.
	 * valueComboIndex is an int array, whose index i stands for i-th parameter(dictionary sequence in CTGlobalParaSet) and 
	 * the corresponding value stands for i-th parameter's corresponding values of this Parameter Combination.
	 */
	public HashMap<Integer, int[]> valueComboCoverMap;
	/**
	 * Each key comes from findSharedComboKey over a combination's global parameter indexes and
	 * totalParaNum; its array has one counter per value assignment.
	 */
	public CTGlobalParaSet gParameters;
	//"t" stands for the strength of combination
	public int totalParaNum, t;
	
	/**
	 * Create the bitmap for each parameter combination <br>
	 * The length of the bitmap is exactly equal to the number of  elements in the Cartesian product of the corresponding value set of the combination of parameters
	 * @param dManager
	 */
	public TupleManager(DataManager dManager) {
		this.gParameters = dManager.getGParaSet();
		
		//the amount of parameters in this system.
		HashSet<CTParameter> noneDuplicateParams = new HashSet<CTParameter>();
		noneDuplicateParams.addAll(gParameters.getGlobalParasList());
		// Counts distinct parameters by equals/hashCode; every key is computed with this number,
		// so it must be fixed before any map is built.
		this.totalParaNum = noneDuplicateParams.size();
		
		valueComboCoverMap = new HashMap<Integer, int[]>();
		
		// Reads the strength from dManager rather than t, which is only assigned afterwards; code
		// reached from here must not use t.
		createComboBitmap(valueComboCoverMap, dManager);
		
		this.t = dManager.getStrength();
	}
	
	public int getTotalParaNum() {
		return totalParaNum;
	}
	
	public int getStrength() {
		return t;
	}
	
	public HashMap<Integer, int[]> getComboCoverMap(){
		return valueComboCoverMap;
	}
	
	/**
	 * Create covering units for the all possible combination of parameters according to the strength of covering array.
	 * @param valueComboCoverMap
	 * @param dManager
	 */
	public  void createComboBitmap(HashMap<Integer, int[]> valueComboCoverMap, DataManager dManager) {
		List<CTTestSet> testSets = dManager.getSetOfTS();
		for(CTTestSet ts : testSets) {
			//only consider Test Set whose has no less "strength" parameters
			if(ts.getParaSet().size() < dManager.getStrength())
				continue;
				
			List<Integer> paramIndexes = ts.getCurParaSet();
			
			int[] params = new int[paramIndexes.size()];
			for(int i=0; i<params.length; i++) {
				params[i] = paramIndexes.get(i);
			}
			List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(params, dManager.getStrength());
			
			for(CTParaCombo pCombo : pCombos) {
				int pComboKey = CTCombFinder.findSharedComboKey(pCombo.getListOfParaGlobalIndex(), totalParaNum);
				// A combination shared by several test sets gets one array, so counts from
				// overlapping sets accumulate instead of being reset.
				if(!valueComboCoverMap.containsKey(pComboKey)) {
					//compute how many combined values should be considered.
					int comboCard = computeComboCard(pCombo, dManager);
					
					//allocate the space to record coverage information for this combination of parameters
					int[] valueCombo = new int[comboCard];
					valueComboCoverMap.put(pComboKey, valueCombo);
				}	
			}
		}
	}
	
	/**
	 *  Construct the bitmap only for the given combinations, marking every value as covered except the missing tuples. <br>
	 * @param pCombos
	 * @param valueComboCoverMap
	 * @param dManager
	 */
	public void createReferedComboBitmap(List<CTParaCombo> pCombos, HashMap<Integer, int[]> valueComboCoverMap, DataManager dManager) {
		for(CTParaCombo pCombo : pCombos) {
			int pComboKey = CTCombFinder.findSharedComboKey(pCombo.getListOfParaGlobalIndex(), totalParaNum);
			if(!valueComboCoverMap.containsKey(pComboKey)) {
				//compute how many combined values should be considered.
				int comboCard = computeComboCard(pCombo, dManager);
				
				//allocate the space to record coverage information for every missing tuple of combination of parameters
				int[] valueCombo = new int[comboCard];
				// Starting every slot at 1 and zeroing only the missing tuples makes
				// checkCoveredAllTuples over this map depend solely on those tuples.
				Arrays.fill(valueCombo, 1);  //initialized as already covered.
	
				CTGlobalParaSet gs = dManager.getGParaSet();
				//set those value assignment that to be uncovered. 
				for(CTTuple tuple : pCombo.getAllMissingTuples()) { 
					int comboAddr = CTCombFinder.findBitmapIndex(tuple, gs);
					valueCombo[comboAddr] = 0;
				}
			
				valueComboCoverMap.put(pComboKey, valueCombo);	
			}
		}
	}
	
	/**
	 * compute the card of combined value set of a combination of parameters
	 * @param pCombo
	 * @param dManager
	 * @return
	 */
	public int computeComboCard(CTParaCombo pCombo, DataManager dManager) {
		//How many different combined values should be considered.
		CTGlobalParaSet gParaSet =  dManager.getGParaSet();
		
		// Product of the value set sizes of the first t parameters; with t=2 and sizes 3 and 2 the
		// array has 6 slots.
		int size_t = 1;
		int[] list_paraGlobalIndex = pCombo.getListOfParaGlobalIndex();
		for(int i=0; i<dManager.getStrength(); i++) {
			size_t *= gParaSet.getParaValueSetSize(list_paraGlobalIndex[i]);
		}
		return size_t;
	}
	
	/** 
	 * Add coverage of Tuple to a combination of parameters.
	 * @param pCombo
	 * @param valComboIndex
	 * @return <b>true if the covered times of the combined value has been increased. return false otherwise</b>
	 */
	public boolean addTupleCoverage(CTParaCombo pCombo, int[] valComboIndex) {
		int pComboKey = CTCombFinder.findSharedComboKey(pCombo.getListOfParaGlobalIndex(), totalParaNum);
		int valComboAddr = CTCombFinder.findBitmapIndex(pCombo.getListOfParaGlobalIndex(), valComboIndex, gParameters);
		
		int[] tuplesCoverage = valueComboCoverMap.get(pComboKey);
		// Without an array for this combination nothing is counted and the call reports failure.
		if(tuplesCoverage == null) {
			System.err.println("Fails to find a coverage number array");
			return false;
		}
		
		// An address outside the array is treated as infeasible: nothing is counted and callers
		// stop adding the test.
		if( ( valComboAddr >= 0) && ( valComboAddr < tuplesCoverage.length) ) {
			tuplesCoverage[valComboAddr]++;
			return true;
		}else
			return false;
	}
	
	/** 
	 * Add coverage of Tuple to a combination of parameters in the given coverage map.
	 * @param tuple
	 * @param coverMap
	 * @return <b>true if it is feasible and the covered times of this combined value has been increased; return false otherwise</b>
	 */
	public boolean addTupleCoverage(CTTuple tuple, HashMap<Integer, int[]> coverMap) {
		// Same counting as above, but against a caller-supplied map such as one built by
		// createReferedComboBitmap.
		int[] params  = tuple.getAllParas();
		int[] valComboIndex = tuple.getAllValues();
		
		int pComboKey = CTCombFinder.findSharedComboKey(params, totalParaNum);
		int valComboAddr = CTCombFinder.findBitmapIndex(params, valComboIndex,gParameters);
		
		int[] tuplesCoverage = coverMap.get(pComboKey);
		if(tuplesCoverage == null) {
			System.err.println("Fails to find a coverage number array");
			return false;
		}
		
		if( ( valComboAddr >= 0) && ( valComboAddr < tuplesCoverage.length) ) { 
			tuplesCoverage[valComboAddr]++;
			return true;
		}else {
			return false;
		}
	}
	
	/** 
	 * To decrease coverage of Tuple to a combination of parameters.
	 * @param pCombo
	 * @param valComboIndex
	 */
	public void decreaseTupleCoverage(CTParaCombo pCombo, int[] valComboIndex) {
		int pComboKey = CTCombFinder.findSharedComboKey(pCombo.getListOfParaGlobalIndex(), totalParaNum);
		int valComboAddr = CTCombFinder.findBitmapIndex(pCombo.getListOfParaGlobalIndex(), valComboIndex,gParameters);
		
		int[] tuplesCoverage = valueComboCoverMap.get(pComboKey);
		// A combination without an array and out-of-range addresses are ignored, so a decrement
		// only touches a slot that exists.
		if( tuplesCoverage != null && ( valComboAddr >= 0) && ( valComboAddr < tuplesCoverage.length) ) {
			tuplesCoverage[valComboAddr]--;
		}
	}
	
	/**
	 * To check if this value of combination of parameters has been covered, and how many times.
	 * @param pCombo
	 * @param valComboIndex
	 * @return
	 */
	public int checkCoverageTimes(CTParaCombo pCombo, int[] valComboIndex) {
		int pComboKey = CTCombFinder.findSharedComboKey(pCombo.getListOfParaGlobalIndex(), totalParaNum);
		int valComboAddr = CTCombFinder.findBitmapIndex(pCombo.getListOfParaGlobalIndex(), valComboIndex,gParameters);
		
		int[] tuplesCoverage = valueComboCoverMap.get(pComboKey);
		if(tuplesCoverage == null) {
			System.err.println("Error in finding the bitmap for a parameter combination");
			// -1 means no array or an invalid address, distinct from 0, which means an existing
			// tuple is uncovered.
			return -1;
		}
		if ( (valComboAddr >= 0) && (valComboAddr <tuplesCoverage.length) ) 
			return tuplesCoverage[valComboAddr];
		
		return -1;
	}
	/**
	 * To check if this value of combination of parameters has been covered, and how many times.
	 * @param pComboIndexes
	 * @param valComboIndex
	 * @return
	 */
	public int checkCoverageTimes(int[] pComboIndexes, int[] valComboIndex) {
		int pComboKey = CTCombFinder.findSharedComboKey(pComboIndexes, totalParaNum);
		int valComboAddr = CTCombFinder.findBitmapIndex(pComboIndexes, valComboIndex,gParameters);
		
		int[] tuplesCoverage = valueComboCoverMap.get(pComboKey);
		if(tuplesCoverage == null) {
			System.err.println("Error in finding the bitmap for a parameter combination");
			return -1;
		}
		
		if ( (valComboAddr >= 0) && (valComboAddr <tuplesCoverage.length) )
			return tuplesCoverage[valComboAddr];
		else
			return -1;
	}
	/**
	 * To check whether all feasible parameter tuples have been covered or not
	 * @return
	 */
	public boolean checkCoveredAllTuples() {
		Set<Integer> keys = valueComboCoverMap.keySet();
		for(Integer key : keys) {
			int[] coverages = valueComboCoverMap.get(key);
			for(int i=0; i<coverages.length; i++) {
				// Any zero counter means some assignment of that combination is uncovered;
				// negative counts do not fail this check.
				if(coverages[i] == 0)
					return false;
			}
		}
		return true;
	}
}
