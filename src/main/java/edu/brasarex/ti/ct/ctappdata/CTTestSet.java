/*
 * Holds one test set of a combinatorial test generator. It keeps the set's parameters, the subset
 * already present in its tests (list_curParaSet, stored as global indexes), the tests themselves
 * and a weighted capacity score. sortPara must run before buildLocalRelation and addAllCurParam,
 * since both read a_sortedParaSet. initSet seeds tests from tuples of at most t parameters. For a
 * new parameter the genNew*Combo methods build the t-way combinations that include it,
 * extendCurParaSet passes them to CTIPOGCore for horizontal then vertical extension, and
 * computeCapacity scores how many missing tuples of shared combinations the existing tests could
 * take.
 */
package edu.brasarex.ti.ct.ctappdata;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctalgorithm.CTCoverageChecker;
import edu.brasarex.ti.ct.ctalgorithm.CTIPOGCore;
import edu.brasarex.ti.ct.ctalgorithm.QuickSort;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CTTestSet {

	/**
	 * Every parameter assigned to this set, in insertion order; removeReferedElements deletes by
	 * position in this list.
	 */
	List<CTParameter> list_ParaSet;
	/**
	 * Global indexes of the parameters already in the tests; null until initCurParaSet or initSet
	 * runs, and while it is null containPara falls back to list_ParaSet.
	 */
	List<Integer> list_curParaSet;
	String str_setName;
	
	/**
	 * Strength t: each combination built for a new parameter pairs it with t-1 current parameters.
	 */
	int i_tway;
	List<CTTestCase> list_testCases;
	/**
	 * Tuples added through addLocalFTuples; this class only stores and returns them.
	 */
	List<CTTuple> localFTuples;
	
	/**
	 * Global indexes of list_ParaSet after sorting by the global parameter list; null until
	 * sortPara succeeds, and deleteAllElements resets it to null.
	 */
	int[]  a_sortedParaSet;
	
	/**
	 * Stamped on tests by addTestCase and initSet; the constructor and deleteAllElements set it to
	 * -1.
	 */
	int i_setIndex;
	
	//local capacity
	float f_capacity;
	
	/**
	 * list_curParaSet and list_testCases stay null until initSet or the init methods run, so most
	 * queries need one of those first.
	 */
	public CTTestSet(String str_name, int t) {
		super();
		this.str_setName = str_name;
		this.i_tway = t;
		
		this.list_ParaSet =  new ArrayList<CTParameter>();
		this.localFTuples = new ArrayList<CTTuple>();
		a_sortedParaSet = null;
		this.i_setIndex = -1;
		this.f_capacity = -1;
	}
	
	public void initCurParaSet(){
		this.list_curParaSet = new ArrayList<Integer>();
	}
	
	public void initTestCaseSet(){
		this.list_testCases = new ArrayList<CTTestCase>();
	}
	
	/**
	 * Parameters and tests are copied through paraClone and copy, and the index list by value; the
	 * sorted array is cloned, so sortPara must have run.
	 */
	public CTTestSet setClone(){
		
		CTTestSet ts = new CTTestSet(this.str_setName, this.i_tway);
		// Set before the test cases are added, since addTestCase stamps them with it.
		ts.setIndex(this.i_setIndex);
		
		for(int i = 0; i < this.list_ParaSet.size(); i++)
			ts.addParameter(this.list_ParaSet.get(i).paraClone());
		
		ts.initCurParaSet();
		for(int i = 0; i < this.list_curParaSet.size(); i++)
			ts.addCurPara(this.list_curParaSet.get(i));
		
		ts.initTestCaseSet();
		for(int i = 0; i < this.list_testCases.size(); i++)
			ts.addTestCase(this.list_testCases.get(i).copy());
		
		ts.a_sortedParaSet = this.a_sortedParaSet.clone();
		ts.setCapacity(this.f_capacity);
		
		return ts;
	}
	
	public int getParamsNum(){
		return this.list_ParaSet.size();
	}
	
	public String getSetName() {
		return str_setName;
	}
	
	public void setStrength(int t) {
		this.i_tway = t;
	}
	
	/**
	 * Clears the lists in place rather than replacing them, so lists handed out by getParaSet,
	 * getCurParaSet or getTestCases are emptied too.
	 */
	public void deleteAllElements(){
		this.list_ParaSet.clear();
		if(this.list_curParaSet != null)
			this.list_curParaSet.clear();
		if(this.list_testCases != null)
			this.list_testCases.clear();
		this.a_sortedParaSet = null;
		
		this.i_setIndex = -1;
		this.f_capacity = -1;
	}
	
	/**
	 * Removes the parameter at position pos of list_ParaSet, and the matching entry of each test
	 * through removePair(pos); a negative or out-of-range pos changes nothing, and list_curParaSet
	 * and a_sortedParaSet are not touched.
	 */
	public void removeReferedElements(int pos){
		if(pos < 0){
			return;
		}
		
		if(list_ParaSet != null && list_ParaSet.size() > pos){
			
			list_ParaSet.remove(pos);
			
			if(list_testCases != null)
				for(CTTestCase tc : list_testCases)
					tc.removePair(pos);
		}
		else 
			return;
	}
	
	public List<CTTuple> getLocalTuples(){
		return this.localFTuples;
	}
	
	public void addLocalFTuples(CTTuple tuple){
		this.localFTuples.add(tuple);
	}
	
	/**
	 * Counts how many of the combo's parameters are current; gives 0 when no parameter is current
	 * yet. Example: combo {1,4,7} with current {1,7} gives 2.
	 */
	public int checkComboParamNum(CTParaCombo pCombo){
		int paraNum = 0;
		int[] pIndexes = pCombo.getListOfParaGlobalIndex();
		if(this.list_curParaSet.size() == 0){
			return paraNum;
		}
		else{
			for(int i = 0; i < pIndexes.length; i++)
				if(this.containPara(pIndexes[i]))
					paraNum++;
			
		}
		return paraNum;
	}
	
	public void setCapacity(float cap){
		this.f_capacity = cap;
	}
	
	public float getCapacity(){
		return this.f_capacity;
	}
	
	public void setIndex(int index){
		this.i_setIndex = index;
	}
	
	public int getIndex(){
		return this.i_setIndex;
	}
	
	/*
	 * search the given param index within the current parameters of this test set
	 */
	public int searchLocalOrderInTSParas(int pIndex){
		// Returns a position in list_curParaSet, not in list_ParaSet, or -1 when the index is
		// absent.
		for(int i = 0; i < this.list_curParaSet.size(); i++){
			// Integer == int unboxes, so this compares values, not references.
			if(this.list_curParaSet.get(i) == pIndex)
				return i;
		}
		return -1;
	}
	
	/**
	 * Same linear search and result as searchLocalOrderInTSParas.
	 */
	public int searchLocalOrderInCurParas(int pIndex){
		for(int i = 0; i < this.list_curParaSet.size(); i++){
			if(this.list_curParaSet.get(i) == pIndex)
				return i;
		}
		return -1;
	}
	
	/* 
	 * QuickSort the parameters of this set by the order of the global parameter list
	 * 		==> used for building local search relative
	 */
	public boolean sortPara(CTGlobalParaSet ps){
		
		// An empty global list returns false and leaves a_sortedParaSet as it was, so
		// buildLocalRelation and addAllCurParam still see null or the previous order.
		if(ps.getGlobalParasList().size() != 0){
			a_sortedParaSet = new int[this.list_ParaSet.size()];
			
			for(int i = 0; i < this.list_ParaSet.size(); i++){
				// The array has one slot per assigned parameter, filled with its global index
				// before sorting.
				a_sortedParaSet[i] = this.list_ParaSet.get(i).getParaGlobalIndex();
			}
			
			QuickSort.quickSortByOrder(a_sortedParaSet, ps.getGlobalParasList(), 0, a_sortedParaSet.length-1);
		}
		else{
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Tells each global parameter its local position here: entry i of the sorted array records
	 * (i_setIndex, i). It needs sortPara first and setIndex beforehand, since the index is copied
	 * into each parameter. Example: sorted [2,5,8] in set 1 records (1,0) on 2, (1,1) on 5 and
	 * (1,2) on 8.
	 */
	public void buildLocalRelation(CTGlobalParaSet ps){
	
		for(int i = 0; i < a_sortedParaSet.length; i++){
			// The global index is used directly as a position in getGlobalParasList.
			ps.getGlobalParasList().get(a_sortedParaSet[i]).addParaLocalRelation(this.i_setIndex, i);
		}
	}
	
	/**
	 * replaces the current parameters with the given ones;
	 * does nothing until sortPara has been called
	 * @param sortedNonDuplicateParams
	 */
	public void addAllCurParam(int[] sortedNonDuplicateParams){
		
		if(this.a_sortedParaSet != null){
			if(this.list_curParaSet == null)
				this.initCurParaSet();
			else
				this.list_curParaSet.clear();
			
			// The given order is kept, and unlike addCurPara nothing here filters duplicates.
			for(int paramIndex : sortedNonDuplicateParams){
				this.list_curParaSet.add(paramIndex);
			}
		}
		
	}
	
	public List<CTParameter> getParaSet(){
		return this.list_ParaSet;
	}
	
	public void addParameter(CTParameter para){
		this.list_ParaSet.add(para);
	}
	
	public void addParams(List<CTParameter> params){
		this.list_ParaSet.addAll(params);
	}
	
	/**
	 * Keeps list_curParaSet free of duplicates; the list must already exist.
	 */
	public void addCurPara(int index){
		if(!this.containPara(index))
			this.list_curParaSet.add(index);
	}
	
	/**
	 * The test takes the set index current at this moment; a later setIndex does not restamp it.
	 */
	public void addTestCase(CTTestCase tc){
		this.list_testCases.add(tc);
		tc.setTSIndex(this.i_setIndex);
	}
	
	public List<Integer> getCurParaSet(){
		return this.list_curParaSet;
	}
	
	/**
	 * Returns a fresh array, so callers can change it without touching the set.
	 */
	public int[] getCurParams(){
		
		int[] curParams = new int[this.list_curParaSet.size()];
		
		for(int i = 0; i < curParams.length; i++){
			curParams[i] = this.list_curParaSet.get(i);
		}
		return curParams;
	}

	
	/**
	 * Runs only while fewer parameters are current than assigned; otherwise it returns false
	 * without calling CTIPOGCore. Horizontal extension always runs before vertical, and the result
	 * is the vertical step's.
	 */
	public boolean extendCurParaSet(DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, int pIndex){
		boolean result = false;
		
		if(this.list_curParaSet.size() <= this.list_ParaSet.size()-1){
			CTIPOGCore.horizontalExtension(this, dMgr, cMgr, combos, pIndex);
			result = CTIPOGCore.verticalExtensionWithPriority(this, dMgr, cMgr, combos, pIndex);
		}
		
		return result;
	}
	
	/*
	 * weighted sum of the tuples this set can cover for the given shared combos;
	 * tuples invalid for this set are disabled while counting and restored afterwards
	 */
	public void computeCapacity( List<CTParaCombo> sharedCombos, DataManager dMgr, ConstraintManager cMgr){
		
		// Weights and counts are stored per combo index and summed only after every combo has been
		// restored.
		float comboWeight[] = new float[sharedCombos.size()];
		int comboCoverNum[] = new int[sharedCombos.size()];
		
		for(int i = 0; i < sharedCombos.size(); i++){
			CTParaCombo combo = sharedCombos.get(i);
			
			comboWeight[i] = combo.getCombWeight();
			
			List<CTTuple> missingTuples = combo.getAllMissingTuples();
			List<CTTuple> tuplesToRestore = new ArrayList<CTTuple>();
			for(CTTuple tuple : missingTuples){
				// Tuples that break a constraint for this set are switched off so
				// checkComboMatches does not count them.
				if(!cMgr.checkValidity(dMgr, this, tuple)){
					tuplesToRestore.add(tuple);
					combo.disableVComboCover(tuple, dMgr.getGParaSet());
				}
			}
			
			comboCoverNum[i] = CTCoverageChecker.checkComboMatches(this, combo, dMgr);
			
			// Re-enables exactly the tuples disabled above, leaving each combo's cover state as it
			// was before the call.
			for(CTTuple tuple : tuplesToRestore){
				combo.activeVComboCover(tuple, dMgr.getGParaSet());
			}	
		}
		
		// Example: weights 2 and 0.5 with 3 and 4 matches give 2*3 + 0.5*4 = 8.
		f_capacity = 0;
		for(int i = 0; i < comboCoverNum.length; i++){
			f_capacity += comboWeight[i] * comboCoverNum[i];
		}
	}
	
	public List<CTTestCase> getTestCases(){
		return this.list_testCases;
	}
	
	/**
	 * null until sortPara has been called
	 */
	public int[] getSortedParaSet(){
		return this.a_sortedParaSet;
	}
	
	/**
	 * Maps each parameter of list_ParaSet, in its order, to its position in list_curParaSet. Both
	 * branches allocate list_ParaSet.size() entries, because the else branch runs only when the
	 * sizes are equal. Parameters not yet current keep the default 0. Example: parameters [4,2,9]
	 * with current [2,4] give [1,0,0].
	 */
	public int[] getParaOrders(){
		
		int[] pOrders = null;
		if(this.list_curParaSet.size() != this.list_ParaSet.size()){
			pOrders = new int[this.list_ParaSet.size()];
		}
		else{
			pOrders = new int[this.list_curParaSet.size()];
		}
			
		for(int i = 0; i < this.list_ParaSet.size(); i++){
			int pIndex = this.list_ParaSet.get(i).getParaGlobalIndex();
			for(int j = 0; j < this.list_curParaSet.size(); j++){
				if(pIndex == this.list_curParaSet.get(j)){
					pOrders[i] = j;
					break;
				}
			}
		}
		
		return pOrders;
	}
	
	/**
	 * Seeds the set with one test per tuple, each stamped with the current set index. The current
	 * parameters are read from the pair indexes of the first tuple, so at least one tuple is
	 * required.
	 */
	public boolean initSet( List<CTTuple> tuples ){
		
		this.list_curParaSet = new ArrayList<Integer>();
		this.list_testCases = new ArrayList<CTTestCase>();
		
		for(int i = 0; i < tuples.size(); i++){
			// The check runs after both lists are replaced, so a false result leaves the set with
			// no tests and no current parameters.
			if(tuples.get(i).getTupleSize() > this.i_tway){
				//tuple larger than the strength: init fails
				return false;
			}	
		}
		
		for(int i = 0; i < tuples.size(); i++){
			
			CTTestCase tc = new CTTestCase(tuples.get(i));
			tc.setTSIndex(this.i_setIndex);
			this.list_testCases.add(tc);
		}
		
		for(int i = 0; i < tuples.get(0).getTupleSize(); i++)
			this.list_curParaSet.add(tuples.get(0).getPair(i).getPIndex());
		
		return true;
	}
	
	/**
	 * Checks list_curParaSet once it exists, and otherwise all assigned parameters; the
	 * genNew*Combo methods rely on the first case to reject a parameter that is already current.
	 */
	public boolean containPara(int paraIndex){
		
		boolean result = false;
		if(this.list_curParaSet != null){
			for(int i = 0; i < this.list_curParaSet.size(); i++)
				if(this.list_curParaSet.get(i) == paraIndex){
					result = true;
					return result;
				}
		}
		else{
			for(CTParameter p : list_ParaSet)
				if(p.getParaGlobalIndex() == paraIndex){
					result = true;
					return result;
				}
		}
		
		return result;
	}
	
	/**
	 * Always checks all assigned parameters, whatever list_curParaSet holds.
	 */
	public boolean containParaInIDM(int paraIndex) {

		boolean result = false;
		for (CTParameter p : list_ParaSet)
			if (p.getParaGlobalIndex() == paraIndex) {
				result = true;
				return result;
			}

		return result;
	}
	
	/**
	 * True only when every combo parameter is current; with no current parameter only an empty
	 * combo qualifies.
	 */
	public boolean containCombo(CTParaCombo combo){
		int num = this.checkComboParamNum(combo);
		if(num == combo.getListOfParaGlobalIndex().length)
			return true;
		else
			return false;
	}
	
	/**
	 * A set with no assigned parameters accepts any combo.
	 */
	public boolean containComboInIDM(CTParaCombo pCombo){
		
		int[] pIndexes = pCombo.getListOfParaGlobalIndex();
		if(this.list_ParaSet.size() != 0){
			for(int i = 0; i < pIndexes.length; i++)
				if(!this.containParaInIDM(pIndexes[i]))
					return false;
			
			return true;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Same test as the combo overload, applied to raw global indexes.
	 */
	public boolean containComboInIDM(int[] params){
		
		if(this.list_ParaSet.size() != 0){
			for(int i = 0; i < params.length; i++)
				if(this.containParaInIDM(params[i]))
					continue;
				else
					return false;
			
			return true;
		}
		else{
			return true;
		}
	}
	
	/**
	 * For each combo position i, writes the position of that parameter in list_curParaSet, or -1
	 * when it is not current.
	 */
	public boolean setLocalOrder(CTParaCombo combo){
		
		int[] paraIndexes = combo.getListOfParaGlobalIndex();

		for(int i = 0; i < paraIndexes.length; i++){
			int j = 0;
			for(j = 0; j < this.list_curParaSet.size(); j++){
				
				if(list_curParaSet.get(j) == paraIndexes[i]){
					combo.setParaLocalOrder(i, j);
					break;
				}
			}
			if(j == this.list_curParaSet.size())
				combo.setParaLocalOrder(i, -1);
		}
		return true;
	}
	
	/**
	 * Returns false whether or not combos is null; the per-combo results are ignored.
	 */
	public boolean setLocalOrder(List<CTParaCombo> combos){
		
		if(combos != null){
			for(Iterator<CTParaCombo> comboIter = combos.iterator(); comboIter.hasNext();){
				CTParaCombo combo = comboIter.next();
				this.setLocalOrder(combo);				
			}
			return false;
		}
		return false;
	}
	
	/**
	 * builds every combination of the current parameters with the new parameter;
	 * shared combos are taken from dMgr, the others get a bitmap of their valid tuples
	 */
	public List<CTParaCombo> genNewValidCombo(int paraIndex, DataManager dMgr, ConstraintManager cMgr){
		
		List<CTParaCombo> combos = null;
		
		// Returns null when paraIndex is already current.
		if(!this.containPara(paraIndex)){
			combos = new ArrayList<CTParaCombo>();
			int[] curParas = new int[this.list_curParaSet.size()];
			for(int i = 0; i < curParas.length; i++)
				curParas[i] = this.list_curParaSet.get(i);
			// Builds all (t-1)-subsets of the current parameters, and each is then joined with the
			// new one. Example: current {0,1,2}, t = 3 and new 5 give {0,1,5}, {0,2,5} and
			// {1,2,5}.
			List<CTParaCombo> tmpCombos = CTCombFinder.findTwayCombs(curParas, i_tway-1);
			for(int i = 0; i < tmpCombos.size(); i++){
				// A fresh combo with room for t parameters; only the indexes are taken from the
				// subset.
				CTParaCombo tmpCombo = new CTParaCombo(i_tway);
				int[] pIndexes = tmpCombos.get(i).getListOfParaGlobalIndex();
				for(int j = 0; j < pIndexes.length; j++)
					tmpCombo.addParaIndex(pIndexes[j]);
				
				combos.add(tmpCombo);
			}
			
			for(int i = 0; i < combos.size(); i++){
				CTParaCombo combo = combos.get(i);
				combo.addParaIndex(paraIndex);
				// Runs before isSharedCombo and getSharedCombo, which look the combo up by
				// getListOfParaGlobalIndex.
				combo.adjustParaOrder(dMgr.getGParaSet());
				
				if(dMgr.isSharedCombo(combo)){
					// A shared combo with uncovered tuples is swapped for the data manager's own
					// instance, so the list holds the same object getSharedCombo returns; a fully
					// covered one is dropped.
					if(dMgr.getSharedCombo(combo.getListOfParaGlobalIndex()).getUncoveredTupleNum() != 0){
						combo = dMgr.getSharedCombo(combo.getListOfParaGlobalIndex());
						combos.set(i, combo);
					}
					else{
						combos.remove(i);
						// Steps back so the element shifted into slot i is not skipped.
						i--;
					}
				}
				else{
					CTGlobalParaSet gs = dMgr.getGParaSet();
					int[] comboParams = combo.getListOfParaGlobalIndex();
					List<CTTuple> validTuples = CTCombFinder.findValCombos(gs, comboParams);
					// Tuples are filtered against constraints for this set first, and the bitmap
					// is then built from the survivors only.
					cMgr.filterInvalidTuple(validTuples, this, dMgr);

					combo.createBitmap(gs, validTuples);
				}
			}
		}
		
		return combos;
	}
	
	/**
	 * Builds combinations like genNewValidCombo but also drops non-shared ones, keeping only
	 * shared combos with uncovered tuples; returns null when paraIndex is already current.
	 */
	public List<CTParaCombo> genNewSharedCombo( DataManager dMgr, int paraIndex){
		
		List<CTParaCombo> combos = null;
		
		if(!this.containPara(paraIndex)){
			combos = new ArrayList<CTParaCombo>();
			int[] curParas = new int[this.list_curParaSet.size()];
			for(int i = 0; i < curParas.length; i++)
				curParas[i] = this.list_curParaSet.get(i);
			List<CTParaCombo> tmpCombos = CTCombFinder.findTwayCombs(curParas, i_tway-1);
			for(int i = 0; i < tmpCombos.size(); i++){
				CTParaCombo tmpCombo = new CTParaCombo(i_tway);
				int[] pIndexes = tmpCombos.get(i).getListOfParaGlobalIndex();
				for(int j = 0; j < pIndexes.length; j++)
					tmpCombo.addParaIndex(pIndexes[j]);
				
				combos.add(tmpCombo);
			}
			
			for(int i = 0; i < combos.size(); i++){
				CTParaCombo combo = combos.get(i);
				combo.addParaIndex(paraIndex);
				combo.adjustParaOrder(dMgr.getGParaSet());
				
				//only shared combos that still have uncovered tuples are kept
				if(dMgr.isSharedCombo(combo)){
					if(dMgr.getSharedCombo(combo.getListOfParaGlobalIndex()).getUncoveredTupleNum() != 0){
						combo = dMgr.getSharedCombo(combo.getListOfParaGlobalIndex());
						combos.set(i, combo);
					}
					else{
						combos.remove(i);
						i--;
					}
				}
				else{
					combos.remove(i);
					i--;
				}
			}
		}
		
		return combos;
	}
	
	/**
	 * Selects the same combos as genNewValidCombo, but non-shared combos get a bitmap over all
	 * value tuples without constraint filtering.
	 */
	public List<CTParaCombo> genNewCombo( DataManager dMgr, int paraIndex){
		
		List<CTParaCombo> combos = null;
		
		if(!this.containPara(paraIndex)){
			combos = new ArrayList<CTParaCombo>();
			
			int[] curParas = new int[this.list_curParaSet.size()];
			for(int i = 0; i < curParas.length; i++)
				curParas[i] = this.list_curParaSet.get(i);
			List<CTParaCombo> tmpCombos = CTCombFinder.findTwayCombs(curParas, i_tway-1);
			for(int i = 0; i < tmpCombos.size(); i++){
				CTParaCombo tmpCombo = new CTParaCombo(i_tway);
				int[] pIndexes = tmpCombos.get(i).getListOfParaGlobalIndex();

				for(int j = 0; j < pIndexes.length; j++){
					tmpCombo.addParaIndex(pIndexes[j]);
				}
					
				combos.add(tmpCombo);
			}
			
			for(int i = 0; i < combos.size(); i++){
				CTParaCombo combo = combos.get(i);
				
				combo.addParaIndex(paraIndex);
				
				combo.adjustParaOrder(dMgr.getGParaSet());
								
				if(dMgr.isSharedCombo(combo)){
					if(dMgr.getSharedCombo(combo.getListOfParaGlobalIndex()).getUncoveredTupleNum() != 0){
						combo = dMgr.getSharedCombo(combos.get(i).getListOfParaGlobalIndex());
						combos.set(i, combo);
					}
					else{
						combos.remove(i);
						i--;
					}
				}
				else{
					combo.createBitmap(dMgr.getGParaSet());
				}
			}
		}
		
		return combos;
	}
	
	/**
	 * Every combo is built fresh and marked not shared, with no lookup in the data manager, so
	 * fully covered shared combos are still returned.
	 */
	public List<CTParaCombo> genNewComboWithNoShare( DataManager dMgr, int paraIndex){
		
		List<CTParaCombo> combos = null;
		
		if(!this.containPara(paraIndex)){
			combos = new ArrayList<CTParaCombo>();
			
			int[] curParas = new int[this.list_curParaSet.size()];
			for(int i = 0; i < curParas.length; i++)
				curParas[i] = this.list_curParaSet.get(i);
			List<CTParaCombo> tmpCombos = CTCombFinder.findTwayCombs(curParas, i_tway-1);
			for(int i = 0; i < tmpCombos.size(); i++){
				CTParaCombo tmpCombo = new CTParaCombo(i_tway);
				int[] pIndexes = tmpCombos.get(i).getListOfParaGlobalIndex();

				for(int j = 0; j < pIndexes.length; j++){
					tmpCombo.addParaIndex(pIndexes[j]);
				}
				
				tmpCombo.setIsShared(false);
				
				tmpCombo.addParaIndex(paraIndex);
				tmpCombo.adjustParaOrder(dMgr.getGParaSet());
								
				tmpCombo.createBitmap(dMgr.getGParaSet());
				
				combos.add(tmpCombo);
			}
			
		}
		
		return combos;
	}
	
	/**
	 * Writes a header with the set name and test count, then each test's own text.
	 */
	public String toString(DataManager dMgr){
		String str = "\n----------- Test Set: "+str_setName+"\n";
		
		str += "Total Number: " +getTestCases().size() + " \n";
		for(CTTestCase tc : list_testCases)
			str += tc.toString(dMgr);
		
		return str;
	}

	public int getTestsNum() {
		return this.list_testCases.size();
	}
	
	
}
