package edu.brasarex.ti.ct.datamanagement;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctalgorithm.MacroDef;
import edu.brasarex.ti.ct.ctalgorithm.QuickSort;
import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctappdata.CTSharedParaSet;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctbasicdata.localRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataManager {
	/*test set list*/
	List<CTTestSet> list_testSets;
	
	/*shared parameter combination list*/
	List<CTParaCombo> list_sharedParaComboSet;
	
	/**
	 * Maps the key that CTCombFinder.findSharedComboKey gives for a shared combination's global
	 * indexes to that combination's position in list_sharedParaComboSet. The two must be rebuilt
	 * together, or lookups return the wrong combination or go out of range.
	 */
	HashMap<Integer, Integer> pIndextoCIndexMap;
	
	/*global parameter list*/
	CTGlobalParaSet gParaSet;
	
	/*shared parameter list*/
	CTSharedParaSet sParaSet;
		
	int i_tway;
	
	int newTestsAdd;
	
	double horizontalTime;
	
	double verticalTime;
	
	double otatTime;
	
	/*constructor*/
	public DataManager(int t){
		list_testSets = new ArrayList<CTTestSet>();
		list_sharedParaComboSet = new ArrayList<CTParaCombo>();
		pIndextoCIndexMap = new HashMap<Integer, Integer>();
		gParaSet = new CTGlobalParaSet();
		sParaSet = new CTSharedParaSet();
		i_tway = t;
		newTestsAdd = 0;
		horizontalTime = 0;
		verticalTime = 0;
		otatTime = 0;
	}
	
	public void addHorizontalTime(double timeCost){
		horizontalTime += timeCost;
	}
	
	public void addVerticalTime(double timeCost){
		verticalTime += timeCost;
	}
	
	public void addOtatTime(double timeCost){
		otatTime += timeCost;
	}
	
	public void showHorizontalTime(){
		System.out.println("Horizontal extension time cost: " + horizontalTime);
	}
	
	public void showVerticalTime(){
		System.out.println("Vertical extension time cost: " + verticalTime);
	}
	
	public void showOtatTime(){
		System.out.println("Otat extension time cost: " + otatTime);
	}
	
	/*record added test cases*/
	public void addNew(){
		newTestsAdd++;
	}
	
	/*add multiple test cases each time*/
	public void addNew(int testsNum){
		// Adds to the running count rather than replacing it; resetNewTestsAdd sets it back to
		// zero.
		newTestsAdd += testsNum;
	}
	
	public void resetNewTestsAdd(){
		newTestsAdd = 0;
	}
	
	/*get the number of added test cases*/
	public int getNewAddedNum(){
		return newTestsAdd;
	}
	
	public void setStrength(int t){
		i_tway = t;
	}
	
	/**
	 * Only the list is replaced; keys already in pIndextoCIndexMap still refer to positions in the
	 * previous list.
	 */
	public void setSharedComboList(List<CTParaCombo> sComboSet){
		list_sharedParaComboSet = sComboSet;
	}
	
	public int getStrength(){
		return i_tway;
	}
	
	public int findPIndex(String pName){
		for(Iterator<CTParameter> it = gParaSet.getGlobalParasList().iterator(); it.hasNext();){
			CTParameter p = it.next();
			if(p.getName().equalsIgnoreCase(pName)){
				return p.getParaGlobalIndex();
			}
		}
		// -1 when no parameter matches; names are compared ignoring case and the first match wins.
		return -1;
	}
	/*find the index of the parameter that has the given value*/
	public int findPIndexByValue(String vName){
		for(Iterator<CTParameter> it = gParaSet.getGlobalParasList().iterator(); it.hasNext();){
			CTParameter p = it.next();
			for(Iterator<String> vt = p.getValueSet().iterator(); vt.hasNext();){
				String value = vt.next();
				if(value.equalsIgnoreCase(vName)){
					return p.getParaGlobalIndex();
				}
			}
		}
		// -1 when no parameter has the value; if several do, the first parameter in global order
		// wins.
		return -1;
	}
	
	/*Calculate sum number of total test cases*/
	public int getTotalTestCasesNum(){
		int num = 0;
		for(CTTestSet ts: list_testSets){
			num += ts.getTestsNum();
		}
		return num;
	}
	
	public CTSharedParaSet getSParaSet(){
		return sParaSet;
	}
	
	/*get the shared parameter list*/
	public List<CTParameter> getSharedParas(){
		List<CTParameter> sParams = new ArrayList<CTParameter>();
		List<Integer> sharedIndexes = sParaSet.getSharedParasList();
		for(Integer sharedIndex: sharedIndexes){
			sParams.add(this.getGParaSet().getParameter(sharedIndex));
		}
		return sParams;
	}
	
	public List<CTParaCombo> getSharedComboList(){
		return list_sharedParaComboSet;
	}
	
	/*find shared parameter combination with given parameter indexes, return null if it is not shared*/
	public CTParaCombo getSharedCombo(int[] paraIndexes){
		CTParaCombo sharedCombo = null;
		// The key is computed from the indexes in the order given, with no sorting, so callers
		// must pass them in the order used when the map was built; isSharedCombo sorts first.
		int key = CTCombFinder.findSharedComboKey(paraIndexes, gParaSet.getParaTotalNum());
		if(pIndextoCIndexMap.containsKey(key)){
			int index = pIndextoCIndexMap.get(key);
			sharedCombo = list_sharedParaComboSet.get(index);
		}
		return sharedCombo;
	}
	
	public HashMap<Integer, Integer> getSharedCombMap(){
		return pIndextoCIndexMap;
	}
	
	public List<CTTestSet> getSetOfTS(){
		return list_testSets;
	}
	
	/*delete all elements in a data manager*/
	public void deleteAll(){
		// All five containers are cleared together so that the map's stored positions never point
		// past the shared combination list.
		list_testSets.clear();
		list_sharedParaComboSet.clear();
		pIndextoCIndexMap.clear();
		gParaSet.deleteAllElements();
		sParaSet.deleteAllElements();
	}
	
	public boolean createSharedComboSet(ConstraintManager cMgr){
		boolean result = true;
		/*use parameter indexes to find shared parameter combination*/
		list_sharedParaComboSet = CTCombFinder.findSharedComb(list_testSets, this, cMgr);
		pIndextoCIndexMap.clear();
		
		for(int i = 0; i<list_sharedParaComboSet.size(); i++){
			CTParaCombo tmpCombo = list_sharedParaComboSet.get(i);
			
			/*it is shared combination*/
			tmpCombo.setIsShared(true);
			
			int key = CTCombFinder.findSharedComboKey(tmpCombo.getListOfParaGlobalIndex(), gParaSet.getParaTotalNum());
			pIndextoCIndexMap.put(key, i);
		}
		
		// Always true; no path sets it to false.
		return result;
	}
	
	public CTGlobalParaSet getGParaSet(){
		return gParaSet;
	}
	
	/*Get the total number of parameter*/	
	public int getParaNum(){
		return gParaSet.getParaTotalNum();
		}
	
	public int getSharedParaNum(){
		return sParaSet.getSharedParasList().size();
	}
	
	/*Judge if the combination is shared combination*/
	public boolean isSharedCombo(CTParaCombo combo){
		int[] paraIndexes = combo.getListOfParaGlobalIndex();
		
		// Combinations of any other size are never shared, since only t-way combinations are
		// keyed.
		if(paraIndexes.length == i_tway){
			// Sort a copy so the caller's array and the combo's own index order are left
			// unchanged.
			int[] tmpIndexes = paraIndexes.clone();
			/*use quick sort to sort a tuple*/
			QuickSort.quickSortByOrder(tmpIndexes, gParaSet.getGlobalParasList(), 0, tmpIndexes.length - 1);
			
			/*find the sequence number of every combo*/
			int key = CTCombFinder.findSharedComboKey(tmpIndexes, gParaSet.getParaTotalNum());
			/*if the combo exists in the hash table, it is shared combo*/
			if(pIndextoCIndexMap.containsKey(key)){
				return true;
			}
		}
		
		return false;
		}
	
	/*get tests related to parameter*/
	public List<CTTestSet> getParaSetsIn(int pIndex){
		// Stays null when the index names no parameter, so callers must tell null apart from an
		// empty list.
		List<CTTestSet> tests = null;
		
		CTParameter p = this.getGParaSet().getParameter(pIndex);
		
		if(p != null){
			tests = new ArrayList<CTTestSet>();
			/*find the local relationship from parameter to test set*/
			for(localRelation relation: p.getLocalRelation()){
				CTTestSet test = this.getSetOfTS().get(relation.getTestSetIndex());
				tests.add(test);
			}
			return tests;
		}
		
		return tests;
	}
	
	/*get tests related to parameter*/
	public List<CTTestSet> getParaSetsIn(CTParameter p){
		List<CTTestSet> tests = null;
		
		// Null is returned both for a null parameter and for one with no local relations.
		if(p != null && p.getLocalRelation() != null){
			tests = new ArrayList<CTTestSet>();
			/*find the local relationship from parameter to test set*/
			for(localRelation relation: p.getLocalRelation()){
				CTTestSet test = this.getSetOfTS().get(relation.getTestSetIndex());
				tests.add(test);
			}
			return tests;
		}
		
		return tests;
	}
	
	/*Judge if the combination is shared combination*/
	public boolean isSharedCombo(int[] paraIndexes){
		if(paraIndexes.length == i_tway){
			// Sort a copy so the caller's array is left unchanged.
			int[] tmpIndexes = paraIndexes.clone();
			/*use quick sort to sort a tuple*/
			QuickSort.quickSortByOrder(tmpIndexes, gParaSet.getGlobalParasList(), 0, tmpIndexes.length - 1);
			
			/*find the sequence number of every combo*/
			int key = CTCombFinder.findSharedComboKey(tmpIndexes, gParaSet.getParaTotalNum());
			/*if the combo exists in the hash table, it is shared combo*/
			if(pIndextoCIndexMap.containsKey(key)){
				return true;
			}
		}
		
		return false;
		}
	
	public void addTestSet(CTTestSet ts){
		list_testSets.add(ts);
	}
	
	public void addTestSet(List<CTTestSet> tests){
		list_testSets.addAll(tests);
	}
	
	public void computeSComboWeight(){
		if(list_sharedParaComboSet.size() == 0){
			return;
		}
		else{
			float totalSum = 0;
			for(CTParaCombo sCombo: list_sharedParaComboSet){
				totalSum += sCombo.getUncoveredTupleNum();
			}
			
			// If nothing is left uncovered, every weight becomes 0. Otherwise every combination
			// gets weight 1, and the sum is used only for this zero test.
			if(totalSum == 0){
				for(CTParaCombo sCombo: list_sharedParaComboSet){
					sCombo.setCombWeight(0);
				}
				return;
			}
			
			/*every combo gets the same weight*/
			for(CTParaCombo sCombo: list_sharedParaComboSet){
				float weight = sCombo.getUncoveredTupleNum();
				weight = 1;
				sCombo.setCombWeight(weight);
			}
		}
	}
	
	public void computeSComboWeight2(){
		if(list_sharedParaComboSet.size() == 0){
			return;
		}
		else{
			
			for(CTParaCombo sCombo: list_sharedParaComboSet){
				sCombo.setCombWeight(1);
			}
		}
	}
	
	/*find all test set relate to the combination*/
	public List<CTTestSet> findRelatedTestSet(CTParaCombo combo){
		List<CTTestSet> testSets = new ArrayList<CTTestSet>();
		
		/*count number of combination parameters that each test set has*/
		int[] sets = new int[list_testSets.size()];
		Arrays.fill(sets, 0);
		
		int[] params = combo.getListOfParaGlobalIndex();
		/*record the number of parameter appeared in the combination*/
		for(int pIndex: params){
			List<localRelation> relations = gParaSet.getParameter(pIndex).getLocalRelation();
			for(localRelation relation: relations){
				int setIndex = relation.getTestSetIndex();
				sets[setIndex]++;
			}
		}
		
		for(int i = 0; i<sets.length; i++){
			/*add it into the related set*/
			if(sets[i] == i_tway)
				testSets.add(list_testSets.get(i));
		}
		
		return testSets;
		
	}
	
	public void adjustDontCareValues(ConstraintManager cMgr){
		for(CTTestSet ts: list_testSets){
			for(CTTestCase tc: ts.getTestCases()){
				for(CTPVPair pair: tc.getAllPairs()){
					// Tries values 0, 1, ... in order and keeps the first one that makes the whole
					// test case valid under the constraints.
					if(pair.getVIndex() == MacroDef.DontCare){
						int vIndex = 0;
						int pDom = this.getGParaSet().getParaValueSetSize(pair.getPIndex());
						for(; vIndex < pDom; vIndex++){
							/*set one of value to it*/
							pair.setVIndex(vIndex);
							
							/*test the validity of current test case*/
							if(cMgr.checkValidity(this, ts, tc)){
								break;
							}
							else{
								pair.setVIndex(MacroDef.DontCare);
							}
							
						}
						/*if no value could be used*/
						if(vIndex == pDom){
							String str = this.getGParaSet().getParaName(pair.getPIndex());
							System.err.println("In test set: " + ts.getSetName());
							System.err.println("In test case: " + "\n" + tc.toString(this));
							System.err.println("No values can be applied to parameter " + str);
							pair.setVIndex(MacroDef.DontCare);
							// Stops the whole pass, so don't-care values in later pairs, test
							// cases and test sets are left as they are.
							return;
						}
					}
				}
			}
		}
	}
	
	/*filter duplicates in a parameter list*/
	public List<CTParameter> filterDuplicateParams(List<CTParameter> params){
		List<CTParameter> pureParams = new ArrayList<CTParameter>();
		
		// Every parameter's global index must be in [0, getParaTotalNum()), or this array
		// overflows.
		boolean[] paramFlag = new boolean[gParaSet.getParaTotalNum()];
		Arrays.fill(paramFlag, false);
		
		/*filter duplicate parameters into the new list*/
		for(CTParameter p: params){
			// Keeps the first parameter seen for each global index and drops later ones.
			if(paramFlag[p.getParaGlobalIndex()] != true){
				paramFlag[p.getParaGlobalIndex()] = true;
				pureParams.add(p);
			}
		}
		
		return pureParams;
	}
	
	public int getNonDuplicateParamNum(List<CTParameter> params){
		List<CTParameter> pureParams = filterDuplicateParams(params);
		
		return pureParams.size();
	}
	
	/*statistics parameter number information*/
	/*check the maximum and minimum parameter number in a model, ignore duplicate parameters, use global indexes*/
	public void checkMaxMinParamNum(){
		// Needs at least one test set; an empty list throws here.
		int minPNum = this.getNonDuplicateParamNum(list_testSets.get(0).getParaSet());
		int maxPNum = minPNum;
		
		for(int i = 1; i<list_testSets.size(); i++){
			List<CTParameter> paramSet = list_testSets.get(i).getParaSet();
			int paramNum = this.getNonDuplicateParamNum(paramSet);
			if(paramNum < minPNum)
				minPNum = paramNum;
			if(paramNum > maxPNum)
				maxPNum = paramNum;
		}
		
		System.out.println("maximum params number: " + maxPNum);
		System.out.println("minimum params number: " + minPNum);
	}
	
	public void checkUniqueMultiValParamNum(){
		int pNum = 0;
		
		List<CTParameter> pureParams = this.filterDuplicateParams(gParaSet.getGlobalParasList());
		
		for(CTParameter p: pureParams){
			if(p.getValueSetSize() > 1 && p.getIsUnique()){
				pNum++;
			}
		}
		System.out.println("Number of unique and multiple value parameters: " + pNum + "/" + pureParams.size());
	}
	
	public void checkSharedMultiValParamNum(){
		int pNum = 0;
		
		List<CTParameter> pureParams = this.filterDuplicateParams(gParaSet.getGlobalParasList());
		
		for(CTParameter p: pureParams){
			if(p.getValueSetSize() > 1 && (p.getIsUnique() != true)){
				pNum++;
			}
		}
		System.out.println("Number of shared and multiple value parameters: " + pNum + "/" + pureParams.size());
	}
	
	public void checkAverParamNum(){
		double averPNum = 0;
		for(int i = 0; i<list_testSets.size(); i++){
			List<CTParameter> paramSet = list_testSets.get(i).getParaSet();
			int paramNum = this.getNonDuplicateParamNum(paramSet);
			averPNum += paramNum;
		}
		
		// With no test sets this is 0.0 / 0, which gives NaN rather than an exception.
		averPNum /=list_testSets.size();
		
		System.out.println("average params number: " + averPNum);
	}
	
	/*print the number of valid VCs to be covered*/
	public void checkValidVCsToBeCovered(StatisticAnalyzer sar){
		System.out.println("Total number of valid VCs " + sar.getTotalTuplesNum());
	}
	
	/*precheck the number of VCs to be covered*/
	public void preCheckVCsNum(ConstraintManager cMgr){
		// Long counters, since value-combination counts grow as a product of domain sizes and can
		// exceed int.
		long vcNum = 0;
		long validVCNum = 0;
		
		/*check every test set to find all t-way combinations*/
		for(CTTestSet ts: list_testSets){
			List<CTParameter> params = ts.getParaSet();
			List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(params, this.getStrength());
			for(CTParaCombo pCombo: pCombos){
				/*find all value combinations*/
				int[] paraIndexes = pCombo.getListOfParaGlobalIndex();
				List<CTTuple> tuples = CTCombFinder.findValCombos(gParaSet, paraIndexes);
				/*add results to sum*/;
				vcNum += tuples.size();
				
				/*check the validity of the value combinations*/
				cMgr.filterInvalidTuple(tuples, ts, this);
				// Taken after the constraint filter, so the difference from vcNum is the number of
				// invalid tuples.
				validVCNum += tuples.size();
			}
		}
		
		System.out.println("Total number of VCs: " + vcNum);
		System.out.println("Total number of valid VCs: " + validVCNum);
	}
	
	public void checkInputModelNum(){
		System.out.println("Input Models: " + this.list_testSets.size());
	}
	
	public void checkMaxMinMFTNum(ConstraintManager cMgr){
		// Needs at least one test set; an empty list throws here.
		CTTestSet ts = list_testSets.get(0);
		int minMFTNum = cMgr.findSetRelatedMFTNum(ts);
		int maxMFTNum = minMFTNum;
		/*the first model is counted as well*/
		int cModelNum = minMFTNum > 0 ? 1 : 0;
		
		for(int i = 1; i<list_testSets.size(); i++){
			int mftNum = cMgr.findSetRelatedMFTNum(list_testSets.get(i));
			if(mftNum > 0){
				cModelNum++;
			}
			if(mftNum < minMFTNum)
				minMFTNum = mftNum;
			if(mftNum > maxMFTNum)
				maxMFTNum = mftNum;
		}
		
		System.out.println("Number of constrained models: " + cModelNum);
		System.out.println("Number of max MFTs: " + maxMFTNum);
		System.out.println("Number of min MFTs: " + minMFTNum);
	}
}
