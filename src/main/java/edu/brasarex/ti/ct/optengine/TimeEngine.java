/*
 * Runs one end-to-end experiment at strength 2 using the edge-pair paths from TCRExp. It prints
 * each path, hands the paths and parameters to CTTestCaseGenerator with an empty constraint list,
 * and generates IPOG tests into the DataManager. Then, depending on two local switches, it either
 * times essential-test selection, runs a random post-optimizer, or applies BPSO, printing per-path
 * test counts.
 */
package edu.brasarex.ti.ct.optengine;

import edu.brasarex.ti.ct.bpso.BPSOptimizer;
import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.util.ArrayList;
import java.util.List;

public class TimeEngine {

	public static void main(String[] args) {
		boolean isDebug = false;

		int t= 2;
		
		
		DataManager dMgr_ipog = new DataManager(t);
		CTTestCaseGenerator gen_ipog = new CTTestCaseGenerator();

		TCRExp exp = new TCRExp(t);
		// Must run before exp.getAllParams, since the parameter list only exists after an init
		// method has called tcrExp.
		List<CTTestSet> testSets_bpso = exp.initEdgePairTestSet();


		for (CTTestSet ts:testSets_bpso){
			System.out.print("Path " + ts.getSetName() + ": ");
			for(CTParameter p:ts.getParaSet())
				System.out.print(p.getName()+", ");
			System.out.println("");
		}
		
		gen_ipog.initTest(testSets_bpso, dMgr_ipog, exp.getAllParams());
	    

		// No forbidden tuples are supplied, so generation runs with an empty constraint list.
		List<CTTuple> fTuples = new ArrayList<CTTuple>();
		ConstraintManager cMgr = new ConstraintManager(dMgr_ipog, fTuples);
		
		// Generation stops here if the IPOG setup reports failure.
		if(!gen_ipog.initIPOGSet(dMgr_ipog, cMgr))
			return;
		gen_ipog.genIPOGTestCases(dMgr_ipog, cMgr);
		
		int testNum=0;
		int testCost_ipog=0;
		for(CTTestSet ts:dMgr_ipog.getSetOfTS()){
			testNum += ts.getTestCases().size();
			// Cost weights each test by its path length: a path of 3 parameters with 10 tests adds
			// 30.
			testCost_ipog += ts.getParaSet().size()*ts.getTestCases().size();
		}
		
		

		// Disabled by the constant above; when enabled it ends main after timing essential-test
		// selection instead of post-optimizing.
		if(isDebug){
			if(!dMgr_ipog.createSharedComboSet(cMgr)){
				System.out.println("Internal Error");
			}
			BPSOptimizer dpop = new BPSOptimizer(dMgr_ipog);
			Long startTime_ipog =System.nanoTime();
			dpop.MapToSelectEssTests(dMgr_ipog.getSetOfTS(),dMgr_ipog);
			// Elapsed nanoseconds divided by 10^9 gives seconds.
			double usedTime_ipog = (System.nanoTime()-startTime_ipog)/1000000000.0;
			System.out.println(usedTime_ipog);
			
			System.out.println("Number of Ess Tests: "+dpop.getCandidateTestsSize());
			for(CTTestSet ts:dMgr_ipog.getSetOfTS()){
				System.out.println(ts.getSetName()+": "+ts.getTestsNum());
			}
			return;
		}
		System.out.println("Combination Strength: "+t);
		System.out.println("IPOG test number: "+testNum);
		
		
		
		// Fixed to 1, so only the random post-optimizer branch runs; 2 would select BPSO.
		int switchrpop = 1;
		if(switchrpop==1){
			RandomPostOptimizer rpop = new RandomPostOptimizer(dMgr_ipog);
			new BPSOptimizer(dMgr_ipog);
						
			testNum = 0;
			testCost_ipog = 0;
			rpop.postOptimization(dMgr_ipog);
			testNum = 0;
			testCost_ipog = 0;
						
			for(CTTestSet ts:dMgr_ipog.getSetOfTS()){
				System.out.println("tests in "+ts.getSetName()+": "+ts.getTestsNum());
			}
		}else if(switchrpop==2){

			int ref_itern = 1000;
			int par_num = 100;
			
			BPSOptimizer rpop = new BPSOptimizer(dMgr_ipog);
			// Runs BPSO with the values 1000 and 100 set above, then recounts tests and cost from
			// the optimized sets.
			rpop.applyBPSO(dMgr_ipog, ref_itern, par_num);
			
			testNum = 0;
			testCost_ipog = 0;
			for(CTTestSet ts:dMgr_ipog.getSetOfTS()){
				testNum += ts.getTestCases().size();
				testCost_ipog += ts.getParaSet().size()*ts.getTestCases().size();
			}
			
			System.out.println("After post-optimization, IPOG test number: "+testNum);
		}
	}

}
