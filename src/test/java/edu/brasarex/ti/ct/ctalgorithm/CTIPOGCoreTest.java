package edu.brasarex.ti.ct.ctalgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * IPOG核心算法的测试方法
 */
public class CTIPOGCoreTest {

	DataManager dMgr;
	ConstraintManager cMgr;
	CTTestSet ts;
	int p;
	List<CTParaCombo> combos;

	/**
	 * One set of three 2-valued parameters: its first two parameters start in all 4 value pairs;
	 * p, the third, is added to every test with the given value.
	 */
	@Before
	public void setUp() throws Exception {
		List<CTParameter> ps = IPOGMTest.params(2, 2, 2);
		ts = IPOGMTest.set("TS", 2, ps, 0, 1, 2);
		dMgr = new DataManager(2);
		cMgr = IPOGMTest.init(dMgr, new ArrayList<CTTestSet>(Arrays.asList(ts)), ps, new ArrayList<CTTuple>());
		p = ts.getSortedParaSet()[2];
		combos = ts.genNewValidCombo(p, dMgr, cMgr);
		ts.addCurPara(p);
		ts.setLocalOrder(combos);
	}

	private void addP(int value) {
		for (CTTestCase tc : ts.getTestCases())
			tc.addPair(p, value);
	}

	/** a tuple of the combo: its first parameter with value a, p with value b */
	private CTTuple tuple(CTParaCombo combo, int a, int b) {
		return IPOGMTest.tuple(combo.getListOfParaGlobalIndex()[0], a, p, b);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testCoverTuple() {
		// No test can take p=1: a new test holds the tuple, the other parameter don't-care.
		addP(0);
		CTParaCombo combo = combos.get(0);
		Assert.assertTrue(CTIPOGCore.coverTuple(ts, dMgr, cMgr, combos, combo, tuple(combo, 1, 1), p));
		assertEquals(5, ts.getTestsNum());
		assertEquals(1, dMgr.getNewAddedNum());
		CTTestCase added = ts.getTestCases().get(4);
		assertEquals(1, added.getPair(combo.getParaLocalOrders()[0]).getVIndex());
		assertEquals(1, added.getPair(2).getVIndex());
		assertEquals(MacroDef.DontCare, added.getPair(combos.get(1).getParaLocalOrders()[0]).getVIndex());
		assertEquals(3, combo.getUncoveredTupleNum());
	}

	@Test
	public void testCoverTupleUsingExistingTestCase() {
		// A test holding the tuple covers it; no test can take p=1, and none is added.
		addP(0);
		CTParaCombo combo = combos.get(0);
		assertTrue(CTIPOGCore.coverTupleUsingExistingTestCase(ts, dMgr, cMgr, combos, combo, tuple(combo, 1, 0), p));
		assertEquals(3, combo.getUncoveredTupleNum());
		assertFalse(CTIPOGCore.coverTupleUsingExistingTestCase(ts, dMgr, cMgr, combos, combo, tuple(combo, 1, 1), p));
		assertEquals(4, ts.getTestsNum());
		assertEquals(3, combo.getUncoveredTupleNum());
	}

	@Test
	public void testCoverComboWithPriority() {
		// Don't-care values of p are filled to cover all 4 tuples, and no test is added.
		addP(MacroDef.DontCare);
		CTParaCombo combo = combos.get(0);
		assertTrue(CTIPOGCore.coverComboWithPriority(ts, dMgr, cMgr, combos, combo, p));
		assertEquals(0, combo.getUncoveredTupleNum());
		assertEquals(4, ts.getTestsNum());
		for (CTTestCase tc : ts.getTestCases())
			assertTrue(tc.getPair(2).getVIndex() >= 0);
	}

	@Test
	public void testVerticalExtensionWithPriority() {
		// Without unique combos, shared ones are left for the other sets: nothing changes.
		addP(0);
		for (CTParaCombo combo : combos)
			combo.setIsShared(true);
		assertTrue(CTIPOGCore.verticalExtensionWithPriority(ts, dMgr, cMgr, combos, p));
		assertEquals(4, ts.getTestsNum());
		assertEquals(2, combos.size());
		combos.get(1).setIsShared(false);
		assertTrue(CTIPOGCore.verticalExtensionWithPriority(ts, dMgr, cMgr, combos, p));
		assertEquals(6, ts.getTestsNum());
		assertEquals(1, combos.size());
	}

}
