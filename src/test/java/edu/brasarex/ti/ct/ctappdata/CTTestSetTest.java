/*
 * Tests CTTestSet on three randomly sized parameter sets with strength 3: combination generation
 * for the next parameter, index stamping in clones, and capacity scoring. Each test starts from
 * initTS1, which prepares the sets through IPOGMTest.init.
 */
package edu.brasarex.ti.ct.ctappdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctalgorithm.CTCoverageChecker;
import edu.brasarex.ti.ct.ctalgorithm.IPOGMTest;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CTTestSetTest {

	
	//testset involved:
	List<CTParameter> list_globalParas;
	List<CTTestSet> list_testSets;
	int t;
	
	@Before
	public void setUp() throws Exception {
		this.list_globalParas = new ArrayList<CTParameter>();
		this.list_testSets = new ArrayList<CTTestSet>();
		
		t = 3;
		
		CTTestSet TS1 = new CTTestSet("TS1", t);
		CTTestSet TS2 = new CTTestSet("TS2", t);
		CTTestSet TS3 = new CTTestSet("TS3", t);
		
		//Generate some random param dataset
		for(int i = 0 ; i < 10; i++){
			CTParameter P = new CTParameter("P"+i);
			
			// Each parameter gets 1 to 10 values at random, so the assertions count combos and
			// relations rather than exact tuple numbers.
			int randomSize = (int)(Math.random() * 10) +1;
			
			for(int j = 0; j < randomSize; j++){
					
				P.addValue(i+""+j);
			}
			
			list_globalParas.add(P);
		}
		
		//assign parameters to TestSets
		for(int i = 0; i < 5; i++){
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

	DataManager dMgr;
	ConstraintManager cMgr;
	CTTestSet ts;
	int p;

	/**
	 * IPOG-M set-up: TS1 starts with P0, its only unique parameter, and two shared ones; p, its
	 * next parameter, makes one shared combination with those two.
	 */
	private void initTS1() {
		dMgr = new DataManager(t);
		cMgr = IPOGMTest.init(dMgr, list_testSets, list_globalParas, new ArrayList<CTTuple>());
		ts = list_testSets.get(0);
		// p is the first parameter in sorted order that is not yet current.
		for (int pIndex : ts.getSortedParaSet())
			if (!ts.containPara(pIndex)) {
				p = pIndex;
				break;
			}
	}

	@Test
	public void testGenNewCombo() {
		initTS1();
		List<CTParaCombo> combos = ts.genNewCombo(dMgr, p);
		// The three current parameters give C(3,2) = 3 pairs, each joined with p.
		assertEquals(3, combos.size());
		CTParaCombo shared = null;
		for (CTParaCombo combo : combos) {
			assertTrue(combo.getParaOrderInCombo(p) >= 0);
			if (dMgr.isSharedCombo(combo))
				shared = combo;
			else
				assertEquals(combo.getCardinality(), combo.getUncoveredTupleNum());
		}
		// the shared combination is the data manager's instance; once covered it is left out
		assertSame(dMgr.getSharedCombo(shared.getListOfParaGlobalIndex()), shared);
		for (CTTuple tuple : shared.getAllMissingTuples())
			shared.setValueComboCover(tuple.getAllValues(), dMgr.getGParaSet());
		assertEquals(2, ts.genNewCombo(dMgr, p).size());
	}
	
	@Test
	public void testSetCloneKeepsTheSetIndexOfItsTests() {
		initTS1();
		// Set after initialisation, so the tests already in ts keep their earlier index; only the
		// clone's copies are stamped with 2 through addTestCase.
		ts.setIndex(2);
		CTTestSet clone = ts.setClone();
		assertTrue(clone.getTestsNum() > 0);
		for (CTTestCase tc : clone.getTestCases())
			assertEquals(2, tc.getTSIndex());
	}
	
	@Test
	public void testComputeCapacity(){
		// weight x tuples the existing tests could cover once p is added
		initTS1();
		List<CTParaCombo> shared = ts.genNewSharedCombo(dMgr, p);
		assertEquals(1, shared.size());
		shared.get(0).setCombWeight(2);
		int matches = CTCoverageChecker.checkComboMatches(ts, shared.get(0), dMgr);
		assertTrue(matches > 0);
		ts.computeCapacity(shared, dMgr, cMgr);
		// A delta of 0 requires the float sum to equal 2 * matches exactly.
		assertEquals(2 * matches, ts.getCapacity(), 0);
	}
	
}
