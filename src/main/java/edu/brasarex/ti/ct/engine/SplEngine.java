/*
 * Reads a combinatorial test model from a CSV file, builds a test suite with either IPOG followed
 * by random post-optimization (case 1) or IPOG-M (case 2), then reports coverage and the shared VC
 * ratio, and finally checks a separate lookup suite against the same model. The calls must run in
 * a fixed order: the reader loads the file and has its strength set, a DataManager of that
 * strength is filled by initTest, a ConstraintManager is built over it, and the shared combination
 * set is created before any generation. The DataManager and ConstraintManager built inside the
 * switch are the shared state that every later step reads.
 */
package edu.brasarex.ti.ct.engine;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.AppFileReader;
import edu.brasarex.ti.ct.ctinterface.SplFileResolver;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplEngine {
	
	public static void main(String[] args) throws IOException {
		// When true, generation is unconstrained: the ConstraintManager gets an empty tuple list,
		// the reader's local ftuples are removed, and the output file gets the "_unconstrained_"
		// suffix.
		boolean ignoreConstraints = true;		
		int algo_switch = 2;	// 1: IPOG, 2: IPOG-M
		
		// The strength also picks the input folder and file name, so with t = 2 the model is read
		// from the "2way" folder; changing t alone keeps input and strength in step.
		int t = 2;
		String str_fileFolder = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Feature_Models\\exp20190706\\modified\\" + t + "way\\";
		String fileName = "default_sut_1054_" + t + "way_forbdden.csv";
		// These are declared outside the switch because the coverage analysis after it reads them;
		// each case assigns both.
		DataManager dMgr = null;
		ConstraintManager cMgr = null;
		
		switch (algo_switch) {
			case 1: {
				AppFileReader resolver = new AppFileReader();
				resolver.readCTInputFile(str_fileFolder, fileName);
				// The strength is forced to t before getStrength is read back, so the DataManager
				// is always sized by t rather than by the value stored in the file.
				resolver.changeStrength(t);
				List<CTTestSet> testSets = resolver.getTestSets();
				List<CTParameter> allParams = resolver.getParams();
				List<CTTuple> fTuples;
				if (!ignoreConstraints) {
					fTuples = resolver.getGlobalFTuples();
				} else {
					fTuples = new ArrayList<CTTuple>();
					resolver.removeAllLocalFtuples();
				}
				int tway = resolver.getStrength();

				System.out.println("Initialize test sets...");
				CTTestCaseGenerator gen = new CTTestCaseGenerator();
				dMgr = new DataManager(tway);
				// initTest must run before the ConstraintManager is built, because that
				// constructor takes the already filled DataManager.
				gen.initTest(testSets, dMgr, allParams);			
				
				System.out.println("Initialize constraints...");
				cMgr = new ConstraintManager(dMgr, fTuples);
				// Without the shared combination set neither generator can start, so a failure
				// here stops the run with an IOException.
				if (!dMgr.createSharedComboSet(cMgr)) {
					String errString = "Fails to create shared combinations!";
					IOException io = new IOException(errString);
					throw io;
				}
				
				System.out.println("Generate tests...");
				long startTime_ipog = System.nanoTime();
				// Here a failed initialization returns quietly, skipping the statistics at the
				// end, whereas case 2 throws instead.
				if (!gen.initIPOGSet(dMgr, cMgr)) {
					return;
				}
				gen.genIPOGTestCases(dMgr, cMgr);
				// Nanoseconds are converted to seconds, e.g. 2,500,000,000 ns gives 2.5 s.
				double usedTime_ipog = (System.nanoTime() - startTime_ipog) / 1e9;
				// The IPOG count is taken before post-optimization runs on the same DataManager,
				// so the two printed counts can be compared.
				int testCaseNum_ipog = dMgr.getTotalTestCasesNum();			
				
				double usedTime_ipogpo = 0;
				RandomPostOptimizer rpop = new RandomPostOptimizer(dMgr);
				startTime_ipog = System.nanoTime();
				rpop.postOptimization(dMgr);
				usedTime_ipogpo = (System.nanoTime() - startTime_ipog) / 1e9;
				int testCaseNum_po = dMgr.getTotalTestCasesNum();
				// The post-optimization time is reported as a running total that includes the IPOG
				// time, not the post-optimization step alone.
				usedTime_ipogpo += usedTime_ipog;
				System.out.println("Combination Strength: " + tway);
				System.out.println("IPOG test case number: " + testCaseNum_ipog);
				System.out.println("IPOG cost time: " + usedTime_ipog + " s");
				System.out.println("After post-optimization, IPOG test case number: " + testCaseNum_po);
				System.out.println("Post-optimization time: " + usedTime_ipogpo + "s");
				
				break;
			}
			case 2: {
				AppFileReader resolver = new AppFileReader();
				resolver.readCTInputFile(str_fileFolder, fileName);
				resolver.changeStrength(t);
				List<CTTestSet> testSets = resolver.getTestSets();
				List<CTParameter> allParams = resolver.getParams();
				List<CTTuple> fTuples;
				if (!ignoreConstraints) {
					fTuples = resolver.getGlobalFTuples();
				} else {
					fTuples = new ArrayList<CTTuple>();
					resolver.removeAllLocalFtuples();
				}				
				int tway = resolver.getStrength();

				System.out.println("Initialize test...");
				CTTestCaseGenerator gen = new CTTestCaseGenerator();
				dMgr = new DataManager(tway);
				gen.initTest(testSets, dMgr, allParams);
				
				System.out.println("Initialize constraints...");
				cMgr = new ConstraintManager(dMgr, fTuples);
				if (!dMgr.createSharedComboSet(cMgr)) {
					String errString = "Fails to create shared combinations!";
					IOException io = new IOException(errString);
					throw io;
				}
				
				long startTime = System.nanoTime();
				// IPOG-M needs a successfully initialized test set; a failure is raised as an
				// IOException.
				if (!gen.initTestSet(dMgr, cMgr)) {
					String errString = "Fails to initialize test sets!";
					IOException io = new IOException(errString);
					throw io;					
				}
				gen.genTestCases(dMgr, cMgr);
				double usedTime = (System.nanoTime() - startTime) / 1e9;
				
				System.out.println("Input models: " + dMgr.getSetOfTS().size());
				System.out.println("IPOG-M cost time: " + usedTime + " s");
				System.out.println("Combination Strength: " + tway);
				System.out.println("IPOG-M test case number: " + dMgr.getTotalTestCasesNum());
				System.out.println("Writing output files...");
				String suffix = "_constrained_";
				if (ignoreConstraints) {
					suffix = "_unconstrained_";
				}
				// The output name replaces the ".csv" ending, e.g. "x.csv" becomes
				// "x_unconstrained_tests.csv" when constraints are ignored.
				int index = fileName.indexOf(".csv");
				fileName = fileName.substring(0, index);
				fileName = fileName + suffix + "tests.csv";
				// Only the IPOG-M branch writes its suite to a file.
				SplFileResolver.writeTestSets(dMgr, str_fileFolder, fileName);
				break;
			}
		}
		
		StatisticAnalyzer analyzer = new StatisticAnalyzer();
		// Coverage and the shared ratio are measured over the test sets left in dMgr, which after
		// case 1 are the post-optimized ones.
		double rate = analyzer.analyzeCoverageRate(
				dMgr.getSetOfTS(), dMgr, cMgr, 2);
		System.out.println("Coverage rate: " + rate);
		
		rate = analyzer.analyzeSharedVCRatio(dMgr.getSetOfTS(), dMgr, cMgr);
		System.out.println("Shared VC Ratio: " + rate);
		
		// combine the IPOGMM with look up test suite
		str_fileFolder = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Feature_Models\\exp20190706\\LOOKUP_EXP\\";
		fileName = "model_u1054.xml.2way.csv";
		// The lookup suite is read with dMgr passed in, so its tests are expressed against the
		// model already loaded above.
		List<CTTestSet> lookupTestSets = SplFileResolver.transformLookupTests(str_fileFolder, fileName, dMgr);
		
		// A fresh optimizer on the same DataManager is used only for its tuple manager, to measure
		// the lookup suite instead of generating tests.
		RandomPostOptimizer rpop_lookup = new RandomPostOptimizer(dMgr);
		
		rpop_lookup.initialCoverage(lookupTestSets, rpop_lookup.getTupleManager());
		// Prints whether the lookup tests cover every tuple the tuple manager tracks.
		System.out.println("100 % Coverage rate by look up: " + rpop_lookup.getTupleManager().checkCoveredAllTuples());
	}

}
