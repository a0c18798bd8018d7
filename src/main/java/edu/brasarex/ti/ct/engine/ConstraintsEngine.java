/*
 * Command-line driver that reads a CSV input model and builds a constrained combinatorial test
 * space of strength t. It then generates tests either with IPOG followed by random
 * post-optimization, or with IPOG-M, and writes the results under a folder derived from the
 * arguments. An AppFileReader supplies test sets and parameters, initTest loads them into a
 * DataManager, and a ConstraintManager is built over it. A false result from createSharedComboSet
 * stops the run before any generation. After IPOG-M, a StatisticAnalyzer computes a shared VC
 * ratio that is saved to CSV.
 */
package edu.brasarex.ti.ct.engine;

import com.csvreader.CsvWriter;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.AppFileReader;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;
import edu.brasarex.ti.ct.reduction.RandomPostOptimizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConstraintsEngine {

	public static void main(String[] args) throws IOException {
		// When true, hard-coded paths and settings replace the command-line arguments.
		boolean isDebug = false;
		// Controls whether each algorithm's tests and the ratio CSV are written to outPath.
		boolean selectOutputFiles = true;
		
		
		//analysis setting
		boolean isAnalyze = false;
		int analysisType = 0;
		/*	0：for the first step
		 * 	1：for the second step
		 * 	2：for time analysis
		 */
		
		String fatherPath = "";
		
		String fileName = "";
		String outPath = "";

		// 1:IPOG and IPOG-PO;2:IPOG-M
		int algo_switch = -1;
		int t = -1;
		
		String group = "";
		String sut = "";
		String Coverage = "";
		
		if (isDebug) {
			fatherPath = "D:\\Projects\\Inputs\\IPOGMM\\constrained\\";

			t = 2;

			algo_switch = 2;
			group = "group1";
			sut = "iosched";
			Coverage = "Coverage2";
		
			analysisType = 0;

			
		} else {
			// Six arguments are read in order: folder, strength, algorithm switch, sut, coverage
			// and group. Fewer than six throws ArrayIndexOutOfBoundsException, and a non-numeric
			// strength or switch throws NumberFormatException.
			fatherPath = args[0];
			
			t = Integer.parseInt(args[1]);
			
			algo_switch = Integer.parseInt(args[2]);
			sut = args[3];
			Coverage = args[4];
			group = args[5];
			
		}
		
		// output the arguments for debug
		for(int i=0;i<args.length; i++){
			System.out.println(args[i]);
		}
		
		String inFileFolder = "";		
		// group0, in any letter case, reads the CSV straight from the sut folder, while other
		// groups use a per-coverage subfolder. E.g. group1, iosched and Coverage2 give
		// inFileFolder fatherPath\iosched\iosched_Coverage2\, file group1_iosched_Coverage2.csv
		// and outPath inFileFolder + group1\.
		if(group.equalsIgnoreCase("group0")){
			inFileFolder = fatherPath + "\\" + sut + "\\";
			fileName = sut + "_" + Coverage + ".csv";
			outPath = inFileFolder+sut+"_"+Coverage+"\\";
		}
		else{
			inFileFolder = fatherPath + "\\" + sut + "\\" + sut + "_" + Coverage + "\\";
			fileName = group + "_" + sut + "_" + Coverage + ".csv";
			outPath = inFileFolder + group  + "\\";
		}
		
		//Read input model
		AppFileReader reader = new AppFileReader();
		reader.readCTInputFile(inFileFolder,fileName);
		
		//put all tests into the magform
		List<CTTestSet> testSets = reader.getTestSets();
		List<CTParameter> params = reader.getParams();
		// The strength from the arguments is applied to the reader's model after its sets and
		// parameters are fetched; the DataManager below gets the same t.
		reader.changeStrength(t);

		// data manager initiate
		DataManager dMgr = new DataManager(t);
		// test case generator initiate
		CTTestCaseGenerator gen = new CTTestCaseGenerator();

		// initiate system
		gen.initTest(testSets, dMgr, params);
		// categorize the exclude constraints

		List<CTTuple> fTuples = new ArrayList<CTTuple>();

		// hold all exclude constraints of
		// "exclude"
		ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
		

		// create solution combinations
		if (!dMgr.createSharedComboSet(cMgr)) {
			dMgr.deleteAll();
			return;// if ValueCol Set is empty, then return.
		}
		
		
		switch (algo_switch) {
		
		case 1:
			double usedTime_ipog = 0;
			Long startTime_ipog = System.nanoTime();
			if(!gen.initIPOGSet(dMgr,cMgr)){
				return;
			}
			gen.genIPOGTestCases(dMgr,cMgr);
			usedTime_ipog = (double) (System.nanoTime() - startTime_ipog) / 1000000000;
			// The third argument tags the output: 1 after IPOG, 2 after IPOG-PO, 3 after IPOG-M.
			if(selectOutputFiles)
				reader.writeTestsFile(outPath,usedTime_ipog,1,dMgr);
			
			System.out.println("IPOG tests number: "+dMgr.getTotalTestCasesNum());
			System.out.println("IPOG time cost: "+usedTime_ipog);
			//********************************************
			//*******************  IPOG-PO  *************
			//********************************************
			double usedTime_ipogpo = 0;
			RandomPostOptimizer rpop = new RandomPostOptimizer(dMgr);
			startTime_ipog = System.nanoTime();
			// Post-optimization works on the same dMgr, so the count printed next is read after it
			// has run.
			rpop.postOptimization(dMgr);
			usedTime_ipogpo = (double) (System.nanoTime() - startTime_ipog) / 1000000000;
			// The reported IPOG-PO time is cumulative, e.g. 1.2 s of IPOG plus 0.3 s of
			// post-optimization prints 1.5.
			usedTime_ipogpo = usedTime_ipogpo + usedTime_ipog;
			System.out.println("IPOG-PO tests number: "+dMgr.getTotalTestCasesNum());
			System.out.println("IPOG-PO time cost: "+usedTime_ipogpo);
			
			if(selectOutputFiles)
				reader.writeTestsFile(outPath,usedTime_ipogpo,2,dMgr);
			
			// The time breakdown prints only in debug mode with analysisType 2.
			if(isDebug && analysisType == 2){
				System.out.println("Total Test Num: "+dMgr.getTotalTestCasesNum());
				System.out.println("IPOG Time cost: "+usedTime_ipog);
				System.out.println("IPOG-PO Time cost: "+usedTime_ipogpo);
				dMgr.showHorizontalTime();
				dMgr.showVerticalTime();
				dMgr.showOtatTime();
			}						
			

			break;
			
		case 2:

			long startTime = System.nanoTime();
			if(!gen.initTestSet(dMgr,cMgr)){
				return;
			}
			gen.genTestCases(dMgr,cMgr);	
			double usedTime = (double) (System.nanoTime() - startTime) / 1000000000;
			if(selectOutputFiles)
				reader.writeTestsFile(outPath,usedTime,3,dMgr);
			
			System.out.println("IPOG tests number: "+dMgr.getTotalTestCasesNum());
			System.out.println("IPOG time cost: "+usedTime);
			
			//********************************************
			//************ Coverage Analysis *************
			//********************************************
			StatisticAnalyzer sar_cover = new StatisticAnalyzer();
			// The ratio is computed over the sets IPOG-M left in dMgr; analyzeCoverageRate then
			// runs over the same sets with mode argument 2.
			double rate = sar_cover.analyzeSharedVCRatio(dMgr.getSetOfTS(), dMgr, cMgr);
			sar_cover.analyzeCoverageRate(dMgr.getSetOfTS(), dMgr, cMgr, 2);
			
			
			if(selectOutputFiles){
				CsvWriter csvWriter = null;
				
				// For t = 2 the file is sharedVCRatio_2way.csv in outPath, holding a header record
				// followed by one record with the ratio as text.
				fileName = "sharedVCRatio_"+t+"way.csv";
				csvWriter = new CsvWriter(outPath+fileName);
				String str = "[shared VC Ratio]";
				String[] strline = {str};
				csvWriter.writeRecord(strline);
				strline[0] = rate+"";
				csvWriter.writeRecord(strline);
				csvWriter.close();
			}
			
			// isAnalyze is set false above, so this block runs only if that flag is changed;
			// analysisType then picks one of three reports.
			if(isAnalyze){
				if(analysisType == 0){
					sar_cover.analyzeTestsInEachTest(dMgr);
					//****************Initial Part*****************************************
					long uncoveredNum = sar_cover.getUncoveredVCNum();
					long totalNum = sar_cover.getTotalTupleNum();
					
					//********************************************
					//****************Add Part********************
					//********************************************
					System.out.println("Tuples Num: "+totalNum+"/"+uncoveredNum);
					System.out.println("ToTal Uncovered PC num: "+sar_cover.getUncoveredPCNum());
					System.out.println("Vertical Extension Tests: "+dMgr.getNewAddedNum());
					
				} else if(analysisType == 1){
					//测试对应覆盖所需要的Type 1的目的的测试封装调用
					sar_cover.analyzePCAndSize(dMgr.getSetOfTS(), dMgr, cMgr);	//为每条测试的覆盖需求加上PC
					
					sar_cover.analyzeTotalTupleNum(dMgr.getSetOfTS(), dMgr, cMgr);
				} else if(analysisType == 2){
					System.out.println("Total Test Num: "+dMgr.getTotalTestCasesNum());
					System.out.println("Time cost: "+usedTime);
					dMgr.showHorizontalTime();
					dMgr.showVerticalTime();
					dMgr.showOtatTime();
				}			
			}

			break;

		default:
			break;
		}

	}

}
