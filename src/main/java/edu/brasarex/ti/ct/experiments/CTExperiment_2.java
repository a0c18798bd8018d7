/*
 * Sets up two overlapping test sets over six parameters with letter values and no forbidden
 * tuples, then runs the generator once and prints the cases for each set. setUp fills testParas
 * and testSets. The test creates a DataManager of strength t and passes both lists to
 * CTTestCaseGenerator.initTest. It then builds the shared combinations through a ConstraintManager
 * with an empty tuple list, and when that succeeds it initialises the sets, generates cases and
 * prints them.
 */
package edu.brasarex.ti.ct.experiments;

import edu.brasarex.ti.ct.ctalgorithm.CTPublicPrint;
import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CTExperiment_2 
{
    List<CTParameter> testParas;
    List<CTTestSet> testSets;
    //conditions
    int t;
    int pDomainSize;
    int duplicateNum;
    int eachSetSize;
    String outputPath;
    String outputFile; 
    
	@Before
	public void setUp() throws Exception 
	{
		//declare constains
		t=2;
		testParas = new ArrayList<CTParameter>();
		testSets = new ArrayList<CTTestSet>();
		
		// pDomainSize is never assigned in this class, so fileSubNum is -1 and the name is
		// experiment_1-1.txt.
		int fileNum = t-1;
		int fileSubNum = pDomainSize-1;
		outputFile = "experiment_"+fileNum+""+fileSubNum+".txt";
		outputPath="D:\\";
		
		// Every parameter has two values except P_4, which has three (g, h, i).
		CTParameter p1 = new CTParameter("P_1");
		p1.addValue("a");
		p1.addValue("b");
		testParas.add(p1);
		
		CTParameter p2 = new CTParameter("P_2");
		p2.addValue("c");
		p2.addValue("d");
		testParas.add(p2);
		
		CTParameter p3 = new CTParameter("P_3");
		p3.addValue("e");
		p3.addValue("f");
		testParas.add(p3);
		
		CTParameter p4 = new CTParameter("P_4");
		p4.addValue("g");
		p4.addValue("h");
		p4.addValue("i");
		testParas.add(p4);
		
		CTParameter p5 = new CTParameter("P_5");
		p5.addValue("j");
		p5.addValue("k");
		testParas.add(p5);
		
		CTParameter p6 = new CTParameter("P_6");
		p6.addValue("n");
		p6.addValue("m");
		testParas.add(p6);

		// The two sets differ only in their last parameter: TS_1 ends with P_5 and TS_2 with P_6,
		// so P_1 to P_4 are in both.
		CTTestSet ts1 = new CTTestSet("TS_1",t);
		ts1.addParameter(p1);
		ts1.addParameter(p2);
		ts1.addParameter(p3);
		ts1.addParameter(p4);
		ts1.addParameter(p5);

		CTTestSet ts2 = new CTTestSet("TS_2",t);
		ts2.addParameter(p1);
		ts2.addParameter(p2);
		ts2.addParameter(p3);
		ts2.addParameter(p4);
		ts2.addParameter(p6);

		testSets.add(ts1);
		testSets.add(ts2);

	}

	@After
	public void tearDown() throws Exception 
	{
	}

	@Test
	public void ComparisonWithOrigin() throws FileNotFoundException 
	{
		// The file is created, or FileNotFoundException thrown, before the flag is read; with the
		// flag false the stream is closed immediately.
		PrintStream ps = new PrintStream(outputPath+outputFile);
		boolean isOutputToFile = false;
		if(isOutputToFile==true)
		{
			System.setOut(ps);
		}else
		{
			System.setOut(System.out);
			ps.close();
		}

		//generate test cases
		DataManager dMgr2 = new DataManager(t);
		CTTestCaseGenerator gen2 = new CTTestCaseGenerator();
		gen2.initTest(testSets, dMgr2, testParas);

		List<CTTuple> fTuples = new ArrayList<CTTuple>();
		// An empty list, so the constraint manager starts with no forbidden tuples.
		ConstraintManager cMgr = new ConstraintManager(dMgr2, fTuples);
		// On failure the manager's data is cleared and nothing is generated or printed.
		if(!dMgr2.createSharedComboSet(cMgr))
		{
			dMgr2.deleteAll();
			return;
		}
		System.out.println("");
		gen2.initTestSet(dMgr2, cMgr);
		gen2.genTestCases(dMgr2,cMgr);
		System.out.println("Tests Num: "+dMgr2.getTotalTestCasesNum());
		// This local list from the DataManager hides the testSets field for the loop below.
		List<CTTestSet> testSets=dMgr2.getSetOfTS();
		for(CTTestSet ts:testSets)
		{
			CTPublicPrint.printtestSetAndCases(ts, dMgr2);
		}	
	}
}
