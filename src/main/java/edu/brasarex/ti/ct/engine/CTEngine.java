/*
 * Runs one of three experiment modes, chosen by the constant cmp_with_magic: IPOG-M generation
 * over .cte inputs, generation with IPOG or IPOG-M followed by a coverage check of the written
 * tests, or a plain count of test cases in a folder. The generating modes share one pipeline: a
 * CteFileResolver reads the input sets, CTTestCaseGenerator.initTest loads them into a
 * DataManager, a ConstraintManager is built over that DataManager, and createSharedComboSet builds
 * the combinations to cover. Only after that are initial tests seeded and generation run, and the
 * System.nanoTime timings cover generation only.
 */
package edu.brasarex.ti.ct.engine;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.CteFileResolver;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.util.ArrayList;
import java.util.List;

public class CTEngine {
	// ***********************************
	// main entry for test cases generation
	// ***********************************
	public static void main(String[] args) {
		// Input folder of .cte files; mode 1 overwrites it with a path built from sut and
		// Coverage, and mode 2 reads it unchanged.
		String str_fileFolder = "C:\\Users\\exampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\cyclos\\Coverage3\\";
		String str_fileFolder2 = "C:\\Users\\exampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\cyclos\\Coverage3-optimized\\";
		String str_IPOGMFolder = "C:\\Users\\exampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\cyclos\\Coverage3-IPOGM\\";

		// Fixed at 1, so only the comparison branch runs unless this value is edited.
		int cmp_with_magic = 1;//0:only run for IPOG-M; 1:cmp for IPOG-M and Magic; 2:test case statistics
		if (cmp_with_magic == 0) {
			int t = 2;
			// data manager initiate
			DataManager dMgr = new DataManager(t);
			// test case generator initiate
			CTTestCaseGenerator gen = new CTTestCaseGenerator();

			// file IO initiate
			CteFileResolver resolver = new CteFileResolver(t);
			// The parameters handed to initTest below come from this same resolver after it has
			// parsed the folder.
			List<CTTestSet> testSets = resolver.constructInputSets(str_fileFolder);
			// add files into dMgr
			gen.initTest(testSets, dMgr, resolver.getAllParams());
			
			// constraint management
			List<CTTuple> fTuples = new ArrayList<CTTuple>();
			// fTuples starts empty, so the constraint manager is given no tuples from here.
			ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
			
			// create solution combinations
			if (!dMgr.createSharedComboSet(cMgr)) {
				dMgr.deleteAll();
				return;// if ValueCol Set is empty, then return.
			}
			
			//add initial tests into dMgr
			if(!gen.initTestSet(dMgr, cMgr)){
				// A false result from seeding ends the run here without the deleteAll call used
				// above.
				return;
			}
			
			// 不要将文件IO所用的时间加上
			Long startTime2 = System.nanoTime();
			//test cases generation
			gen.genTestCases(dMgr,cMgr);
			
			// results output
			List<CTTestSet> tests = dMgr.getSetOfTS();
			// Converts nanoseconds to seconds, e.g. a difference of 2,500,000,000 gives 2.5.
			double usedTime = (double) (System.nanoTime() - startTime2) / 1000000000;
			for (CTTestSet set : tests) {
			}
			int testCaseNum = 0;
			// These counts come from re-reading .cte files on disk, not from dMgr: first the
			// original folder, then the optimized one.
			testCaseNum = resolver.countAllTestCaseNum(str_fileFolder);
			System.out.println("");
			System.out.println("Number of original test cases: " + testCaseNum);
			testCaseNum = resolver.countAllTestCaseNum(str_fileFolder2);
			System.out.println("Number of optimized test cases: " + testCaseNum);
			
			// 算法计算出的覆盖测试套件的测试用例数目
			testCaseNum = 0;
			System.out.println("-----IPOG-M Test Cases----");
			// Sums case counts over the generated sets, e.g. sets holding 3 and 5 cases give 8.
			for (CTTestSet ts : tests) {
				testCaseNum += ts.getTestCases().size(); //nTestCase
			}
			System.out.println("IPOG-M test case number:" + testCaseNum);
			System.out.println("IPOG-M cost time:" + usedTime + " s");
			
		} else if (cmp_with_magic == 1) {
			int t = 2;
			int testCaseNum = 0;
			//time cost
			double usedTime = 0;
			
			String sut = "k9mail";	
			String Coverage = "Coverage2";
			
			String fatherPath = "C:\\Users\\exampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\";
			String twayPath = "2_way_testing\\";
			// With sut k9mail and Coverage Coverage2 the input is fatherPath +
			// sut\k9mail\Coverage2\, while the output folders sit under 2_way_testing\k9mail\ with
			// the suffixes -IPOGM, -IPOG and -IPOGPO.
			str_fileFolder = fatherPath + "sut\\" + sut + "\\" + Coverage + "\\";
			str_IPOGMFolder = fatherPath + twayPath + sut + "\\" + Coverage + "-IPOGM\\"; 
			String str_IPOGFolder = fatherPath + twayPath + sut + "\\" + Coverage + "-IPOG\\";
			String str_IPOGPOFolder = fatherPath + twayPath + sut + "\\" + Coverage + "-IPOGPO\\";
			
			/**------------------------ for IPOG-M, IPOG, IPOG-PO --------------------*/
			// initiate dMgr、gen
			DataManager dMgr = new DataManager(t);
			CTTestCaseGenerator gen = new CTTestCaseGenerator();

			// add input files into dMgr
			CteFileResolver resolver = new CteFileResolver(t);
			List<CTTestSet> testSets = resolver.constructInputSets(str_fileFolder);
			
			// add files into dMgr
			gen.initTest(testSets, dMgr, resolver.getAllParams());
			// categorize the exclude constraints
			List<CTTuple> fTuples = new ArrayList<CTTuple>();
			// hold all exclude constraints of "exclude"
			ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);

			// create solution combinations
			if (!dMgr.createSharedComboSet(cMgr)) {
				dMgr.deleteAll();
				return;
			}
			/**------------------------ for IPOG-M, IPOG, IPOG-PO --------------------*/
			
			String coverPath = "";
			
			// Fixed at 2, so IPOG-M runs; the same value also picks the folder the coverage check
			// reads and the report printed at the end.
			int algo_switch = 2;//1:IPOG; 2:IPOG-M
			switch (algo_switch) {
			case 1:
				//1.IPOG
				coverPath = str_IPOGFolder;
				double usedTime_ipog = 0;
				Long startTime_ipog = System.nanoTime();
				// IPOG seeds its initial tests through initIPOGSet instead of initTestSet.
				if(!gen.initIPOGSet(dMgr,cMgr)){
					return;
				}
				gen.genIPOGTestCases(dMgr,cMgr);
				usedTime_ipog = (double) (System.nanoTime() - startTime_ipog) / 1000000000;
				

				double usedTime_ipogpo = 0;
				// Post-optimization runs on the dMgr that IPOG just filled and is timed on its
				// own.
				RandomPostOptimizer rpop = new RandomPostOptimizer(dMgr);
				startTime_ipog = System.nanoTime();
				rpop.postOptimization(dMgr);
				usedTime_ipogpo = (double) (System.nanoTime() - startTime_ipog) / 1000000000;
				
				// These counts are read from the files in the IPOG and IPOG-PO folders, not from
				// dMgr.
				testCaseNum = resolver.countAllTestCaseNum(str_IPOGFolder);
				System.out.println("IPOG cost time: "+usedTime_ipog+" s");
				System.out.println("Combination Strength: "+t); 	
				System.out.println("IPOG test case number: "+ testCaseNum); 
				
				testCaseNum = resolver.countAllTestCaseNum(str_IPOGPOFolder);
				System.out.println("After post-optimization, IPOG test case number: "+ testCaseNum); 
				System.out.println("Post-optimization time: "+usedTime_ipogpo+"s"); 
				
				break;
			case 2:
				//2.IPOG-M
				coverPath = str_IPOGMFolder;
				long startTime = System.nanoTime();
				// initial add test sets into dMgr
				if(!gen.initTestSet(dMgr,cMgr)){
					return;
				}
				gen.genTestCases(dMgr,cMgr);	
				usedTime = (double) (System.nanoTime() - startTime) / 1000000000;
				System.out.println("IPOG-M cost time: "+usedTime+" s");
				System.out.println("Combination Strength: "+t); 	
				// In this case the counts come straight from dMgr after generation.
				System.out.println("IPOG-M test case number: "+ dMgr.getTotalTestCasesNum()); 
				System.out.println("New added tests number :"+ dMgr.getNewAddedNum()); 
				break;
			default:
				break;
			}
			
			/**------------------------ for testing the above generated test cases --------------------*/			
			//测试通过L组测试用例得到的最终的覆盖情况
			//*******************************************
			// data manager initiate
			//*******************************************
			CTTestCaseGenerator gen_cover = new CTTestCaseGenerator();

			// file IO initiate
			CteFileResolver r_cover = new CteFileResolver(t);
			// A fresh DataManager and resolver rebuild the test space from the files in coverPath,
			// but the cMgr built over the first DataManager is reused for their combinations.
			DataManager dMgr_cover = new DataManager(t);
			
			//put all tests into the magform
			List<CTTestSet> list_ts_cover = r_cover.constructOPInputSets(coverPath);
			// initiate system
			gen_cover.initTest(list_ts_cover, dMgr_cover, r_cover.getAllParams());

			// create solution combinations
			if (!dMgr_cover.createSharedComboSet(cMgr)) {
				dMgr_cover.deleteAll();
				return;
			}
			StatisticAnalyzer sar_cover = new StatisticAnalyzer();
			// Rate over the sets read back from coverPath, computed with mode argument 1.
			double rate = sar_cover.analyzeCoverageRate(list_ts_cover, dMgr_cover, cMgr, 1);
		
			
			switch (algo_switch) {
			case 1:
				//1.IPOG	
				System.out.println("Coverage rate in IPOG: "+rate);

				break;
			case 2:
				//2.IPOG-M
				
				System.out.println("Coverage rate in IPOGM: "+rate);
				System.out.println("Shared: ");
				// Prints the tuples the analyzer reports as uncovered, shared ones first and then
				// unique ones, each rendered against dMgr_cover.
				for(CTTuple tuple : sar_cover.getUncoveredSharedTuples()){
					System.out.println(tuple.toString(dMgr_cover));
				}
				
				System.out.println("Unique: ");			
				for(CTTuple tuple : sar_cover.getUncoveredUniqueTuples()){
					System.out.println(tuple.toString(dMgr_cover));
				}
				break;
			default:
				break;
			}

		} else if (cmp_with_magic == 2) {
			//test cases statistics part
			int t = 2;
			CteFileResolver resolver = new CteFileResolver(t);
			List<CTTestSet> testSets = resolver.constructInputSets(str_fileFolder);
			int num = 0;
			for(CTTestSet ts : testSets){
				String setName = ts.getSetName();					
				// Each set maps to folder + setName + ".cte", e.g. a set named Login gives
				// ...Login.cte; the count from each file is added to num.
				String setPath = str_fileFolder + setName + ".cte";
				int tmpNum = resolver.countTestCaseNum(setPath);
				num += tmpNum;
			}

			System.out.println("In "+str_fileFolder);
			System.out.println("Total test cases number: "+num);

		}
		
	}
}
