package edu.brasarex.ti.ct.ctappdata;

import static org.junit.Assert.fail;

import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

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
			
			// Each parameter gets between 1 and 10 values at random, so results can differ between
			// runs.
			int randomSize = (int)(Math.random() * 10) +1;
			
			for(int j = 0; j < randomSize; j++){
					
				P.addValue(i+""+j);
			}
			
			list_globalParas.add(P);
		}
		
		//assign parameters to TestSets
		for(int i = 0; i < 5; i++){
			// TS1 gets P0-P4, TS2 gets P1-P5 and TS3 gets P5-P9. TS1 and TS2 share four parameters
			// and TS2 and TS3 share P5, all as the same CTParameter objects.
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

	@Test
	public void testGenNewCombo() {
		fail("Not yet implemented");
	}
	
	@Test
	public void testComputeCapacity(){
		fail("Not yet implemented");
	}
	
}
