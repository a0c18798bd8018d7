/*
 * Builds one forbidden-tuple checker per test set and answers validity questions against it. The
 * constructor gathers each set's local forbidden tuples plus those global ones whose parameters
 * all lie in the set, converts them with TupleConvertor, and records in testSet2CheckerMap which
 * checker belongs to which set index. The check and filter methods convert a CTTuple the same way
 * and ask that set's checker; a set with no checker accepts every tuple.
 */
package edu.brasarex.ti.ct.datamanagement;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.TupleConvertor;
import edu.torvilio.cse.ftchecker.MFTChecker;
import edu.torvilio.cse.ftchecker.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConstraintManager {
	/**
	 * Indexed by CTTestSet.getIndex(); each entry is a position in localCheckers, or -1 when the
	 * set has no checker.
	 */
	int[] testSet2CheckerMap;
	List<MFTChecker> localCheckers;
	
	public ConstraintManager(DataManager dMgr, List<CTTuple> fTuples) {
		//one checker per test set
		List<CTTestSet> testSets = dMgr.list_testSets;
		this.testSet2CheckerMap = new int[testSets.size()];
		Arrays.fill(testSet2CheckerMap,-1); //-1 means no checker
		localCheckers = new ArrayList<MFTChecker>();
		ArrayList<Tuple> tuplesForInit = new ArrayList<Tuple>();
		
		//initialize forbidden tuples
		for(CTTuple fTuple : fTuples) { 
			Tuple tupleForInit =  TupleConvertor.convertTuple(dMgr, fTuple);
			tuplesForInit.add(tupleForInit);
		} 
		
		int[] pDomains = TupleConvertor.convertParamDomain(dMgr);
		
		for(CTTestSet ts : testSets) {
			/*initialization of checker*/
			List<CTTuple> localFTuples = ts.getLocalTuples();
			List<CTTuple> tsRelatedGTuples = findSetRelatedTuples(ts, fTuples);
			// Appends the related global tuples to the list returned by getLocalTuples, so the
			// checker sees both kinds.
			localFTuples.addAll(tsRelatedGTuples);
			// tuplesForInit is reused for every set, so it is emptied before this set's tuples are
			// converted into it.
			tuplesForInit.clear();
			if(localFTuples.size() != 0) {
				for(CTTuple fTuple : localFTuples) { 
					Tuple tupleForInit =  TupleConvertor.convertTuple(dMgr, fTuple);
					tuplesForInit.add(tupleForInit);
				} 
			}

			//local constraint = original forbidden tuples + local constraints
			pDomains = TupleConvertor.convertParamDomain(dMgr);
			
			MFTChecker localChecker = new MFTChecker(pDomains, tuplesForInit);
			int setIndex = ts.getIndex();
			// Each set index must be below testSets.size(), since the map was sized by that list.
			this.testSet2CheckerMap[setIndex] = localCheckers.size();
			localCheckers.add(localChecker);
		}
	}
	
	public int findSetRelatedMFTNum(CTTestSet ts) {
		MFTChecker checker = findLocalChecker(ts);
		
		return checker.getAllMFTs().size();
	}
	
	public List<CTTuple> findSetRelatedTuples(CTTestSet ts, List<CTTuple> fTuples) {
		List<CTTuple> relatedTuples = new ArrayList<CTTuple>();
		
		for(CTTuple fTuple :  fTuples) {
			int[] params = fTuple.getAllParas();
			int i = 0;
			// A tuple is related only when every one of its parameters is in the set; a tuple with
			// no parameters counts as related.
			while(i < params.length && ts.containPara(params[i])) {
				i++;
			}
			
			if(i == params.length) 
				relatedTuples.add(fTuple);
		}
		
		return relatedTuples;
	}
	
	
	public ConstraintManager() {
		this.testSet2CheckerMap = null;
		this.localCheckers = null;
	}
	
	
	public MFTChecker findLocalChecker(CTTestSet ts) {
		// Indices outside the map give null, the same as a -1 entry.
		if(ts.getIndex() < 0 || ts.getIndex() >= testSet2CheckerMap.length)
			return null;
		
		int checkerIndex = this.testSet2CheckerMap[ts.getIndex()];
		if( -1 != checkerIndex)
			return this.localCheckers.get(checkerIndex);
		
		return null;
	}
	
	
	//return whether the constraint can be fixed when we merge current testsets
	public boolean checkIsSolvable(List<CTTestSet> testSets) {
		// Stops at the first set whose checker is not solvable; an empty list yields true.
		for(CTTestSet ts : testSets) {
			MFTChecker checker = findLocalChecker(ts);
			if(!checker.isSolvable())
				return false;
		}
		
		return true;
	}
	
	public boolean checkValidity(DataManager dMgr, CTTestSet ts, CTTuple tupleForCheck) {
		boolean validity = true;
		
		Tuple mfTuple = TupleConvertor.convertTuple(dMgr, tupleForCheck);
		MFTChecker localChecker = findLocalChecker(ts);
		
		//test sets without a checker accept every tuple
		if(localChecker != null) {
			validity = localChecker.isValid(mfTuple);
		}
		
		return validity;
	}
	
	//a shared tuple is valid if it is valid in some testset containing the combo
	public boolean checkSharedTupleValidity(DataManager dMgr, CTTuple tupleForCheck, CTParaCombo pCombo) {
		// Returns true at the first set that contains the combo in its IDM and accepts the tuple,
		// and false if none does.
		for(CTTestSet ts : dMgr.getSetOfTS()) {
			if(ts.containComboInIDM(pCombo)) {
				if(checkValidity(dMgr, ts, tupleForCheck))
					return true;
			}	
		}
		
		return false;
	}
	
	public boolean checkTestsValidity(DataManager dMgr, CTTestSet ts, List<CTTestCase> tuplesForCheck) {
		boolean validity = true;
		
		for(CTTuple tupleForCheck : tuplesForCheck) 
			validity &= checkValidity(dMgr, ts, tupleForCheck);
		
		return validity;
	}
	
	
	public boolean checkSetsValidity(DataManager dMgr, List<CTTestSet> testSets) {
		boolean validity = true;
		for(CTTestSet ts : testSets) {
			List<CTTestCase> tuplesForCheck = ts.getTestCases();
			validity &= checkTestsValidity(dMgr, ts, tuplesForCheck);
		}
		
		return validity;
	}
	
	public void filterSharedInvalidTuples(List<CTTuple> tuples, CTParaCombo pCombo, DataManager dMgr) {
		for(int i = 0; i < tuples.size(); i++) {
			CTTuple tupleForCheck = tuples.get(i);
			if(!checkSharedTupleValidity(dMgr, tupleForCheck, pCombo)){
				// After a removal the next element shifts into position i, so i is stepped back to
				// test it.
				tuples.remove(i);
				i--;
			} 
		}
		
	}

	public void filterInvalidTuple(List<CTTuple> tuples, CTTestSet ts, DataManager dMgr) {
		MFTChecker localChecker = findLocalChecker(ts);
		// Without a checker for the set, the list is left untouched.
		if(localChecker != null){
			for(int i = 0; i < tuples.size(); i++) {
				Tuple tp =  TupleConvertor.convertTuple(dMgr, tuples.get(i));
				if(!localChecker.isValid(tp)) {
					tuples.remove(i);
					i--;
				}
			}	
		}else {
			return;
		}
	}

}
