/*
 * Builds a model of three test sets that share parameters, generates tests with IPOG-M (or with
 * IPOG per set, optionally followed by the random post-optimizer or BPSO) and checks the result by
 * brute-force enumeration in assertFullCoverage. The static helpers are also used by other tests.
 * model hands its ConstraintManager back through a one-element array, because it must also return
 * the DataManager. The two BPSO tests duplicate a test of TS1 so that some tests cover nothing
 * uniquely.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.bpso.BPSOptimizer;
import edu.brasarex.ti.ct.bpso.Particle;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * IPOG-M and IPOG runs on models sharing parameters, checked by enumeration (IPOG-M with forbidden
 * tuples: CTTestCaseGeneratorTest.testgenTestCases); helpers for the other tests.
 */
public class IPOGMTest {

	/** Parameters P0..Pn-1, Pi with sizes[i] values "i0", "i1", ... */
	public static List<CTParameter> params(int... sizes) {
		List<CTParameter> ps = new ArrayList<CTParameter>();
		for (int i = 0; i < sizes.length; i++) {
			CTParameter p = new CTParameter("P" + i);
			for (int j = 0; j < sizes[i]; j++)
				p.addValue(i + "" + j);
			ps.add(p);
		}
		return ps;
	}

	/**
	 * Each set gets the very CTParameter objects of ps, in idx order, so sets built from one list
	 * share parameter objects; that sharing is what makes them overlap.
	 */
	public static CTTestSet set(String name, int t, List<CTParameter> ps, int... idx) {
		CTTestSet ts = new CTTestSet(name, t);
		for (int i : idx)
			ts.addParameter(ps.get(i));
		return ts;
	}

	/**
	 * The two arrays hold parameter indexes and value indexes in parallel: tuple(1, 2, 2, 0) is P1
	 * = its value 2 and P2 = its value 0.
	 */
	public static CTTuple tuple(int p1, int v1, int p2, int v2) {
		return new CTTuple(new int[] { p1, p2 }, new int[] { v1, v2 });
	}

	/** initTest, constraint manager, shared combos and initTestSet */
	public static ConstraintManager init(DataManager dMgr, List<CTTestSet> sets, List<CTParameter> ps, List<CTTuple> fts) {
		// The steps run in dependency order: the ConstraintManager is built from dMgr after
		// initTest has registered the sets, and the shared combo set takes that manager. Each step
		// must report true.
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		assertTrue(gen.initTest(sets, dMgr, ps));
		ConstraintManager cMgr = new ConstraintManager(dMgr, fts);
		assertTrue(dMgr.createSharedComboSet(cMgr));
		assertTrue(gen.initTestSet(dMgr, cMgr));
		return cMgr;
	}

	/** TS1 (P0..P3), TS2 (P1..P4), TS3 (P3..P5), t = 2, set up for IPOG-M (or IPOG) */
	public static DataManager model(List<CTTuple> fts, ConstraintManager[] cMgr, boolean ipog) {
		// The domain sizes are 3, 2, 3, 2, 3, 2. TS1 and TS2 share P1 to P3, and TS2 and TS3 share
		// P3 and P4.
		List<CTParameter> ps = params(3, 2, 3, 2, 3, 2);
		List<CTTestSet> sets = new ArrayList<CTTestSet>(Arrays.asList(set("TS1", 2, ps, 0, 1, 2, 3),
				set("TS2", 2, ps, 1, 2, 3, 4), set("TS3", 2, ps, 3, 4, 5)));
		DataManager dMgr = new DataManager(2);
		// The IPOG-M path only initialises; callers generate the tests themselves. The IPOG path
		// below generates every set's tests here and does not build the shared combo set, so the
		// BPSO tests call createSharedComboSet themselves.
		if (!ipog) {
			cMgr[0] = init(dMgr, sets, ps, fts);
			return dMgr;
		}
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		gen.initTest(sets, dMgr, ps);
		cMgr[0] = new ConstraintManager(dMgr, fts);
		assertTrue(gen.initIPOGSet(dMgr, cMgr[0]));
		gen.genIPOGTestCases(dMgr, cMgr[0]);
		return dMgr;
	}

	static boolean holds(CTTestCase tc, CTTuple tuple) {
		// n counts the test pairs that match a pair of the tuple by parameter and value index;
		// when n reaches the tuple size, every pair of the tuple was found in the test.
		int n = 0;
		for (CTPVPair pair : tuple.getAllPairs())
			for (CTPVPair p : tc.getAllPairs())
				if (p.getPIndex() == pair.getPIndex() && p.getVIndex() == pair.getVIndex())
					n++;
		return n == tuple.getTupleSize();
	}

	/** Tests hold all parameters of their set, no don't-care, no forbidden tuple; each valid t-way value combination of a set is in a test of a set having its parameters */
	public static void assertFullCoverage(DataManager dMgr, ConstraintManager cMgr, List<CTTuple> fts) {
		for (CTTestSet ts : dMgr.getSetOfTS()) {
			// A test must hold exactly one pair per parameter of its set, and a negative value
			// index would be a don't-care.
			int[] params = CTCombFinder.findNonDuplicateParams(dMgr, ts);
			for (CTTestCase tc : ts.getTestCases()) {
				assertEquals(params.length, tc.getTupleSize());
				for (int v : tc.getAllValues())
					assertTrue(v >= 0);
				for (CTTuple ft : fts)
					assertFalse(holds(tc, ft));
			}
			for (CTParaCombo combo : CTCombFinder.findTwayCombs(params, dMgr.getStrength()))
				for (CTTuple vc : CTCombFinder.findValCombos(dMgr.getGParaSet(), combo.getListOfParaGlobalIndex())) {
					// covered starts true for a combination the set's constraints reject, so only
					// valid combinations have to be found. A test of any set counts, provided that
					// set's IDM contains the combination's parameters.
					boolean covered = !cMgr.checkValidity(dMgr, ts, vc);
					for (CTTestSet ts2 : dMgr.getSetOfTS())
						for (CTTestCase tc : ts2.getTestCases())
							covered |= ts2.containComboInIDM(combo) && holds(tc, vc);
					assertTrue(ts.getSetName() + vc.toString2(dMgr), covered);
				}
		}
	}

	@Test
	public void testIPOGMCoversSharedModels() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = model(new ArrayList<CTTuple>(), cMgr, false);
		// With no forbidden tuples, generation must leave every shared combination with no
		// uncovered tuple.
		new CTTestCaseGenerator().genTestCases(dMgr, cMgr[0]);
		assertFullCoverage(dMgr, cMgr[0], new ArrayList<CTTuple>());
		for (CTParaCombo combo : dMgr.getSharedComboList())
			assertEquals(0, combo.getUncoveredTupleNum());
	}

	/** IPOG per set, then the optimizer: coverage stays full, no set grows */
	@Test
	public void testRandomPostOptimization() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = model(new ArrayList<CTTuple>(), cMgr, true);
		// The sizes are recorded before the optimizer runs, so that each set can be checked
		// afterwards for not having grown.
		int[] before = new int[3];
		for (int i = 0; i < 3; i++)
			before[i] = dMgr.getSetOfTS().get(i).getTestsNum();
		new RandomPostOptimizer(dMgr).postOptimization(dMgr);
		assertFullCoverage(dMgr, cMgr[0], new ArrayList<CTTuple>());
		for (int i = 0; i < 3; i++)
			assertTrue(dMgr.getSetOfTS().get(i).getTestsNum() <= before[i]);
	}

	@Test
	public void testApplyBPSO() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = model(new ArrayList<CTTuple>(), cMgr, true);
		new BPSOptimizer(dMgr).applyBPSO(dMgr, 5, 4);
		assertFullCoverage(dMgr, cMgr[0], new ArrayList<CTTuple>());
		// its logs go to fixed Windows paths, i.e. files in the working directory
		for (String f : new String[] { "cost", "set_size_before_opt", "set_cost_before_opt", "set_size_after_opt", "set_cost_after_opt" })
			new File("C:\\Users\\user\\Desktop\\WorkingApps\\CTOptimization\\TCR\\" + f + ".csv").delete();
	}

	/** A test and its copy cover nothing uniquely: both become candidates; none is lost */
	@Test
	public void testMapToSelectEssTests() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = model(new ArrayList<CTTuple>(), cMgr, true);
		assertTrue(dMgr.createSharedComboSet(cMgr[0]));
		CTTestSet ts = dMgr.getSetOfTS().get(0);
		// Adding a copy of the first test of TS1 gives two tests that cover exactly the same
		// tuples.
		ts.addTestCase(ts.getTestCases().get(0).copy());
		int total = dMgr.getTotalTestCasesNum();
		BPSOptimizer opt = new BPSOptimizer(dMgr);
		opt.MapToSelectEssTests(dMgr.getSetOfTS(), dMgr);
		assertTrue(opt.getCandidateTestsSize() >= 2);
		// Every candidate is taken out of its set, so the tests left plus the candidates add up to
		// the total before the mapping.
		assertEquals(total, dMgr.getTotalTestCasesNum() + opt.getCandidateTestsSize());
	}

	/** A particle that moves to a covering position gets that position's fitness as its best */
	@Test
	public void testUpdatePBestOfCoveringMove() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = model(new ArrayList<CTTuple>(), cMgr, true);
		assertTrue(dMgr.createSharedComboSet(cMgr[0]));
		CTTestSet ts = dMgr.getSetOfTS().get(0);
		ts.addTestCase(ts.getTestCases().get(0).copy());
		BPSOptimizer opt = new BPSOptimizer(dMgr);
		opt.MapToSelectEssTests(dMgr.getSetOfTS(), dMgr);
		// A position of all ones selects every candidate test.
		byte[] all = new byte[opt.getCandidateTestsSize()];
		Arrays.fill(all, (byte) 1);
		Particle p = new Particle(), q = new Particle();
		// p is first evaluated at the all-zero position, and its pbest is then set to
		// Integer.MAX_VALUE. After p moves to all ones, updatePBest must leave pbest equal to the
		// positive fitness that q computes for that same position.
		p.setPos(new byte[all.length]);
		opt.computeFitness(p, dMgr);
		p.setPbest(Integer.MAX_VALUE);
		p.setPos(all);
		opt.updatePBest(p, dMgr);
		q.setPos(all);
		opt.computeFitness(q, dMgr);
		assertTrue(q.getFitness() > 0);
		assertEquals(q.getFitness(), p.getPbest());
	}
}
