package edu.brasarex.ti.ct.bpso;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BPSOptimizer {
	List<Particle> particles;// a fixed number of particles
	List<CTTestCase> candidateTests;// tests without unique coverage
	List<CTTestCase> reservedTests;// first test of each test set
	MissingTupleManager MTManager;

	// system parameters
	byte[] gbestPos;
	int gbestFitness;

	public BPSOptimizer(DataManager dManager) {
		MTManager = new MissingTupleManager(dManager);
		reservedTests = new ArrayList<CTTestCase>();
		particles = new ArrayList<Particle>();
		candidateTests = new ArrayList<CTTestCase>();
		// Start value only. Any particle best below it replaces it in updateGBest.
		gbestFitness = 99999;
		gbestPos = null;
	}

	public int getCandidateTestsSize() {
		return candidateTests.size();
	}

	/** calculate coverage of test sets */
	public void initCoverage(List<CTTestSet> testSets) {
		// Sets with fewer parameters than the strength have no t-way combination and add nothing.
		// The map is not cleared here, so callers reset it when needed.
		for (CTTestSet ts : testSets) {
			// number of parameters in a test set should be no less than
			// covering strength
			if (ts.getParaSet().size() < this.MTManager.getStrength()) {
				continue;
			}

			addTestSetCoverage(ts);
		}
	}

	/**
	 * add test cases coverage into coverageMap
	 * 
	 * @param ts
	 */
	private void addTestSetCoverage(CTTestSet ts) {
		// find t-way l-order parameter combinations
		int[] noneDuplicateParams = new int[ts.getCurParaSet().size()];
		for (int i = 0; i < ts.getCurParaSet().size(); i++) {
			noneDuplicateParams[i] = ts.getCurParaSet().get(i);
		}
		List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(
				noneDuplicateParams, MTManager.getStrength());
		// store t-way l-order parameters in the test set
		ts.setLocalOrder(pCombos);

		// add test cases coverage into coverageMap
		List<CTTestCase> tests = ts.getTestCases();
		for (CTTestCase test : tests) {
			addTestCoverage(test, pCombos);
		}
	}

	/**
	 * add test coverage into coverageMap
	 * 
	 * @param test
	 */
	private boolean addTestCoverage(CTTestCase test, List<CTParaCombo> pCombos) {
		// add test coverage for every t-way combinations in the test set
		Exception sentinel = new Exception();
		for (CTParaCombo pCombo : pCombos) {
			// get value id of t-tuples
			int[] localOrders = pCombo.getParaLocalOrders();
			try {
				int[] vIndexes = test.getReferedPositionValue(localOrders);
				// if vIndexes in test case can not be retrieved, then report it
				if (vIndexes == null) {
					// Both failure cases throw the same exception object so they reach the shared
					// catch. That catch prints the trace and goes on with the next combination, so
					// this method returns true in every case.
					throw sentinel;
				}
				// add coverage value into the test cases
				if (!MTManager.addTupleCoverage(pCombo, vIndexes)) {
					throw sentinel;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * judge whether test1 has unique coverage
	 * 
	 * @param test1
	 */
	private boolean hasUniqueCover(CTTestCase test1, List<CTParaCombo> pCombos) {
		// for each t-way combinations of parameters in the current test set
		for (CTParaCombo pCombo : pCombos) {
			// get the test case coverage of the t-way combination
			int[] localOrders = pCombo.getParaLocalOrders();
			int[] vIndexes = test1.getReferedPositionValue(localOrders);
			// if a t-way tuple is only covered once by test1
			// then test1 has unique coverage
			int comboCoverTimes = MTManager.checkCoverageTimes(pCombo, vIndexes);
			// A count of 1 means no other test in the map covers this tuple. One such tuple is
			// enough to keep the test.
			if (comboCoverTimes == 1) {
				return true;
			}
		}
		// no unique coverage is found
		return false;
	}

	/**
	 * move tests without unique coverage to the candidate set, ignoring
	 * shared parameter combinations
	 * 
	 * @param testSets
	 * @param dMgr
	 */
	public void MapToSelectEssTests(List<CTTestSet> testSets, DataManager dMgr) {
		for (CTTestSet ts : testSets) {
			// number of parameters in a test set should be no less than
			// covering strength
			MTManager.clearCoverageMap();
			if (ts.getParaSet().size() < this.MTManager.getStrength()) {
				continue;
			}

			addTestSetCoverage(ts);
			// find t-way l-order parameter combinations
			int[] noneDuplicateParams = new int[ts.getCurParaSet().size()];
			for (int k = 0; k < ts.getCurParaSet().size(); k++) {
				noneDuplicateParams[k] = ts.getCurParaSet().get(k);
			}
			List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(
					noneDuplicateParams, MTManager.getStrength());
			// store t-way l-order parameters in the test set
			ts.setLocalOrder(pCombos);
			// remove shared combinations from the list
			for (int k = 0; k < pCombos.size(); k++) {
				if (dMgr.isSharedCombo(pCombos.get(k))) {
					// Stepping back after the removal keeps the following combination from being
					// skipped.
					pCombos.remove(k);
					k--;
				}
			}

			// add test cases coverage into coverageMap
			List<CTTestCase> tests = ts.getTestCases();
			// keep at least one test for each testset
			reservedTests.add(tests.get(0));
			int j = 0;
			for (j = 0; j < tests.size(); j++) {
				tests.get(j).setTSIndex(ts.getIndex());
				if (hasUniqueCover(tests.get(j), pCombos) == false) {
					candidateTests.add(tests.get(j));
					tests.remove(j);
					--j;
				}
			}
		}
		// One bit per candidate test. Bit i always refers to candidateTests.get(i), so the
		// candidate list must not be reordered while positions are in use.
		gbestPos = new byte[candidateTests.size()];
		this.MTManager.clearCoverageMap();
		this.initCoverage(testSets);
	}

	/**
	 * Move tests without unique coverage from test sets to the candidate set,
	 * keeping essential tests in the test sets
	 * 
	 * @param testSets
	 */
	public void SelectEssTests(List<CTTestSet> testSets, DataManager dMgr) {
		for (int i = 0; i < testSets.size(); ++i) {
			// number of parameters in a test set should be no less than
			// covering strength
			if (testSets.get(i).getParaSet().size() < this.MTManager
					.getStrength()) {
				continue;
			}

			CTTestSet ts = testSets.get(i);
			// find t-way l-order parameter combinations
			int[] noneDuplicateParams = new int[ts.getCurParaSet().size()];
			for (int k = 0; k < ts.getCurParaSet().size(); k++) {
				noneDuplicateParams[k] = ts.getCurParaSet().get(k);
			}
			List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(
					noneDuplicateParams, MTManager.getStrength());
			// store t-way l-order parameters in the test set
			ts.setLocalOrder(pCombos);

			// add test cases coverage into coverageMap
			List<CTTestCase> tests = ts.getTestCases();
			// One reserved test per set that reaches the strength, in set order. applyBPSO relies
			// on this order when it restores empty sets.
			reservedTests.add(tests.get(0));
			int j = 0;
			for (j = 0; j < tests.size(); j++) {
				// The set's list position becomes the test's index. preProcess and applyBPSO use
				// it to return the test to testSets.get(index).
				tests.get(j).setTSIndex(i);
				if (hasUniqueCover(tests.get(j), pCombos) == false) {
					candidateTests.add(tests.get(j));
					// Stepping back after the removal keeps the next test from being skipped.
					tests.remove(j);
					--j;
				}
			}

		}

		gbestPos = new byte[candidateTests.size()];
		// clear coverage
		this.MTManager.clearCoverageMap();
		this.initCoverage(testSets);
	}

	/** generate a swarm of Binary PSO particles */
	public void initParticles(int pNum, DataManager dManager) {
		// Only pNum - 1 random particles are made here. The last slot is filled by the all-zero
		// particle below, so pNum of 1 gives just that one.
		for (int i = 0; i < pNum - 1; ++i) {
			Particle p = new Particle();
			byte[] pos = new byte[candidateTests.size()];
			double[] vel = new double[candidateTests.size()];
			Arrays.fill(vel, 0.0);
			try {
				for (int j = 0; j < pos.length; ++j) {
					// If no strong algorithm is available, the remaining bits stay 0 and the
					// particle is still added.
					boolean bpos = SecureRandom.getInstanceStrong()
							.nextBoolean();
					pos[j] = (bpos ? (byte) 1 : (byte) 0);
				}
			} catch (NoSuchAlgorithmException e) {
				System.err.println("Fails to create particle random position");
				e.printStackTrace();
			}
			p.setPos(pos);
			p.setVel(vel);
			p.setPbestPos(pos);
			// Starts at the largest int so that the first updatePBest records the particle's
			// fitness.
			p.setPbest(Integer.MAX_VALUE);
			computeFitness(p, dManager);
			particles.add(p);
		}

		// initial a position of null indicator vector
		Particle p = new Particle();
		byte[] pos = new byte[candidateTests.size()];
		Arrays.fill(pos, (byte) 0);
		double[] vel = new double[candidateTests.size()];
		Arrays.fill(vel, 0.0);
		p.setPos(pos);
		p.setVel(vel);
		p.setPbestPos(pos);
		p.setPbest(Integer.MAX_VALUE);
		particles.add(p);

		// updatePBest repairs positions that leave tuples uncovered, so every personal best is a
		// covering selection. The all-zero particle is filled in greedily here.
		for (int i = 0; i < pNum; ++i) {
			Particle par = particles.get(i);
			computeFitness(par, dManager);
			updatePBest(par, dManager);
		}
		updateGBest(particles);
	}

	public byte[] initBestPos(DataManager dManager) {
		this.MTManager.startNewEvaluation();

		int t = dManager.getStrength();

		byte[] pos = new byte[candidateTests.size()];
		int[] coverNums = new int[pos.length];
		Arrays.fill(pos, (byte) 0);

		// Starts from an empty selection and each round takes the test with the most uncovered
		// tuples. Ties go to the lowest index.
		while (this.MTManager.checkCoveredAllMissingTuples() == false) {
			Arrays.fill(coverNums, 0);
			for (int i = 0; i < pos.length; ++i) {
				if (pos[i] == 0) {
					// select test case i
					CTTestCase test = candidateTests.get(i);
					// find t-way tuples in the test case
					List<CTTuple> tuples = CTCombFinder
							.findSubTuples(test, t);

					for (CTTuple tuple : tuples) {
						int[] params = tuple.getAllParas();
						int[] vals = tuple.getAllValues();
						// count how many missing tuples can be covered by the
						// test case
						int comboCoverTimes = MTManager.preCheckCoverageTimes(
								params, vals);
						// not covered before
						if (comboCoverTimes == 0) {
							++coverNums[i];
						}
					}
				}
			}

			// select the test that covers most number of missing tuples
			int maxIndex = 0, maxNum = coverNums[0];
			for (int i = 1; i < pos.length; ++i) {
				if (coverNums[i] > maxNum) {
					maxNum = coverNums[i];
					maxIndex = i;
				}
			}

			// choose test candidate with maxIndex into the test set
			pos[maxIndex] = 1;

			// add coverage after selecting maxIndex test case
			CTTestCase test = candidateTests.get(maxIndex);
			List<CTTuple> tuples = CTCombFinder.findSubTuples(test, t);
			this.MTManager.preAddCoverage(tuples);// add coverage
		}
		return pos;
	}

	public boolean hasCoveredAllMissingTuples(byte[] pos) {
		// has covered all missing tuples, return true
		List<CTTestCase> tests = new ArrayList<CTTestCase>();
		for (int i = 0; i < pos.length; ++i) {
			if (pos[i] == 1) {
				tests.add(candidateTests.get(i));
			}
		}

		// Pre-coverage is restarted, so only the tests selected in pos count toward the result.
		this.MTManager.startNewEvaluation();
		// add coverage corresponding to test sets in bestPos
		for (CTTestCase test : tests) {
			List<CTTuple> tuples = CTCombFinder.findSubTuples(test, this.MTManager.getStrength());
			this.MTManager.preAddCoverage(tuples);
		}

		// Examine whether covered all combinations
		if (this.MTManager.hasPreCoveredAllTuples()) {
			return true;
		}
		return false;
	}

	public void computeFitness(Particle p, DataManager dManager) {
		byte[] pos = p.getPos();
		// Sum of the costs of the selected candidates. An all-zero position scores 0.
		int fitness = 0;
		for (int i = 0; i < pos.length; ++i) {
			if (pos[i] == 1) {
				CTTestCase tc = candidateTests.get(i);
				fitness += evaluateCost(tc, dManager);
			}
		}
		p.setFitness(fitness);
	}

	public boolean satisfyConstraints(byte[] pos) {
		return hasCoveredAllMissingTuples(pos);
	}

	/**
	 * fitness penalty for position with null bit
	 * 
	 * @param p
	 */
	public void fitnessPenalty(Particle p, DataManager dManager) {
		// Fitness becomes the distance from the global best plus a fixed term. For example, 10
		// bits and 5 parameters add 50, and a fitness of 30 against a best of 40 becomes 10 + 50 =
		// 60.
		int additionalLength = p.getPos().length * dManager.getParaNum();
		int curFitness = p.getFitness();
		int gFitness = gbestFitness;
		if (curFitness > gFitness) {
			p.setFitness(curFitness - gFitness + additionalLength);
		} else {
			p.setFitness(gFitness - curFitness + additionalLength);
		}
	}

	public void refinePos(Particle p, DataManager dManager) {
		byte[] pos = p.getPos();
		for (int i = 0; i < pos.length; ++i) {
			if (pos[i] == 0) {
				CTTestCase test = candidateTests.get(i);
				List<CTTuple> tuples = CTCombFinder.findSubTuples(test, this.MTManager.getStrength());
				// Each accepted test is added to pre-coverage at once, so later tests in the loop
				// are judged against the grown coverage. Scanning in another order can select a
				// different set.
				if (this.MTManager.hasCoverMissingTuples(tuples)) {// if true, then add
															// this test to test
															// set
					this.MTManager.preAddCoverage(tuples);
					p.setPos(i, (byte) 1);
				}
			}
		}
	}

	public void greedyRefinePos(Particle p, DataManager dManager) {
		int t = dManager.getStrength();
		byte[] pos = p.getPos();
		int[] coverNums = new int[pos.length];

		// Like the cost-aware version, this starts from the pre-coverage already loaded in
		// MTManager. It does not restart the evaluation.
		while (this.MTManager.checkCoveredAllMissingTuples() == false) {
			Arrays.fill(coverNums, 0);
			for (int i = 0; i < pos.length; ++i) {
				if (pos[i] == 0) {
					// select test case i
					CTTestCase test = candidateTests.get(i);
					// find t-way tuples in the test case
					List<CTTuple> tuples = CTCombFinder
							.findSubTuples(test, t);

					for (CTTuple tuple : tuples) {
						int[] params = tuple.getAllParas();
						int[] vals = tuple.getAllValues();
						// count how many missing tuples can be covered by the
						// test case
						int comboCoverTimes = MTManager.preCheckCoverageTimes(
								params, vals);
						// not covered before
						if (comboCoverTimes == 0) {
							++coverNums[i];
						}
					}
				}
			}

			// select the test that covers most number of missing tuples
			int maxIndex = 0, maxNum = coverNums[0];
			for (int i = 1; i < pos.length; ++i) {
				if (coverNums[i] > maxNum) {
					maxNum = coverNums[i];
					maxIndex = i;
				}
			}

			// choose test candidate with maxIndex into the test set
			pos[maxIndex] = 1;

			// add coverage after selecting maxIndex test case
			CTTestCase test = candidateTests.get(maxIndex);
			List<CTTuple> tuples = CTCombFinder.findSubTuples(test, t);
			this.MTManager.preAddCoverage(tuples);// add coverage
		}
	}

	/**
	 * repair a position that covers no coverage using the greedy approache with
	 * cost consideration.
	 * 
	 * @param p
	 * @param dManager
	 */
	public void greedyRefinePosWithCost(Particle p, DataManager dManager) {
		int t = dManager.getStrength();
		byte[] pos = p.getPos();
		int[] coverNums = new int[pos.length];
		int[] testCost = new int[pos.length];
		for (int i = 0; i < pos.length; i++) {
			CTTestCase tc = this.candidateTests.get(i);
			testCost[i] = evaluateCost(tc, dManager);
		}

		// add positions until reach full coverage
		while (this.MTManager.checkCoveredAllMissingTuples() == false) {
			Arrays.fill(coverNums, 0);
			// locate the position that brings the most coverage
			for (int i = 0; i < pos.length; ++i) {
				if (pos[i] == 0) {
					// select test case i
					CTTestCase test = candidateTests.get(i);
					// find t-way tuples in the test case
					List<CTTuple> tuples = CTCombFinder
							.findSubTuples(test, t);

					for (CTTuple tuple : tuples) {
						int[] params = tuple.getAllParas();
						int[] vals = tuple.getAllValues();
						// count how many missing tuples can be covered by the
						// test case
						int comboCoverTimes = MTManager.preCheckCoverageTimes(
								params, vals);
						// not covered before
						if (comboCoverTimes == 0) {
							++coverNums[i];
						}
					}
				}
			}

			// select the test with the best coverage-to-cost ratio
			int maxIndex = 0;
			double maxFact = (double) coverNums[0] / testCost[0];
			for (int i = 1; i < pos.length; ++i) {
				double Fact = (double) coverNums[i] / testCost[i];
				if (Fact > maxFact) {
					maxFact = Fact;
					maxIndex = i;
				}
			}

			// choose test candidate with maxIndex into the test set
			pos[maxIndex] = 1;
			p.setPos(maxIndex, (byte) 1);
			// add coverage after selecting maxIndex test case
			CTTestCase test = candidateTests.get(maxIndex);
			List<CTTuple> tuples = CTCombFinder.findSubTuples(test, t);
			this.MTManager.preAddCoverage(tuples);// add coverage
		}
	}

	public void updatePBest(Particle p, DataManager dManager) {
		// satisfyConstraints must run first. It restarts the pre-coverage and loads every test the
		// position selects, and the cost-aware repair below only adds to that state.
		if (satisfyConstraints(p.getPos()) == false) {
			greedyRefinePosWithCost(p, dManager);
		}
		computeFitness(p, dManager);

		if (p.getFitness() < p.getPbest()) {
			p.setPbest(p.getFitness());
			p.setPbestPos(p.getPos());
		}
	}

	public void updateGBest(List<Particle> pars) {
		for (Particle p : pars) {
			if (p.getPbest() < gbestFitness) {
				gbestFitness = p.getPbest();
				// Cloned so that later changes to a particle's best position do not alter the
				// global best.
				gbestPos = p.getPbestPos().clone();
			}
		}
	}

	/**
	 * in this method, we select essential tests and then greedily move all
	 * candidate tests back into their test sets.
	 * 
	 * @param dManager
	 */
	public void preProcess(DataManager dManager) {
		// covering strength
		int t = dManager.getStrength();

		List<CTTestSet> testSets = dManager.getSetOfTS();
		this.initCoverage(testSets);

		SelectEssTests(testSets, dManager);
		
		// Each round returns exactly one candidate to its set, so every candidate goes back, not
		// only until coverage is reached.
		while (candidateTests.size() != 0) {
			// Restarted each round, so counts are not affected by candidates returned in earlier
			// rounds.
			this.MTManager.startNewEvaluation();

			int[] coverNums = new int[candidateTests.size()];
			Arrays.fill(coverNums, 0);			
			for (int i = 0; i < candidateTests.size(); ++i) {
				// select test case i
				CTTestCase test = candidateTests.get(i);
				// find t-way tuples in the test case
				List<CTTuple> tuples = CTCombFinder.findSubTuples(test, t);

				for (CTTuple tuple : tuples) {
					int[] params = tuple.getAllParas();
					int[] vals = tuple.getAllValues();
					// count how many missing tuples can be covered by the
					// test case
					int comboCoverTimes = MTManager.preCheckCoverageTimes(
							params, vals);
					// not covered before
					if (comboCoverTimes == 0) {
						++coverNums[i];
					}
				}
			}

			// select the test that covers most number of missing tuples,
			// weighted by the parameter count of its test set
			int maxIndex = 0;
			CTTestCase test= candidateTests.get(maxIndex);
			int num= testSets.get(test.getTSIndex()).getParaSet().size();
			// Score is new tuples times the set's parameter count. For example, 5 new tuples in a
			// 4-parameter set score 20. Ties keep the lowest index.
			int maxNum = coverNums[0] * num;
			for (int i = 1; i < coverNums.length; ++i) {
				test= candidateTests.get(i);
				num= testSets.get(test.getTSIndex()).getParaSet().size();
				num= coverNums[i] * num;
				if (num > maxNum) {
					maxNum = num;
					maxIndex = i;
				}
			}

			// choose test candidate with maxIndex into test set
			test= candidateTests.get(maxIndex);
			int tsIndex= test.getTSIndex();
			testSets.get(tsIndex).addTestCase(candidateTests.get(maxIndex));
			// remove the candidate test case from candidate set
			candidateTests.remove(maxIndex);
		}
	}

	/**
	 * Apply BPSO algorithms to optimize test cost
	 * 
	 * @param par_num: number of particles
	 * @param ref_itern: number of refine iterations
	 */
	public void applyBPSO(DataManager dManager, int ref_itern, int par_num) {
		String path = "C:\\Users\\user\\Desktop\\WorkingApps\\CTOptimization\\TCR\\";
		List<CTTestSet> testSets = dManager.getSetOfTS();

		int[] setCostLog = new int[testSets.size()];// log cost for test set
		int[] setSize = new int[testSets.size()];
		int[] costLog = new int[ref_itern + 1];

		// get the coverage of every t-tuple
		this.initCoverage(testSets);
		this.dispCoverageMap();
		System.out.println("Original tests has 100% coverage: "
				+ this.MTManager.checkCoveredAllTuples());
		// cost and size of test sets before optimization
		for (int i = 0; i < testSets.size(); ++i) {
			setSize[i] = testSets.get(i).getTestCases().size();
			setCostLog[i] = evaluateCost(testSets.get(i), dManager);
			costLog[0] += setCostLog[i];
		}
		this.outputLog(setSize, path, "set_size_before_opt.csv");
		this.outputLog(setCostLog, path, "set_cost_before_opt.csv");
		

		// select sharing tests and reserved tests from test sets
		// exclude essential tests from candidate test set
		this.SelectEssTests(testSets, dManager);
		int essentialCost = evaluateCost(testSets, dManager);

		this.initParticles(par_num, dManager);
		// using BPSO algorithms to iterate
		for (int i = 0; i < ref_itern; ++i) {
			for (int j = 0; j < particles.size(); ++j) {
				Particle par = particles.get(j);
				BinaryPSO.updateParticleVel(par, gbestPos);
				BinaryPSO.updateParticlePos(par);
				updatePBest(par, dManager);
			}
			updateGBest(particles);
			// Recorded cost is the best candidate selection plus the cost of the tests kept in the
			// sets. costLog[0] holds the cost before optimization.
			costLog[i + 1] = gbestFitness + essentialCost;
		}

		// Only candidates set in the global best go back into their sets. The rest are dropped.
		for (int i = 0; i < candidateTests.size(); ++i) {
			if (1 == gbestPos[i]) {
				int setIndex = candidateTests.get(i).getTSIndex();
				testSets.get(setIndex).addTestCase(candidateTests.get(i));
			}
		}

		int count = 0;
		for (int i = 0; i < testSets.size(); ++i) {
			if (testSets.get(i).getParaSet().size() >= dManager.getStrength()) {
				if (testSets.get(i).getTestCases().size() == 0) {
					// count advances only for sets that meet the strength, which matches the order
					// in which SelectEssTests appended to reservedTests. The two filters must stay
					// the same or the wrong reserved test is restored.
					testSets.get(i).addTestCase(this.reservedTests.get(count));
				}
				++count;
			}
		}
		
		this.outputLog(costLog, path, "cost.csv");
		
		for (int i = 0; i < testSets.size(); ++i) {
			setSize[i] = testSets.get(i).getTestCases().size();
			setCostLog[i] = evaluateCost(testSets.get(i), dManager);
		}
		this.outputLog(setSize, path, "set_size_after_opt.csv");
		this.outputLog(setCostLog, path, "set_cost_after_opt.csv");

		// Cleared before the rebuild because initCoverage adds to the map without resetting it.
		this.MTManager.clearCoverageMap();
		this.initCoverage(testSets);
		System.out.println("Optimized tests has 100% coverage: "
				+ this.MTManager.checkCoveredAllTuples());
		this.dispCoverageMap();
	}	
	
	
	private void dispCoverageMap(){
		int tupleTotalNum=0;
		int totalCoverNum=0;
		double averCoverNum=0;
		HashMap<Integer, int[]> tupleCoverMap= this.MTManager.getComboCoverMap();
		Set<Integer> keys=tupleCoverMap.keySet();
		
		for (Integer key : keys) {
			int[] tuplesCover= tupleCoverMap.get(key);
			int tupleNum= tuplesCover.length;
			tupleTotalNum+=tupleNum;
			for (int i = 0; i < tuplesCover.length; i++) {
				totalCoverNum += tuplesCover[i];				
			}
		}
		// Mean number of covers per tuple. For example, 9 tuples with 18 covers in total give 2.0.
		// An empty map gives 0/0, which is NaN.
		averCoverNum= (double)totalCoverNum/tupleTotalNum;
		
		System.out.println("Total Tuples: "+tupleTotalNum);
		System.out.println("Total Coverage Number: "+totalCoverNum);
		System.out.println("Average Coverage Numer: "+averCoverNum);
		System.out.println("----------------------------------------------");
		
	}

	private int computeDuplicateCoverage(byte[] bestPos) {
		int duplicateNum = 0;
		List<CTTestCase> tests = new ArrayList<CTTestCase>();
		for (int i = 0; i < bestPos.length; ++i) {
			if (bestPos[i] == 1) {
				tests.add(candidateTests.get(i));
			}
		}

		this.MTManager.startNewEvaluation();
		// add coverage corresponding to test sets in bestPos
		for (CTTestCase test : tests) {
			List<CTTuple> tuples = CTCombFinder.findSubTuples(test, this.MTManager.getStrength());
			this.MTManager.preAddCoverage(tuples);
		}

		duplicateNum = this.MTManager.preCheckDuplicateCoverageTimes();
		return duplicateNum;
	}

	private void outputLog(int[] logData, String outputPath, String fileName) {
		String pathFile = outputPath + fileName;
		String content = "";

		for (int i = 0; i < logData.length; ++i) {
			content += i + "," + logData[i] + "\n";
		}

		FileWriter writer = null;
		try {
			// The file is overwritten, not appended to. Each line holds the index and the value.
			writer = new FileWriter(pathFile, false);
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * evaluate test length of a list of test sets
	 * 
	 * @param testSets
	 */
	public int evaluateLength(List<CTTestSet> testSets) {
		int cost = 0;
		for (CTTestSet ts : testSets) {
			int testsNum = ts.getTestCases().size();
			// Length counts one unit per parameter per test. For example, 4 tests over 3
			// parameters give 12.
			testsNum *= ts.getParaSet().size();
			cost += testsNum;
		}

		return cost;
	}

	/**
	 * evaluate the cost of a list of test sets
	 * 
	 * @param testSets
	 * @param dMgr
	 */
	public int evaluateCost(List<CTTestSet> testSets, DataManager dMgr) {
		int cost = 0;

		for (CTTestSet ts : testSets) {
			cost += evaluateCost(ts, dMgr);
		}

		return cost;
	}

	public int evaluateCost(CTTestSet ts, DataManager dMgr) {
		int cost = 0;

		for (CTTestCase tc : ts.getTestCases()) {
			cost += evaluateCost(tc, dMgr);
		}

		return cost;
	}

	public int evaluateCost(CTTestCase tc, DataManager dMgr) {
		int cost = 0;
		int[] params = tc.getAllParas();
		for (int pIndex : params) {
			CTParameter p = dMgr.getGParaSet().getParameter(pIndex);
			// Cost of a test is the sum of its parameter weights. For example, weights 2, 3 and 1
			// give 6.
			cost += p.getWeight();
		}

		return cost;
	}

}
