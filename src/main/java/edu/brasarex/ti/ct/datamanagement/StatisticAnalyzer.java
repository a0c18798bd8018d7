package edu.brasarex.ti.ct.datamanagement;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;

import java.util.ArrayList;
import java.util.List;

/**
 * Results accumulate across calls. Only clearAll resets them, and of the analyze methods only
 * analyzeCoverageRate calls it, so invalidTests keeps growing across validity runs.
 */
public class StatisticAnalyzer {
	
	List<CTTuple> uniqueMissingTuples = new ArrayList<>();
	List<CTTuple> sharedMissingTuples = new ArrayList<>();
	List<String> sharedInvolvedSets = new ArrayList<>();
	List<String> uniqueInvolvedSets = new ArrayList<>();
	List<CTTestCase> invalidTests = new ArrayList<>();
	long totalTupleNum = 0;
	int uncoveredVCNum = 0;
	int uncoveredPCNum = 0;
	
	public long getTotalTupleNum()
	{
		return this.totalTupleNum;
	}
	
	public int getUncoveredVCNum()
	{
		return this.uncoveredVCNum;
	}
	
	public int getUncoveredPCNum()
	{
		return this.uncoveredPCNum;
	}
	
	public void clearAll()
	{
		uniqueMissingTuples.clear();
		sharedMissingTuples.clear();
		sharedInvolvedSets.clear();
		uniqueInvolvedSets.clear();
		invalidTests.clear();
		totalTupleNum = 0;
		uncoveredVCNum = 0;
		uncoveredPCNum = 0;
	}
	
	/*
	 * List of test set IDs that shared PCs are involved in 
	 */
	public List<String> getSharedInvolvedSets()
	{
		return sharedInvolvedSets;
	}
	
	/*
	 * List of test set IDs that regular uncovered PCs are involved in
	 */
	public List<String> getUniqueInvolvedSets()
	{
		return uniqueInvolvedSets;
	}
	
	public List<CTTuple> getUncoveredUniqueTuples()
	{
		return uniqueMissingTuples;
	}
	
	public List<CTTuple> getUncoveredSharedTuples()
	{
		return sharedMissingTuples;
	}
	
	/*
	 * Get total number of tuples in the system
	 */
	public long getTotalTuplesNum()
	{
		return totalTupleNum;
	}
	
	/**
	 * Rewrites each test case's parameter indexes from global to local position, so pair j lines
	 * up with getParaSet().get(j).
	 */
	private void setTestCasePIndex(CTTestSet ts)
	{
		List<CTTestCase> testCases = ts.getTestCases();
		List<CTParameter> params = ts.getParaSet();
		// Map each parameter's global index to its position in the test set
		for(CTTestCase tc : testCases)
		{
			for(int i = 0; i < params.size(); ++i)
			{
				tc.replacePIndex(params.get(i).getParaGlobalIndex(), i);
			}
		}
	}
	
	/*
	 * Adjust test case by converting value base index into value index.
	 */
	public void adjustValuesInTestCase(CTTestSet ts, DataManager dMgr)
	{
		// Must run first, because the loop below reads tc.getPair(j) by local position j.
		setTestCasePIndex(ts);
		
		int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
		ts.addAllCurParam(params);
		List<CTTestCase> testCases = ts.getTestCases();
		for(int i = 0; i < testCases.size(); ++i)
		{
			CTTestCase tc = testCases.get(i);
			CTTuple tuple = new CTTuple();
			for(int j = 0; j < params.length; ++j)
			{
				// One placeholder per non-duplicate parameter, so the tuple width is
				// params.length, not the full parameter set size.
				CTPVPair pair = new CTPVPair(-1, -1); // Fill with -1 (don't care)
				tuple.addPair(pair);
			}
			CTTestCase tmpCase = new CTTestCase(tuple);
			for(int j = 0; j < ts.getParaSet().size(); ++j)
			{
				int pIndex = ts.getParaSet().get(j).getParaGlobalIndex();
				int vIndex = tc.getPair(j).getVIndex();
				int paramPos = ts.searchLocalOrderInTSParas(pIndex);
				tmpCase.replacePair(pIndex, vIndex, paramPos);
			}
			// Replaces element i of the list returned by getTestCases rather than changing tc.
			testCases.set(i, tmpCase);
		}
	}
	
	/*
	 * Analyze the validity for an array of input test sets
	 * In case an array of test sets have already generated, 
	 * use this interface to analyze them
	 */
	public void analyzeTestSetsValidity(List<CTTestSet> testSets, DataManager dMgr, ConstraintManager cMgr)
	{
		// A null list analyzes nothing but still prints the report, which includes invalid tests
		// left from earlier calls.
		if(null != testSets)
			for(CTTestSet ts : testSets)
			{
				analyzeTestSetValidity(ts, dMgr, cMgr);
			}
		System.out.println("Number of invalid tests: " + invalidTests.size());
		String report = "Invalid tests: \n";
		for(CTTestCase tc : invalidTests)
		{
			report += tc.toString(dMgr);
		}
		System.out.println(report + "\n");
	}
	
	/*
	 * Analyze the validity of the given testSet.
	 * If a test does not satisfy the given constraints, 
	 * add it to a list of invalid tests. 
	 */
	public void analyzeTestSetValidity(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr)
	{
		List<CTTestCase> tests = ts.getTestCases();
		if(null != tests)
			for(CTTestCase test : tests)
			{
				if(false == cMgr.checkValidity(dMgr, ts, test))
				{
					// Tags the test with its set index before storing it, so the mixed invalid
					// list can be traced back to its set.
					test.setTSIndex(ts.getIndex());
					this.invalidTests.add(test);
				}
			}
	}
	
	/*
	 * Used to obtain the ratio of shared VC over (shared VC and unique VC)
	 * The number of shared VC is divided by the total number of (active) VC.
	 * Return -1 if there is no active VC in the system.
	 */
	public double analyzeSharedVCRatio(List<CTTestSet> list_ts, DataManager dMgr, ConstraintManager cMgr)
	{
		double ratio = 0;
		long uvcNum = 0; // non-shared VCs
		long svcNum = 0; // shared VCs
		int small_models = 0;
		int t = dMgr.getStrength();
		
		List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();
		for(CTParaCombo combo : sharedCombos)
		{
			// Shared combos are reset first, so counts do not include coverage left from an
			// earlier analysis.
			combo.resetCoverage(dMgr.getGParaSet());
		}
		for(CTTestSet ts : list_ts)
		{
			ts.sortPara(dMgr.getGParaSet());
			int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
			// If number of params is less than t,
			// count it as a small model and skip it.
			if(params.length < t)
			{
				++small_models;
				continue;
			}
			// Copy from List<Integer> to int[]
			params = new int[ts.getCurParaSet().size()];
			// Setup local order for current test set
			for(int i = 0; i < ts.getCurParaSet().size(); ++i)
			{
				params[i] = ts.getCurParaSet().get(i);
			}
			// Generate Find PCs and VCs for current test set
			List<CTParaCombo> combos = CTCombFinder.findTwayCombs(params, t);
			for(int i = 0; i < combos.size(); ++i)
			{
				CTParaCombo combo = combos.get(i);
				// Filter out shared combos
				if(dMgr.isSharedCombo(combo))
				{
					// Stepping i back keeps the element that shifts into slot i from being
					// skipped.
					combos.remove(i);
					--i;
				}
				// Generate bitmaps for unique combos
				else
				{
					combo.createBitmap(dMgr.getGParaSet());
				}
			}
			ts.setLocalOrder(combos);
			
			// Obtain missing tuples for current test set
			for(CTParaCombo combo : combos)
			{
				List<CTTuple> tuples = combo.getAllMissingTuples();
				cMgr.filterInvalidTuple(tuples, ts, dMgr);
				uvcNum += tuples.size();
			}
		}
		for(CTParaCombo combo : sharedCombos)
		{
			List<CTTuple> missingTuples = combo.getAllMissingTuples();
			cMgr.filterSharedInvalidTuples(missingTuples, combo, dMgr);
			svcNum += missingTuples.size();
		}
		// Guards against 0/0. If nothing is missing, -1 is returned and totalTupleNum keeps its
		// previous value.
		if(0 != (uvcNum + svcNum))
		{
			// For example, 30 shared and 90 unique valid missing tuples give 30 / 120 = 0.25.
			ratio = (double)(svcNum) / (uvcNum + svcNum);
			totalTupleNum = svcNum + uvcNum;
		}
		else
			ratio = -1;
		
		System.out.println("Number of small models: " + small_models + "/" + list_ts.size());
		
		return ratio;
	}
	
	/*
	 * Calculate the number of total VCs in the given test sets, after filtering all invalid
	 * VCs w.r.t. the given constraints
	 */
	public void analyzeTotalTupleNum(List<CTTestSet> list_ts, DataManager dMgr, ConstraintManager cMgr)
	{
		long validAndInvalidNum = 0;
		long uvcNum = 0; // non-shared VCs
		long svcNum = 0; // shared VCs
		int small_models = 0;
		int t = dMgr.getStrength();
		
		List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();
		for(CTParaCombo combo : sharedCombos)
		{
			combo.resetCoverage(dMgr.getGParaSet());
		}
		for(CTTestSet ts : list_ts)
		{
			ts.sortPara(dMgr.getGParaSet());
			int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
			// If number of params is less than t,
			// count it as a small model and skip it.
			if(params.length < t)
			{
				++small_models;
				continue;
			}
			// Copy from List<Integer> to int[]
			params = new int[ts.getCurParaSet().size()];
			// Setup local order for current test set
			for(int i = 0; i < ts.getCurParaSet().size(); ++i)
			{
				params[i] = ts.getCurParaSet().get(i);
			}
			// Generate Find PCs and VCs for current test set
			List<CTParaCombo> combos = CTCombFinder.findTwayCombs(params, t);
			for(int i = 0; i < combos.size(); ++i)
			{
				CTParaCombo combo = combos.get(i);
				// Filter out shared combos
				if(dMgr.isSharedCombo(combo))
				{
					combos.remove(i);
					--i;
				}
				// Generate bitmaps for unique combos
				else
				{
					combo.createBitmap(dMgr.getGParaSet());
				}
			}
			ts.setLocalOrder(combos);
			
			// Obtain missing tuples for current test set
			for(CTParaCombo combo : combos)
			{
				List<CTTuple> tuples = combo.getAllMissingTuples();
				// Counted before constraint filtering, so the printed total includes invalid
				// tuples.
				validAndInvalidNum += tuples.size();
				cMgr.filterInvalidTuple(tuples, ts, dMgr);
				uvcNum += tuples.size();
			}
		}
		for(CTParaCombo combo : sharedCombos)
		{
			List<CTTuple> missingTuples = combo.getAllMissingTuples();
			validAndInvalidNum += missingTuples.size();
			cMgr.filterSharedInvalidTuples(missingTuples, combo, dMgr);
			svcNum += missingTuples.size();
		}
		if(0 != (uvcNum + svcNum))
		{
			totalTupleNum = svcNum + uvcNum;
		}
		else
			totalTupleNum = -1;
		
		System.out.println("Number of small models: " + small_models + "/" + list_ts.size());
		System.out.println("Total number of VCs: " + validAndInvalidNum);
		System.out.println("Valid number of VCs: " + totalTupleNum);
	}
	
	/*
	 * Find the shared PC with the most valid missing tuples, then sum up, over the
	 * test sets that contain it, the largest number of valid missing tuples of any
	 * non-shared PC in each set.
	 * Both shared and non-shared VC counts measure the number of VCs after filtering invalid tuples 
	 * w.r.t. the given constraints. 
	 */
	public void analyzePCAndSize(List<CTTestSet> list_ts, DataManager dMgr, ConstraintManager cMgr)
	{
		CTParaCombo maxSizeSharedPC = null;
		int maxUniqueSize = 0;
		int totalUniqueSize = 0;
		int maxSharedSize = 0;
		int t = dMgr.getStrength();
		
		List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();
		for(CTParaCombo combo : sharedCombos)
		{
			combo.resetCoverage(dMgr.getGParaSet());
		}
		for(CTParaCombo combo : sharedCombos)
		{
			List<CTTuple> missingTuples = combo.getAllMissingTuples();
			cMgr.filterSharedInvalidTuples(missingTuples, combo, dMgr);
			// Strict comparison keeps the first combo on ties. Combos with zero valid missing
			// tuples never become the maximum.
			if(missingTuples.size() > maxSharedSize)
			{
				maxSharedSize = missingTuples.size();
				maxSizeSharedPC = combo;
			}
		}
		System.out.println("Max shared PC size: " + maxSharedSize);
		System.out.println("Related Test Sets: ");
		for(CTTestSet ts : list_ts)
		{
			ts.sortPara(dMgr.getGParaSet());
			if(!ts.containCombo(maxSizeSharedPC))
			{
				continue;
			}
			// Reset for each set, so totalUniqueSize sums each related set's largest unique PC.
			maxUniqueSize = 0;
			int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
			// Copy from List<Integer> to int[]
			params = new int[ts.getCurParaSet().size()];
			// Setup local order for current test set
			for(int i = 0; i < ts.getCurParaSet().size(); ++i)
			{
				params[i] = ts.getCurParaSet().get(i);
			}
			// Generate Find PCs and VCs for current test set
			List<CTParaCombo> combos = CTCombFinder.findTwayCombs(params, t);
			for(int i = 0; i < combos.size(); ++i)
			{
				CTParaCombo combo = combos.get(i);
				// Filter out shared combos
				if(dMgr.isSharedCombo(combo))
				{
					combos.remove(i);
					--i;
				}
				// Generate bitmaps for unique combos
				else
				{
					combo.createBitmap(dMgr.getGParaSet());
				}
			}
			ts.setLocalOrder(combos);
			// Obtain missing tuples for current test set
			for(CTParaCombo combo : combos)
			{
				List<CTTuple> tuples = combo.getAllMissingTuples();
				cMgr.filterInvalidTuple(tuples, ts, dMgr);
				if(tuples.size() > maxUniqueSize)
				{
					maxUniqueSize = tuples.size();
				}
			}
			totalUniqueSize += maxUniqueSize;
		}
		System.out.println(maxSharedSize + "," + totalUniqueSize);
	}
	
	/*
	 * control == 1: values combination
	 * control == 2: parameters combination
	 */
	public double analyzeCoverageRate(List<CTTestSet> list_ts, DataManager dMgr, ConstraintManager cMgr, int ctrl)
	{
		// Clears everything so this run's counts do not add to earlier ones.
		clearAll();
		
		/*
		 * Coverage Rate should be calculated by using the total number of VCs 
		 * before the program prunes VCs with respect to constraints. 
		 */
		totalTupleNum = 0;
		uncoveredVCNum = 0;
		double rate = 0;
		int t = dMgr.getStrength();
		
		List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();
		for(CTParaCombo combo : sharedCombos)
		{
			// Each shared combo's cardinality is counted once for the whole system, not once per
			// test set that contains it.
			totalTupleNum += combo.getCardinality();
			combo.resetCoverage(dMgr.getGParaSet());
		}
		for(CTTestSet ts : list_ts)
		{
			ts.sortPara(dMgr.getGParaSet());
			int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
			// If number of params is less than t, only fix the P indexes and skip 
			if(params.length < t)
			{
				// Sets smaller than t add nothing to the total or to coverage; only their indexes
				// are fixed.
				setTestCasePIndex(ts);
				continue;
			}
			if(ctrl == 1)
			{
				adjustValuesInTestCase(ts, dMgr);
			}
			else if(ctrl == 2)
			{
				// Copy from List<Integer> to int[]
				params = new int[ts.getCurParaSet().size()];
				// Setup local order for current test set
				for(int i = 0; i < ts.getCurParaSet().size(); ++i)
				{
					params[i] = ts.getCurParaSet().get(i);
				}
			}
			else
			{
				params = new int[ts.getCurParaSet().size()];
			}
			// Generate Find PCs and VCs for current test set
			List<CTParaCombo> combos = CTCombFinder.findTwayCombs(params, t);
			for(int i = 0; i < combos.size(); ++i)
			{
				CTParaCombo combo = combos.get(i);
				// Filter out shared combos
				if(dMgr.isSharedCombo(combo))
				{
					// It's a shared combo defined in dMgr
					int[] pIndexes = combo.getListOfParaGlobalIndex();
					CTParaCombo sharedCombo = dMgr.getSharedCombo(pIndexes);
					// Swaps in the DataManager's own shared instance, so coverage from every test
					// set collects on one object.
					combos.set(i, sharedCombo);
				}
				// Generate bitmaps for unique combos
				else
				{
					combo.createBitmap(dMgr.getGParaSet());
					// Unique combos are counted per test set, even if another set has the same
					// parameters.
					totalTupleNum += combo.getCardinality();
				}
			}
			ts.setLocalOrder(combos);
			
			// Set covered value combination
			List<CTTestCase> testCases = ts.getTestCases();
			for(CTTestCase tc : testCases)
			{
				for(CTParaCombo combo : combos)
				{
					int[] pLocalOrders = combo.getParaLocalOrders();
					int[] values = tc.getReferedPositionValue(pLocalOrders);
					if(null == values)
					{
						// A test that yields no values for this combo adds no coverage to it.
						continue;
					}
					combo.setValueComboCover(values, dMgr.getGParaSet());
				}
			}
			// Obtain missing tuples for current test set
			for(CTParaCombo combo : combos)
			{
				// Shared PCs are handled once after all test sets are processed
				if(!combo.getIsShared() && combo.getUncoveredTupleNum() != 0)
				{
					List<CTTuple> missingTuples = combo.getAllMissingTuples();
					cMgr.filterInvalidTuple(missingTuples, ts, dMgr);
					// PCs whose missing tuples are all invalid are not counted as uncovered.
					if(missingTuples.size() == 0)
					{
						continue;
					}
					++uncoveredPCNum;
					this.uniqueMissingTuples.addAll(missingTuples);
					// Adds the unfiltered uncovered count, matching the unfiltered total in the
					// denominator.
					this.uncoveredVCNum += combo.getUncoveredTupleNum();
					// Added once per uncovered PC, so a set name can repeat; only shared sets are
					// deduplicated.
					uniqueInvolvedSets.add(ts.getSetName());
				}			
			}
		}
		
		for(CTParaCombo combo : sharedCombos)
		{
			if(combo.getUncoveredTupleNum() == 0)
				continue;
			
			List<CTTuple> missingTuples = combo.getAllMissingTuples();
			cMgr.filterSharedInvalidTuples(missingTuples, combo, dMgr);
			if(missingTuples.size() == 0)
				continue;
			++uncoveredPCNum; // Every shared PC is unique in system
			this.sharedMissingTuples.addAll(missingTuples);
			this.uncoveredVCNum += combo.getUncoveredTupleNum();
			List<CTTestSet> relatedSets = dMgr.findRelatedTestSet(combo);
			addInvolvedSets(relatedSets);
		}
		
		// For example, a total of 200 with 50 uncovered gives 0.75. A total of 0 gives NaN,
		// because this is double division.
		rate = (double)(totalTupleNum - uncoveredVCNum )/ totalTupleNum;
		return rate;
	}
	
	/**
	 * Results past 20! overflow long; recursion depth is n.
	 */
	public long factorial(int n){
        if(n <= 1){
            return 1;
        }else{
            return n * factorial(n-1);
        }
    }
	
	//Compute C(n,m)
	public long ComputeCombo(int n,int m){
		// Choosing more items than exist gives 0 ways.
		if(m>n){
			return 0;
		}
		// Uses C(n,m) = C(n,n-m) to keep the product short. For example, C(5,3) becomes 5·4 / 2! =
		// 10.
		if(m>n-m){
			m = n-m;
		}
		long numerator = 1;
		for(int i=0;i<m;i++){
			numerator*=(n-i);
		}
		long denominator = factorial(m);
		// Exact division, since a product of m consecutive integers is divisible by m!. The
		// numerator can still overflow for large inputs.
		return numerator/denominator;
	}
	
	/**
	 * testNum[i] is the test count of list_ts.get(i), so testNum needs at least list_ts.size()
	 * entries.
	 */
	public void analyzeTupleCoverNum(List<CTTestSet> list_ts, DataManager dMgr, int[] testNum)
	{
		long sum = 0;
		int n, test_size;

		int m = dMgr.getStrength();
		for(int i = 0; i < list_ts.size(); i++)
		{
			CTTestSet  ts= list_ts.get(i);
			n = ts.getParaSet().size();
			test_size = testNum[i];
			long TupleNum = this.ComputeCombo(n, m);
			// For example, 5 parameters, t = 2 and 4 tests give C(5,2) × 4 = 40 tuple hits,
			// repeats included.
			TupleNum = TupleNum * test_size;
			sum += TupleNum;
		}
		System.out.println("Total cover times of " + m + "-tuples: " + sum);
	}
	
	public void analyzeTestsInEachTest(DataManager dMgr)
	{
		int emptySetCount = 0;
		List<CTTestSet> testSets = dMgr.getSetOfTS();
		System.out.println("Total Test Num: " + dMgr.getTotalTestCasesNum());
		for(CTTestSet ts : testSets)
		{
			String setName = ts.getSetName();
			int testsNum = ts.getTestsNum();
			if(testsNum == 0)
				++emptySetCount;
			System.out.println(setName + ": " + testsNum);
		}
		System.out.println("Number of empty sets: " + emptySetCount);
		// The same variable now holds the non-empty count.
		emptySetCount = testSets.size() - emptySetCount;
		System.out.println("Number of non-empty sets: " + emptySetCount);
	}
	
	public void analyzeTestsWithMultValues(DataManager dMgr)
	{
		int multValueParamsCount = 0;
		List<CTTestSet> testSets = dMgr.getSetOfTS();
		System.out.println("Total Test Num: " + dMgr.getTotalTestCasesNum());
		for(CTTestSet ts : testSets)
		{
			multValueParamsCount = 0;
			for(CTParameter p : ts.getParaSet())
			{
				if(p.getValueSetSize() > 1)
				{
					++multValueParamsCount;
					if(multValueParamsCount >= 3)
					{
						System.out.println("Test Set: " + ts.getSetName());
						// Stops at the third multi-valued parameter so each set is printed at most
						// once.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Adds each set name once, comparing names without regard to case.
	 */
	private void addInvolvedSets(List<CTTestSet> testSets)
	{
		for(CTTestSet ts : testSets)
		{
			String tsName = ts.getSetName();
			int i;
			for(i = 0; i < sharedInvolvedSets.size(); ++i)
			{
				String strName = sharedInvolvedSets.get(i);
				if(strName.equalsIgnoreCase(tsName))
					break;
			}
			// i below the size means the inner loop found a match.
			if(i < sharedInvolvedSets.size())
				continue;
			else
				sharedInvolvedSets.add(tsName);
		}
	}
}
