/*
 * Checks that ConstraintManager builds a checker per test set from the forbidden tuples that fall
 * within that set. Setup makes six parameters P0 to P5 with three values each, four forbidden
 * tuples, and two overlapping sets: TS1 with P0 to P4 and TS2 with P1 to P5.
 */
package edu.brasarex.ti.ct.datamanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctalgorithm.IPOGMTest;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConstraintManagerTest {
	List<CTParameter> list_globalParas;
	List<CTTestSet> list_testSets;
	List<CTTuple> fTuples;
	int t;

	@Before
	public void setUp() throws Exception {
		this.list_globalParas = new ArrayList<CTParameter>();
		this.fTuples = new ArrayList<CTTuple>();
		this.list_testSets = new ArrayList<CTTestSet>();
		this.t = 2;
		
		CTTestSet TS1 = new CTTestSet("TS1", t);
		CTTestSet TS2 = new CTTestSet("TS2", t);
		
		//initialize parameters
		for(int i = 0; i < 6; i++) {
			CTParameter P = new CTParameter("P" + i);
			for(int j = 0; j < (3); j++){
				P.addValue(i + "" + j);
			}
			this.list_globalParas.add(P);
		}
		 
		
		//initialize forbidden tuples
		int[] fParams1 = {1,2,3};
		// Unset entries stay 0, so this forbids P1=0, P2=1, P3=2.
		int[] fVals1 = new int[3]; fVals1[1] = 1; fVals1[2] = 2;
		int[] fParams2 = {1,4};
		int[] fVals2 = new int[2];  // P1 = 0 && P4 = 0, forbidden
		int[] fParams3 = {1,2};
		// Forbids P1=1 together with P2=0.
		int[] fVals3 = new int[2]; fVals3[0] = 1;
		// Params are {0, 5} with values {0, 0}, a tuple that neither set contains whole.
		int[] fParams4 = new int[2]; fParams4[1] = 5;
		int[] fVals4 = new int[2];
		CTTuple ft1 = new CTTuple(fParams1, fVals1);
		CTTuple ft2 = new CTTuple(fParams2, fVals2);
		CTTuple ft3 = new CTTuple(fParams3, fVals3);
		CTTuple ft4 = new CTTuple(fParams4, fVals4);
		this.fTuples.add(ft1);
		this.fTuples.add(ft2);
		this.fTuples.add(ft3);
		this.fTuples.add(ft4);

		//distribute the parameters to the TS
		
		for(int i = 0; i < 5; i++) {
			TS1.addParameter(list_globalParas.get(i));
		}
		
		for(int i = 1; i < 6; i++) {
			TS2.addParameter(list_globalParas.get(i)); //P1 - P5
		}
		
		//add testsets
		list_testSets.add(TS1);
		list_testSets.add(TS2);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testCheckValidity() {
		// Each set checks the forbidden tuples over its own parameters only.
		DataManager dMgr = new DataManager(t);
		new CTTestCaseGenerator().initTest(list_testSets, dMgr, list_globalParas);
		ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
		CTTestSet ts1 = list_testSets.get(0);
		for (int i = 0; i < 3; i++)
			assertFalse(cMgr.checkValidity(dMgr, ts1, fTuples.get(i)));
		// ft4 needs P5, which TS1 lacks, so it is not related to TS1 and passes.
		assertTrue(cMgr.checkValidity(dMgr, ts1, fTuples.get(3)));
		assertTrue(cMgr.checkValidity(dMgr, ts1, IPOGMTest.tuple(1, 2, 2, 0)));
		// ft1 to ft3 use only P1 to P4 and so relate to TS1, while ft4 does not.
		assertEquals(3, cMgr.findSetRelatedTuples(ts1, fTuples).size());
		List<CTTuple> tuples = CTCombFinder.findValCombos(dMgr.getGParaSet(), new int[] {1, 4});
		cMgr.filterInvalidTuple(tuples, list_testSets.get(1), dMgr);
		// Of the P1 and P4 value pairs, three values each, TS2 forbids only P1=0 with P4=0, so
		// eight remain.
		assertEquals(8, tuples.size());
	}

}
