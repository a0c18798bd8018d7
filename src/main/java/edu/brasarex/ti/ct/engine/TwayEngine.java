/*
 * Runs one t-way generation for a single named system and coverage level, reading the model either
 * from a folder of CTE files or from one CSV file, then builds tests with IPOG plus random
 * post-optimization (case 1) or IPOG-M (case 2). Both paths fill the same DataManager through
 * initTest, attach a ConstraintManager with an empty forbidden tuple list, and must create the
 * shared combination set before generating. Afterwards the final test sets in the DataManager are
 * analyzed for coverage, and for IPOG-M also for the shared VC ratio and per-test details.
 */
package edu.brasarex.ti.ct.engine;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.AppFileReader;
import edu.brasarex.ti.ct.ctinterface.CteFileResolver;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.util.ArrayList;
import java.util.List;

public class TwayEngine {

	public static void main(String[] args) throws Exception {		
		int t = 2;				// combination strength
		int testCaseNum = 0;	// number of tests in IPOGM
		double usedTime = 0;	// cost time of IPOGM
		int testCaseNum_ipog = 0;	// number of tests in IPOG
		double usedTime_ipog = 0;   // cost time of IPOG
		boolean isInputCTEFile = false;		// whether the input is in CTE format
		boolean isOutputCTEFile = false;	// whether the output is in CTE format
		
		String sut = "iosched";
		String Coverage = "Coverage4";
		int algo_switch = 2;	// 1: IPOG, 2: IPOG-M
		String fatherPath = "D:\\Projects\\Inputs\\IPOGMM\\twayTesting\\";	
		String outFileFolder = "";
		
		// The DataManager takes its strength straight from t, independent of what the input file
		// declares.
		DataManager dMgr = new DataManager(t);
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		CteFileResolver resolver = null;
		AppFileReader reader = null;
		List<CTTestSet> testSets = null;
		List<CTParameter> params = null;
		// CTE input is read from a folder per system and coverage level; CSV input is a single
		// file named from both, e.g. "iosched_Coverage4.csv".
		if (isInputCTEFile) {
			String infileFolder = fatherPath + "CTEFiles\\" + sut + "\\" + Coverage + "\\";
			outFileFolder = fatherPath + "CTEFiles\\" + "output\\" + sut + "\\" + Coverage + "\\";
			resolver = new CteFileResolver(t);
			testSets = resolver.constructInputSets(infileFolder);
			params = resolver.getAllParams();
		} else {
			String inFileFolder = fatherPath + sut + "\\";
			String fileName = sut + "_" + Coverage + ".csv";
			reader = new AppFileReader();
			reader.readCTInputFile(inFileFolder, fileName);
			testSets = reader.getTestSets();
			params = reader.getParams();
			reader.changeStrength(t);
		}
		// Both input formats meet here, so generation code does not depend on the file format.
		gen.initTest(testSets, dMgr, params);
			
		// The empty list means no tuples are forbidden.
		List<CTTuple> fTuples = new ArrayList<CTTuple>();
		ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
		if (!dMgr.createSharedComboSet(cMgr)) {
			// On failure the DataManager's contents are cleared before the run ends.
			dMgr.deleteAll();
			return;
		}
		
		switch (algo_switch) {
		case 1: {
			Long startTime_ipog = System.nanoTime();
			if (!gen.initIPOGSet(dMgr, cMgr)) return;
			gen.genIPOGTestCases(dMgr, cMgr);
			usedTime_ipog = (System.nanoTime() - startTime_ipog) / 1e9;
			// The suite is written with mode 1 before post-optimization and mode 2 after it, so
			// both states can be kept.
			if (isOutputCTEFile)
				resolver.outputAsCTEFiles(outFileFolder, 1, dMgr);
						
			testCaseNum_ipog = dMgr.getTotalTestCasesNum();
			
			RandomPostOptimizer rpop = new RandomPostOptimizer(dMgr);
			startTime_ipog = System.nanoTime();
			rpop.postOptimization(dMgr);
			// The reported post-optimization time adds the IPOG time, so it is the total for the
			// whole pipeline.
			double usedTime_ipogpo = usedTime_ipog + (System.nanoTime() - startTime_ipog) / 1e9;
			if (isOutputCTEFile)
				resolver.outputAsCTEFiles(outFileFolder, 2, dMgr);
			
			System.out.println("IPOG cost time: " + usedTime_ipog + " s");
			System.out.println("Combination Strength: " + t);
			System.out.println("IPOG test case number: " + testCaseNum_ipog);
			
			testCaseNum = dMgr.getTotalTestCasesNum();
			System.out.println("After post-optimization, IPOG test case number: " + testCaseNum);
			System.out.println("Post-optimization time: " + usedTime_ipogpo + "s");
			break;
		}
		case 2: {
			long startTime = System.nanoTime();
			// A failed initialization ends the run before any statistics are printed.
			if (!gen.initTestSet(dMgr, cMgr)) return;
			gen.genTestCases(dMgr, cMgr);
			usedTime = (System.nanoTime() - startTime) / 1e9;
			testCaseNum = dMgr.getTotalTestCasesNum();
			System.out.println("IPOG-M cost time: " + usedTime + " s");
			System.out.println("Combination Strength: " + t);
			System.out.println("IPOG-M test case number: " + testCaseNum);
			if (isOutputCTEFile)
				resolver.outputAsCTEFiles(outFileFolder, 3, dMgr);
			break;
		}
		}		
		
		StatisticAnalyzer analyzer = new StatisticAnalyzer();
		// In case 1 this measures the post-optimized suite, since post-optimization works on the
		// same DataManager.
		double rate = analyzer.analyzeCoverageRate(
				dMgr.getSetOfTS(), dMgr, cMgr, 2);
		switch (algo_switch) {
		case 1: {
			System.out.println("Coverage rate in IPOGPO: " + rate);
			break;
		}
		case 2: {
			System.out.println("Coverage rate in IPOGM: " + rate);
			rate = analyzer.analyzeSharedVCRatio(
					dMgr.getSetOfTS(), dMgr, cMgr);
			System.out.println("Shared VC Ratio: " + rate);
			// Only the IPOG-M branch runs the per-test analysis and the shared VC ratio.
			analyzer.analyzeTestsInEachTest(dMgr);
			break;
		}
		}
	}

}
