package edu.brasarex.ti.ct.datamanagement;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This tracks missing parameter combos keyed by findSharedComboKey of their global indexes. A
 * combo leaves the map once all its value tuples are covered.
 */
public class CoverageManager {

	public CTGlobalParaSet gParameters;
	public HashMap<Integer, CTParaCombo> valueComboMap;
	public int totalParaNum;
	public int i_tway;

	
	public CoverageManager(DataManager dManager) {
		this.gParameters = dManager.getGParaSet();
		this.totalParaNum = dManager.getParaNum();
		this.valueComboMap = new HashMap<Integer, CTParaCombo>();
		this.i_tway = dManager.getStrength();
	}
	
	/**
	 * A later combo with the same key replaces an earlier one.
	 */
	public void initCoverage(List<CTParaCombo> missingPCombos) {
		valueComboMap.clear();
		
		for(CTParaCombo pCombo : missingPCombos) {
			int[] comboParaIndexes = pCombo.getListOfParaGlobalIndex();
			
			Integer key = CTCombFinder.findSharedComboKey(comboParaIndexes, this.totalParaNum);
			
			valueComboMap.put(key, pCombo);
		}
	}
	
	//This method is for checking the coverage number rather than removing covered tuple in valueComboMap
	public int checkCoverageNum(CTTestCase tc, DataManager dMgr) {

		// This counts i_tway-way sub-tuples of tc whose combo is still missing and whose bitmap
		// slot is uncovered, and it gives 0 once every combo is covered.
		int coverNum = 0;
		
		//convert the tuple into the value table
		int[] valueTable = new int[dMgr.getParaNum()];
		int[] params = tc.getAllParas();
		for(int i = 0; i < params.length; i++) {
			int pIndex = params[i];
			valueTable[pIndex] = tc.getPair(i).getVIndex();
		}
		
		//generate all sub tuples of tc
		List<CTTuple> subTTuples = CTCombFinder.findSubTuples(tc, this.i_tway);
		for(CTTuple tuple : subTTuples) { 
			params = tuple.getAllParas();
			
			//find the combo by the key of its parameters
			Integer key = CTCombFinder.findSharedComboKey(params, this.totalParaNum);
			CTParaCombo pCombo = valueComboMap.get(key);
			if(pCombo == null)
				continue;
			
			// Values are read in the combo's parameter order, not the sub-tuple's, so the bitmap
			// index follows the combo's layout.
			int[] orderedParams = pCombo.getListOfParaGlobalIndex();
			
			//find the bitmapIndex and check coverage
			int[] pVals = CTCombFinder.lookUpValueTable(orderedParams, valueTable);
			int bitmapIndex = CTCombFinder.findBitmapIndex(orderedParams, pVals, this.gParameters);
			
			//if exists -1, then this sub-tuple can never be covered
			if( -1 != bitmapIndex) {
				// Only slots with status 0, meaning uncovered, are counted.
				if( pCombo.getCombBitmap().getCoverageStatus(bitmapIndex) == 0) {
					coverNum++;
				}
			}
			
		}
		
		return coverNum;
	}
	
	/**
	 * This uses the same lookup as checkCoverageNum, but marks each matched slot as covered.
	 */
	public void setCoverage(CTTestCase tc, DataManager dMgr) {

		//convert the tuple into the value table
		int[] valueTable = new int[dMgr.getParaNum()];
		int[] params = tc.getAllParas();
		for(int i = 0; i < params.length; i++) {
			int pIndex = params[i];
			valueTable[pIndex] = tc.getPair(i).getVIndex();
		}
		
		//generate all sub tuples of tc
		List<CTTuple> subTTuples = CTCombFinder.findSubTuples(tc, this.i_tway);

		for(CTTuple tuple : subTTuples) { 
			params = tuple.getAllParas();
			
			//find the combo by the key of its parameters
			Integer key = CTCombFinder.findSharedComboKey(params, this.totalParaNum);
			CTParaCombo pCombo = valueComboMap.get(key);
			if(pCombo == null)
				continue;
			
			int[] orderedParams = pCombo.getListOfParaGlobalIndex();
			
			//find the bitmapIndex and set coverage
			int[] pVals = CTCombFinder.lookUpValueTable(orderedParams, valueTable);
			int bitmapIndex = CTCombFinder.findBitmapIndex(orderedParams, pVals, this.gParameters);
			
			//if exist -1, then this sub-tuple can never be covered
			if( -1 != bitmapIndex) {
				// Removal does not disturb the loop, which iterates subTTuples rather than the
				// map. Later sub-tuples with the same key then find null and are skipped.
				pCombo.getCombBitmap().setCoverage(bitmapIndex);
				
				//if now covered completely, delete it from the missing tuple map
				if(pCombo.getUncoveredTupleNum() == 0)
					valueComboMap.remove(key);
			}
		}
	}
	
	public boolean hasRemainingCombos() {
		if(valueComboMap.size() != 0)
			return true;
		
		return false;
	}
	
	/**
	 * The result is a new list, so changing it leaves the map unchanged.
	 */
	public List<CTParaCombo> getMissingCombos(){
		List<CTParaCombo> pCombos = new ArrayList<CTParaCombo>();
		
		pCombos.addAll(valueComboMap.values());
		return pCombos;
	}
	
	public void clearCoverage() {
		valueComboMap.clear();
	}
	
}
