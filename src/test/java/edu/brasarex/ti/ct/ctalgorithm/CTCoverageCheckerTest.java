/*
 * Tests the coverage checker on test set TS3 at strength 3, where each parameter has two values.
 * When the fourth parameter p is added, the first three already appear in all 8 value
 * combinations. initTS3 builds that state and fills the shared fields that the test methods read.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import static org.junit.Assert.assertEquals;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CTCoverageCheckerTest {
    List<CTParameter> list_globalParas;
    List<CTTestSet> list_testSets;
    int t;
      
    
    @Before
	public void setUp() throws Exception {
		// Ten parameters P0 to P9 get two values each; TS1, TS2 and TS3 take P0–P4, P1–P5 and
		// P5–P9 respectively.
		list_globalParas=new ArrayList<CTParameter>();
		list_testSets=new ArrayList<CTTestSet>();
		t=3;
		CTTestSet TS1=new CTTestSet("TS1",t);
		CTTestSet TS2=new CTTestSet("TS2",t);
		CTTestSet TS3=new CTTestSet("TS3",t);
		
		//方法一：初始化参数
		for(int i=0;i<10;i++){
			CTParameter P=new CTParameter("P"+i);
			int randomSize=2;
			for(int j=0;j<randomSize;j++)
				P.addValue(""+i+j);
			list_globalParas.add(P);
		}
				
		for(int i=0;i<5;i++){
			TS1.addParameter(list_globalParas.get(i));
			TS2.addParameter(list_globalParas.get(i+1));
			TS3.addParameter(list_globalParas.get(i+5));
		}	
		list_testSets.add(TS1);
		list_testSets.add(TS2);
		list_testSets.add(TS3);
				

	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Filled by initTS3 and read by the test methods, each of which calls initTS3 first.
	 */
	DataManager dMgr;
	CTTestSet ts;
	int p;
	List<CTParaCombo> combos;

	/** TS3 starts with its first 3 parameters in all 8 value combinations; p, the next, joins them (last slot) */
	private void initTS3() {
		dMgr = new DataManager(t);
		IPOGMTest.init(dMgr, list_testSets, list_globalParas, new ArrayList<CTTuple>());
		ts = list_testSets.get(2);
		assertEquals(8, ts.getTestsNum());
		p = ts.getSortedParaSet()[3];
		combos = ts.genNewCombo(dMgr, p);
		for (CTParaCombo combo : combos)
			assertEquals(8, CTCoverageChecker.checkComboMatches(ts, combo, dMgr));
		ts.addCurPara(p);
		ts.setLocalOrder(combos);
	}

	@Test
	public void testCheckSingleComboCoverage() {
		// Before p is current (in initTS3): each value pair of the present parameters is in 2
		// tests, and p has 2 values, so all 8 tuples match. Once p is current: none.
		initTS3();
		for (CTParaCombo combo : combos)
			assertEquals(0, CTCoverageChecker.checkComboMatches(ts, combo, dMgr));
	}

	@Test
	public void testCheckcombosCoverage() {
		initTS3();
		CTTestCase tc = ts.getTestCases().get(0);
		// A sum of 3 means value 1 completes an uncovered tuple in three combinations; marking the
		// first combination's tuple covered drops the sum to 2.
		assertEquals(3, CTCoverageChecker.checkCombosCoverage(tc, dMgr, combos, p, 1));
		tc.addPair(p, 1);
		CTIPOGCore.setComboCoverage(tc, combos.get(0), dMgr);
		assertEquals(2, CTCoverageChecker.checkCombosCoverage(tc, dMgr, combos, p, 1));
		// A null list returns 0 before any combination is checked.
		assertEquals(0, CTCoverageChecker.checkCombosCoverage(tc, dMgr, null, p, 1));
	}

	@Test
	public void testCheckcomboCoverage() {
		// 1 while the tuple the value completes is uncovered, 0 once covered or with a don't-care.
		initTS3();
		CTTestCase tc = ts.getTestCases().get(0);
		CTParaCombo combo = combos.get(1);
		assertEquals(1, CTCoverageChecker.checkComboCoverage(tc, dMgr, combo, p, 0));
		tc.addPair(p, 0);
		CTIPOGCore.setComboCoverage(tc, combo, dMgr);
		assertEquals(0, CTCoverageChecker.checkComboCoverage(tc, dMgr, combo, p, 0));
		assertEquals(1, CTCoverageChecker.checkComboCoverage(tc, dMgr, combo, p, 1));
		// Writing DontCare into the column of the combination's first parameter makes
		// checkComboCoverage return 0, even for the still-uncovered value 1.
		tc.getPair(combo.getParaLocalOrders()[0]).setVIndex(MacroDef.DontCare);
		assertEquals(0, CTCoverageChecker.checkComboCoverage(tc, dMgr, combo, p, 1));
	}

	@Test
	public void testCheckIsCovered() {
		//含通配符，其余位置相等
		int[] src1={MacroDef.DontCare,MacroDef.DontCare,0};
		int[] target1={1,1,0};
		int result=CTCoverageChecker.checkIsCovered(src1, target1);
		Assert.assertTrue(result==1);
		
		//完全相等
		int[] src2={1,1,0,1,0};
		int[] target2={1,1,0,1,0};
		result=CTCoverageChecker.checkIsCovered(src2, target2);
		Assert.assertTrue(result==2);
		
		//不覆盖
		int[] src3={MacroDef.DontCare,0,0};
		int[] target3={1,1,0};
		result=CTCoverageChecker.checkIsCovered(src3, target3);
		Assert.assertTrue(result==0);
		
		//长度不相等
		int[] src4={MacroDef.DontCare,0,0};
		int[] target4={1,1,0,1};
		result=CTCoverageChecker.checkIsCovered(src4, target4);
		Assert.assertTrue(result==-1);
	}
	
}
