/*
 * Unit tests for StatisticAnalyzer covering four behaviours: remapping a test's values to the
 * set's current parameter order, measuring t-way coverage rate, computing binomial coefficients,
 * and counting how often tuples are covered. Models and sets are built with IPOGMTest helpers, and
 * some are filled by CTTestCaseGenerator before the analyzer runs. Each check then reads the
 * analyzer's return value or the counters it keeps after a run. Every test uses the strength t set
 * in setUp.
 */
package edu.brasarex.ti.ct.datamanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctalgorithm.IPOGMTest;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatisticAnalyzerTest {
	
	String path;
	String fileName;
	/**
	 * Interaction strength shared by the tests and passed to DataManager and the set helpers.
	 */
	int t;

	/**
	 * Runs before each test, so every test starts with strength 2 and the same output folder.
	 */
	@Before
	public void setUp() throws Exception {
		
		t = 2;
		path = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\iosched\\Coverage2\\";
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testAdjustValuesInTestCase() {
		// Tests read in the set's parameter order (A, B, A again) end in current order, B first.
		List<CTParameter> ps = IPOGMTest.params(2, 3);
		CTTestSet ts = IPOGMTest.set("TS", t, ps, 0, 1, 0);
		DataManager dMgr = new DataManager(t);
		// The generator prepares the set against the data manager, then the set's test list is
		// reset, so the one case added next is read back at index 0.
		new CTTestCaseGenerator().initTest(new ArrayList<CTTestSet>(Arrays.asList(ts)), dMgr, ps);
		ts.initTestCaseSet();
		// Parameter 0 appears twice, with value 1 both times.
		ts.addTestCase(new CTTestCase(new CTTuple(new int[] {0, 1, 0}, new int[] {1, 2, 1})));
		new StatisticAnalyzer().adjustValuesInTestCase(ts, dMgr);
		CTTestCase tc = ts.getTestCases().get(0);
		assertEquals(Arrays.asList(1, 0), ts.getCurParaSet());
		assertEquals(2, tc.getTupleSize());
		// Pair 0 comes from the middle entry: parameter 1, value 2. The two parameter-0 entries
		// end as the single pair with value 1.
		assertEquals(1, tc.getPair(0).getPIndex());
		assertEquals(2, tc.getPair(0).getVIndex());
		assertEquals(1, tc.getPair(1).getVIndex());
	}
	
	@Test
	public void testAnalyzeCoverageRate() {
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = IPOGMTest.model(new ArrayList<CTTuple>(), cMgr, false);
		// Generated tests for every set should leave no 2-way combination uncovered, so the rate
		// must be exactly 1.0.
		new CTTestCaseGenerator().genTestCases(dMgr, cMgr[0]);
		StatisticAnalyzer s = new StatisticAnalyzer();
		assertEquals(1.0, s.analyzeCoverageRate(dMgr.getSetOfTS(), dMgr, cMgr[0], 2), 0);
		assertEquals(0, s.getUncoveredVCNum());
		assertTrue(s.getTotalTupleNum() > 0);
	}
	
	@Test
	public void testAnalyzeCoverageRate2() {
		// Without the tests of TS3 its unique combinations count as uncovered.
		ConstraintManager[] cMgr = new ConstraintManager[1];
		DataManager dMgr = IPOGMTest.model(new ArrayList<CTTuple>(), cMgr, false);
		new CTTestCaseGenerator().genTestCases(dMgr, cMgr[0]);
		// Index 2 is the third set, TS3.
		dMgr.getSetOfTS().get(2).getTestCases().clear();
		StatisticAnalyzer s = new StatisticAnalyzer();
		double rate = s.analyzeCoverageRate(dMgr.getSetOfTS(), dMgr, cMgr[0], 2);
		assertTrue(s.getUncoveredVCNum() > 0);
		// Rate is covered over total: for example, 100 tuples with 10 uncovered give 0.9.
		assertEquals((double) (s.getTotalTupleNum() - s.getUncoveredVCNum()) / s.getTotalTupleNum(), rate, 1e-9);
		assertTrue(s.getUniqueInvolvedSets().contains("TS3"));
	}

	@Test
	public void testComputeCombo() {
		StatisticAnalyzer analyzer = new StatisticAnalyzer();
		// Because 95 > 100 − 95, this computes C(100,5): 100·99·98·97·96 / 120 = 75,287,520.
		long sum = analyzer.ComputeCombo(100,95);
		System.out.println("C(100,95) = " + sum);
		assertEquals(75287520L, sum);
		// Choosing more items than exist yields 0.
		assertEquals(0L, analyzer.ComputeCombo(5, 6));
	}
	
	@Test
	public void testAnalyzeTupleCoverNum() {
		// C(n,t) tuples per test: 4 and 3 parameters with 5 and 2 tests give 6*5 + 3*2.
		List<CTParameter> ps = IPOGMTest.params(2, 2, 2, 2);
		List<CTTestSet> sets = Arrays.asList(IPOGMTest.set("A", t, ps, 0, 1, 2, 3), IPOGMTest.set("B", t, ps, 0, 1, 2));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured to check the printed total, and the finally block restores
		// it even if the call throws.
		System.setOut(new PrintStream(buf));
		try {
			new StatisticAnalyzer().analyzeTupleCoverNum(sets, new DataManager(t), new int[] {5, 2});
		} finally {
			System.setOut(out);
		}
		// 6·5 + 3·2 = 30 + 6 = 36.
		assertTrue(buf.toString().contains("Total cover times of 2-tuples: 36"));
	}

}
