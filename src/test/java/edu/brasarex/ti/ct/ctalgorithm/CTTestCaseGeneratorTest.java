package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;

import java.util.ArrayList;
import java.util.List;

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

	@Test
	public void testInitTest() {
		throw new Error("Unresolved compilation problem: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n");
	}

	@Test
	public void testInitTestSet() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n");
	}

	@Test
	public void testHorizontalExtension() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method horizontalExtension(CTTestSet, DataManager, ConstraintManager, List<CTParaCombo>, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, List<CTParaCombo>, int)\n");
	}

	@Test
	public void testCoverTuple() {
		Assert.fail();
	}

	@Test
	public void testCoverCombo() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method horizontalExtension(CTTestSet, DataManager, ConstraintManager, List<CTParaCombo>, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, List<CTParaCombo>, int)\n\tThe method coverCombo(CTTestSet, DataManager, ConstraintManager, List<CTParaCombo>, CTParaCombo, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, List<CTParaCombo>, CTParaCombo, int)\n");
	}

	@Test
	public void testVerticalExtension() {
		Assert.fail();
	}

	@Test
	public void testIPOGAlgo() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method IPOGAlgo(CTTestSet, DataManager, ConstraintManager, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, int)\n");
	}

	@Test
	public void testVerticalExtensionWithPriority() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method horizontalExtension(CTTestSet, DataManager, ConstraintManager, List<CTParaCombo>, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, List<CTParaCombo>, int)\n\tThe method verticalExtensionWithPriority(CTTestSet, DataManager, ConstraintManager, List<CTParaCombo>, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, List<CTParaCombo>, int)\n");
	}

	@Test
	public void testExtendCurSet() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method extendCurSet(DataManager, ConstraintManager, int) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager, int)\n");
	}

	@Test
	public void algoComparison() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method IPOGAlgo(CTTestSet, DataManager, ConstraintManager, int) in the type CTIPOGCore is not applicable for the arguments (CTTestSet, DataManager, int)\n\tThe method extendCurSet(DataManager, ConstraintManager, int) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager, int)\n");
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
		// test ends without generating anything.
		if (!dMgr.createSharedComboSet(cMgr)) {
			dMgr.deleteAll();
			return;
		}
		
		// The test also ends early, still passing, if the initial test set cannot be built.
		if (!gen.initTestSet(dMgr, cMgr)) {
			return;
		}		
		gen.genTestCases(dMgr, cMgr);
		List<CTTestSet> testSets = dMgr.getSetOfTS();
		// Results are only printed; the test fails only if a call throws.
		for (CTTestSet ts : testSets) {
			String tString = ts.toString(dMgr);
			System.out.println(tString);
		}
		
		StatisticAnalyzer s = new StatisticAnalyzer();
		// The literal 2 equals t; change both together.
		double rate = s.analyzeCoverageRate(testSets, dMgr, cMgr, 2);
		System.out.println(rate);
		
		s.analyzeTestSetsValidity(testSets, dMgr, cMgr);
	}
}
