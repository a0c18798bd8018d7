package edu.brasarex.ti.ct.reduction;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.Iterator;
import java.util.List;

/**
 * This Post optimizer removes (partial) redundant test cases from Input Test suite based on greedy algorithm, visiting Test Sets in reverse order.
 * It iteratively removes some Test Cases whose got-covered Tuples are also covered by some other test cases.
 * 
 * Before calling this optimizer, the strength of the combinations of parameters should be set.
 *
 */
public class RandomPostOptimizer {

	TupleManager tManager;
	
	public RandomPostOptimizer(DataManager dManager) {
		this.tManager = new TupleManager(dManager);
	}
	
	public TupleManager getTupleManager() {
		return this.tManager;
	}
	
	/**
	 * Tallies every test case of every qualifying test set into the shared counts;
	 * postOptimization relies on these counts being complete before it removes anything.
	 */
	public void initialCoverage(List<CTTestSet> testSets, TupleManager tManager) {
		for(CTTestSet ts : testSets) {
			//only consider Test Set, which has no less "strength" number of parameters
			if(ts.getParaSet().size() < tManager.getStrength())
				continue;
			addTestSetCoverage(ts, tManager);
		}
	}
	
	public void addTestSetCoverage(CTTestSet ts, TupleManager tManager) {
		int[] noneDuplicateParams = new int[ts.getCurParaSet().size()];
			
		for (int i=0; i<ts.getCurParaSet().size(); i++) {
			noneDuplicateParams[i] = ts.getCurParaSet().get(i);
		}
			
		List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(noneDuplicateParams, tManager.getStrength());
		// Local orders must be set on the combinations before getReferedPositionValue reads the
		// test's values through them.
		ts.setLocalOrder(pCombos); //have maintain the local orders, for recording coverage info efficiently.

		List<CTTestCase> tests = ts.getTestCases();
		for (CTTestCase test : tests) {
			addTestCoverage(test, pCombos, tManager);
		}
	}
	/**
	 * 
	 * @param test
	 * @param pCombos
	 * @param tManager
	 * @return true if it is added by success, otherwise, it is infeasible.
	 */
	public boolean addTestCoverage(CTTestCase test,List<CTParaCombo> pCombos, TupleManager tManager) {
		for(CTParaCombo pCombo:pCombos) { 
			int[] localOrders = pCombo.getParaLocalOrders(); 
			int[] vIndexes = test.getReferedPositionValue(localOrders);
			if(vIndexes == null) { 
				break;
			}
			if( !tManager.addTupleCoverage(pCombo, vIndexes) )  //has been infeasible
				return false;
		}
		return true;
	}
	
	/**
	 * To decrease test case coverage 
	 * @param test
	 * @param pCombos
	 * @param tManager
	 */
	public void decreaseTestCoverage(CTTestCase test,List<CTParaCombo> pCombos, TupleManager tManager) {
		for(CTParaCombo pCombo:pCombos) { 
			int[] localOrders = pCombo.getParaLocalOrders(); 
			int[] vIndexes = test.getReferedPositionValue(localOrders);
			tManager.decreaseTupleCoverage(pCombo, vIndexes);
		}
	}
	
	/**
	 * A tuple in the test case is covered once
	 * @param test
	 * @param pCombos
	 * @param tManager
	 * @return true if some tuple of the test case is covered exactly once
	 */
	public boolean hasUniqueCover(CTTestCase test,List<CTParaCombo> pCombos, TupleManager tManager) {
		for (CTParaCombo pCombo:pCombos) { 
			int[] localOrders = pCombo.getParaLocalOrders(); 
			int[] vIndexes = test.getReferedPositionValue(localOrders);
			int comboCoverTimes = tManager.checkCoverageTimes(pCombo, vIndexes);
			if( comboCoverTimes == 1) {
				return true;
			}
		}
		return false;
	}
	/**
	 * This is the real post optimization based on Greedy Algorithm.
	 * 
	 * @param dManager
	 */
	public void postOptimization(DataManager dManager) {
		List<CTTestSet> testSets = dManager.getSetOfTS();
		// Counts must hold every test's contribution first; a tuple covered by two tests has count
		// 2, and only after one is removed does it drop to 1 and protect the other.
		initialCoverage(testSets, tManager);
	
		//Iteratively optimize Test Sets in reverse order of the original sequence.
		for(int k = testSets.size()-1; k >=0; k--) { 
			CTTestSet ts = testSets.get(k);
			// if it has enough parameters to calculate its local Combinations
			if(ts.getCurParaSet().size() < dManager.getStrength()) { 
				continue;
			}
			int[] noneDuplicateParams = new int[ts.getCurParaSet().size()];
			
			for (int i=0; i<ts.getCurParaSet().size(); i++) {
				noneDuplicateParams[i] = ts.getCurParaSet().get(i);
			}
			
			List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(noneDuplicateParams, dManager.getStrength());
			ts.setLocalOrder(pCombos);
			
			List<CTTestCase> tests = ts.getTestCases();
			
			CTTestCase reservedTest = tests.get(0);
			//to see which one has no unique coverage
			for(int i=0; i<tests.size(); i++) {
				CTTestCase test = tests.get(i);
				// A test is kept only if it alone covers at least one tuple (count exactly 1); a
				// lookup failure returns -1 and never counts as unique.
				if(!hasUniqueCover(test, pCombos, tManager)) {
					// Decrementing before moving on lets later tests in this and earlier sets see
					// the reduced counts.
					decreaseTestCoverage(test, pCombos, tManager);
					// Step back after removal so the element shifted into index i is still
					// examined.
					tests.remove(i);i--;
				}
			}
		} //end of optimizing all test sets.
		
		// Reports false if any slot is 0, including tuples that were never covered before pruning.
		System.out.println("After optimize, 100% coverage has achieved: " + tManager.checkCoveredAllTuples());
	}
	
		
	
}
