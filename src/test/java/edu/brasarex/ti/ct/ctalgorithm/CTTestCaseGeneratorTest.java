package edu.brasarex.ti.ct.ctalgorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CTTestCaseGeneratorTest {

	/**
	 * Parameters P0..P5 in index order; the tuple indices below use this same numbering.
	 */
	List<CTParameter> list_globalParas;
	List<CTTestSet> list_testSets,list_testSets2;
	List<CTTuple> fTuples;
	/**
	 * Interaction strength, passed to every test set and to the DataManager.
	 */
	int t;
	@Before
	public void setUp() throws Exception {
		list_globalParas = new ArrayList<CTParameter>();
		fTuples = new ArrayList<CTTuple>();	

		list_testSets = new ArrayList<CTTestSet>();			
		list_testSets2 = new ArrayList<CTTestSet>();	
		t = 2;
		
		CTTestSet TS1, TS2, TS3, TS4;
		// TS1/TS2 feed testgenTestCases; TS3/TS4 have the same parameters but go into
		// list_testSets2.
		TS1 = new CTTestSet("TS1", t);
		TS2 = new CTTestSet("TS2", t);
		TS3 = new CTTestSet("TS3", t);
		TS4 = new CTTestSet("TS4", t);
		
		// set of parameter: P_0, P_1, P_2, P_3, P_4, P_5
		for (int i = 0; i < 6; i++) {			
			CTParameter P = new CTParameter("P" + i);					
			// values of P_i: "i0", "i1", ..., "ii"
			int randomSize = (1 + i) ;
			for (int j = 0; j < randomSize; j++){
				// Values are numbered by position j; the tuples refer to values by this index.
				P.addValue(i + "" + j);
			}		
			
			list_globalParas.add(P);			
		}
		
		//ft1=(P1=0, P4=4)
		int[] fParams1;
		int[]  fVals1;
		int[]  fParams2;
		int[]  fVals2;
		//ft2=(P0=0, P4=1)
		fParams1 = new int[]{1,4};
		// Relies on Java zero-filling new arrays: fParams2 becomes {0,4}, meaning P0 and P4.
		fParams2 = new int[2]; fParams2[1]=4;
		// fVals1 becomes {0,4}: P1 takes value index 0 and P4 takes index 4, the last of its five
		// values.
		fVals1 = new int[2]; fVals1[1]=4;
		// fVals2 becomes {0,1}, giving P0=0 and P4=1 as stated above.
		fVals2 = new int[2]; fVals2[1]=1;
		//ft3=(P2=1, P4=1)
		int[] fParams3;
		int[] fVals3;
		fParams3 = new int[]{2,4};
		// Index 1 exists for P2 (three values) and P4 (five values).
		fVals3 = new int[]{1,1};
		
		CTTuple ft1 = new CTTuple(fParams1, fVals1);
		CTTuple ft2 = new CTTuple(fParams2, fVals2);
		CTTuple ft3 = new CTTuple(fParams3, fVals3);
		
		fTuples.add(ft1);
		fTuples.add(ft2);
		fTuples.add(ft3);		
		
		// TS1 and TS3 cover P0..P4, while TS2 and TS4 cover P1..P5, so each pair shares P1..P4.
		for (int i = 0; i < 5; i++) {
			TS1.addParameter(list_globalParas.get(i));
			TS3.addParameter(list_globalParas.get(i));
		}
		for (int i = 1; i < 6; i++) {
			TS2.addParameter(list_globalParas.get(i));
			TS4.addParameter(list_globalParas.get(i));
		}
		list_testSets2.add(TS3);
		list_testSets2.add(TS4);
		
		list_testSets.add(TS1);
		list_testSets.add(TS2);
		
	}

	@After
	public void tearDown() throws Exception {
	}

	CTTestSet ts1;
	DataManager dMgr;
	ConstraintManager cMgr;

	/** IPOG-M set-up of TS1, TS2 with the forbidden tuples, up to initTestSet */
	private void init() {
		ts1 = list_testSets.get(0);
		dMgr = new DataManager(t);
		cMgr = IPOGMTest.init(dMgr, list_testSets, list_globalParas, fTuples);
	}

	@Test
	public void testInitTest() {
		// Order by value-set size: P5 first. P1..P4 are in both sets, P0 and P5 in one.
		DataManager dMgr = new DataManager(t);
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		assertFalse(gen.initTest(new ArrayList<CTTestSet>(), dMgr, list_globalParas));
		assertTrue(gen.initTest(list_testSets, dMgr, list_globalParas));
		assertArrayEquals(new int[] {5, 4, 3, 2, 1, 0}, dMgr.getGParaSet().getGlobalParaIndex());
		assertArrayEquals(new int[] {4, 3, 2, 1, 0}, list_testSets.get(0).getSortedParaSet());
		assertEquals(1, list_testSets.get(1).getIndex());
		assertEquals(Arrays.asList(4, 3, 2, 1), dMgr.getSParaSet().getSharedParasList());
		assertTrue(list_globalParas.get(5).getIsUnique());
		assertEquals(2, list_globalParas.get(3).getLocalRelation().size());
	}

	@Test
	public void testInitTestSet() {
		// TS1 starts with (P4,P0): P0 has one value, so ft2 forbids P4=1 in TS1; TS2 with (P5,P4).
		init();
		assertEquals(6, dMgr.getSharedComboList().size());
		assertEquals(Arrays.asList(4, 0), ts1.getCurParaSet());
		assertEquals(4, ts1.getTestsNum());
		for (CTTestCase tc : ts1.getTestCases())
			assertNotEquals(1, tc.getPair(0).getVIndex());
		assertEquals(30, list_testSets.get(1).getTestsNum());
	}

	@Test
	public void testHorizontalExtension() {
		// P3 is appended to every test; the unique (P3,P0) takes 4 distinct values.
		init();
		CTIPOGCore.horizontalExtension(ts1, dMgr, cMgr, ts1.genNewValidCombo(3, dMgr, cMgr), 3);
		assertEquals(Arrays.asList(4, 0, 3), ts1.getCurParaSet());
		Set<Integer> values = new HashSet<Integer>();
		for (CTTestCase tc : ts1.getTestCases())
			values.add(tc.getPair(2).getVIndex());
		assertEquals(4, values.size());
		assertEquals(4, ts1.getTestsNum());
	}

	@Test
	public void testCoverTuple() {
		// A don't-care position of an existing test takes the tuple's value; no test is added.
		init();
		List<CTParaCombo> combos = ts1.genNewValidCombo(3, dMgr, cMgr);
		CTParaCombo unique = combos.get(1);
		assertFalse(unique.getIsShared());
		ts1.addCurPara(3);
		for (CTTestCase tc : ts1.getTestCases())
			tc.addPair(3, MacroDef.DontCare);
		ts1.setLocalOrder(combos);
		assertTrue(CTIPOGCore.coverTuple(ts1, dMgr, cMgr, combos, unique, IPOGMTest.tuple(3, 2, 0, 0), 3));
		assertEquals(4, ts1.getTestsNum());
		assertEquals(2, ts1.getTestCases().get(0).getPair(2).getVIndex());
		assertEquals(3, unique.getUncoveredTupleNum());
	}

	@Test
	public void testCoverCombo() {
		init();
		List<CTParaCombo> combos = ts1.genNewValidCombo(3, dMgr, cMgr);
		CTIPOGCore.horizontalExtension(ts1, dMgr, cMgr, combos, 3);
		CTParaCombo shared = dMgr.getSharedCombo(new int[] {4, 3});
		assertTrue(shared.getUncoveredTupleNum() > 0);
		assertTrue(CTIPOGCore.coverCombo(ts1, dMgr, cMgr, combos, shared, 3));
		assertEquals(0, shared.getUncoveredTupleNum());
		assertTrue(ts1.getTestsNum() > 4);
	}

	@Test
	public void testVerticalExtension() {
		// IPOG on TS1: every combination with P3 gets covered and leaves the list.
		init();
		List<CTParaCombo> combos = ts1.genNewComboWithNoShare(dMgr, 3);
		List<CTParaCombo> all = new ArrayList<CTParaCombo>(combos);
		CTIPOGCore.horizontalExtension(ts1, dMgr, cMgr, combos, 3);
		assertTrue(CTIPOGCore.verticalExtension(ts1, dMgr, cMgr, combos, 3));
		assertTrue(combos.isEmpty());
		for (CTParaCombo combo : all)
			assertEquals(0, combo.getUncoveredTupleNum());
		assertEquals(ts1.getTestsNum() - 4, dMgr.getNewAddedNum());
	}

	@Test
	public void testIPOGAlgo() {
		init();
		assertTrue(CTIPOGCore.IPOGAlgo(ts1, dMgr, cMgr, 3));
		assertTrue(ts1.containPara(3));
		assertFalse(CTIPOGCore.IPOGAlgo(ts1, dMgr, cMgr, 3));
	}

	@Test
	public void testVerticalExtensionWithPriority() {
		// The unique (P3,P0) is covered and leaves the list; the shared (P4,P3) stays.
		init();
		List<CTParaCombo> combos = ts1.genNewValidCombo(3, dMgr, cMgr);
		CTParaCombo unique = combos.get(1);
		CTIPOGCore.horizontalExtension(ts1, dMgr, cMgr, combos, 3);
		unique.resetCoverage(dMgr.getGParaSet());
		assertTrue(CTIPOGCore.verticalExtensionWithPriority(ts1, dMgr, cMgr, combos, 3));
		assertEquals(0, unique.getUncoveredTupleNum());
		assertEquals(Arrays.asList(dMgr.getSharedCombo(new int[] {4, 3})), combos);
	}

	@Test
	public void testExtendCurSet() {
		// P4, then P3, join both sets; the shared (P4,P3) ends covered.
		init();
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		gen.extendCurSet(dMgr, cMgr, 4);
		gen.extendCurSet(dMgr, cMgr, 3);
		for (CTTestSet ts : list_testSets)
			assertTrue(ts.containPara(3));
		assertEquals(0, dMgr.getSharedCombo(new int[] {4, 3}).getUncoveredTupleNum());
	}

	@Test
	public void algoComparison() {
		// IPOG-M covers shared combinations once: no more tests than IPOG per set (both complete).
		init();
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		gen.genTestCases(dMgr, cMgr);
		DataManager dMgr2 = new DataManager(t);
		gen.initTest(list_testSets2, dMgr2, list_globalParas);
		ConstraintManager cMgr2 = new ConstraintManager(dMgr2, fTuples);
		assertTrue(gen.initIPOGSet(dMgr2, cMgr2));
		gen.genIPOGTestCases(dMgr2, cMgr2);
		System.out.println("IPOG-M: " + dMgr.getTotalTestCasesNum() + ", IPOG: " + dMgr2.getTotalTestCasesNum());
		IPOGMTest.assertFullCoverage(dMgr2, cMgr2, fTuples);
		assertTrue(dMgr.getTotalTestCasesNum() <= dMgr2.getTotalTestCasesNum());
	}

	@Test
	public void testgenTestCases() {
		// The DataManager is built with the same strength t as the test sets.
		DataManager dMgr = new DataManager(t);	
		CTTestCaseGenerator gen = new CTTestCaseGenerator();;		
		// initTest must run before the ConstraintManager is created, which is given dMgr and the
		// forbidden tuples.
		gen.initTest(list_testSets, dMgr, list_globalParas);		
		ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
		
		// If the shared combination set cannot be built, the manager's data is cleared and the
		// test fails without generating anything.
		if (!dMgr.createSharedComboSet(cMgr)) {
			dMgr.deleteAll();
			fail("no shared combination set");
		}
		
		// The test also fails if the initial test set cannot be built.
		if (!gen.initTestSet(dMgr, cMgr)) {
			fail("no initial test set");
		}		
		gen.genTestCases(dMgr, cMgr);
		List<CTTestSet> testSets = dMgr.getSetOfTS();
		for (CTTestSet ts : testSets) {
			String tString = ts.toString(dMgr);
			System.out.println(tString);
		}
		
		StatisticAnalyzer s = new StatisticAnalyzer();
		// The literal 2 is the ctrl switch (current parameters), not the strength.
		double rate = s.analyzeCoverageRate(testSets, dMgr, cMgr, 2);
		System.out.println(rate);
		assertEquals(1.0, rate, 0);
		IPOGMTest.assertFullCoverage(dMgr, cMgr, fTuples);
		assertTrue(cMgr.checkSetsValidity(dMgr, testSets));
		
		s.analyzeTestSetsValidity(testSets, dMgr, cMgr);
	}

	@Test
	public void testSelectPComboMinOverlapOfMixedLengths() {
		// (P0,P1) is fully fixed; (P1,P2,P3) has two fixed parameters and P3 still unfixed.
		CTGlobalParaSet gs = new CTGlobalParaSet();
		gs.initGlobalParaSetWithParams(IPOGMTest.params(2, 2, 2, 2));
		CTParaCombo a = new CTParaCombo(2), b = new CTParaCombo(3);
		for (int p : new int[] { 0, 1 })
			a.addParaIndex(p);
		for (int p : new int[] { 1, 2, 3 })
			b.addParaIndex(p);
		a.createBitmap(gs);
		b.createBitmap(gs);
		boolean[] fixed = { true, true, true, false };
		assertSame(b, MPICTCore.selectPCombo_minOverlap(fixed, new ArrayList<CTParaCombo>(Arrays.asList(a, b))));
	}
}
