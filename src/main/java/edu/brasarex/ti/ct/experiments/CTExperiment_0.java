/*
 * Builds a fixed input of six parameters and four overlapping test sets, then runs the
 * combinatorial generator once and prints the resulting cases. setUp fills the testParas and
 * testSets fields. The test method passes both lists to CTTestCaseGenerator.initTest with a
 * DataManager of strength t. It then builds the shared combinations through a ConstraintManager
 * that has no forbidden tuples, and only if that succeeds does it initialise the sets, generate
 * cases and print them. JUnit runs setUp (@Before) first, which the test needs for t and both
 * lists.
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

public class CTExperiment_0 
{
    /**
     * All parameters in creation order; the same CTParameter objects are also added to the test
     * sets, so sets that list a parameter share one instance.
     */
    List<CTParameter> testParas;
    List<CTTestSet> testSets;
    //conditions
    int t;
    /**
     * Reused as a scratch count while building each parameter's values; after setUp it holds the
     * last size set, 1.
     */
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
		
		// The file name is built before pDomainSize is assigned below, so on a fresh instance it
		// reads the default 0: fileNum 1, fileSubNum -1, giving experiment_1-1.txt.
		int fileNum = t-1;
		int fileSubNum = pDomainSize-1;
		outputFile = "experiment_"+fileNum+""+fileSubNum+".txt";
		outputPath="D:\\";
		
		CTParameter p1 = new CTParameter("P_1");
		
		pDomainSize=4;
		// Values are the parameter number followed by 1..pDomainSize, so P_1 gets 11, 12, 13 and
		// 14.
		for(int i=1;i<pDomainSize+1;i++)
		{
			p1.addValue("1"+Integer.toString(i));
		}
		testParas.add(p1);
		
		CTParameter p2 = new CTParameter("P_2");
		pDomainSize=3;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p2.addValue("2"+Integer.toString(i));
		}
		testParas.add(p2);
		
		CTParameter p3 = new CTParameter("P_3");
		pDomainSize=3;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p3.addValue("3"+Integer.toString(i));
		}
		testParas.add(p3);
		
		CTParameter p4 = new CTParameter("P_4");
		pDomainSize=2;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p4.addValue("4"+Integer.toString(i));
		}
		testParas.add(p4);
		
		CTParameter p5 = new CTParameter("P_5");
		// P_5 and P_6 each have a single value, so any case that includes them takes that value.
		pDomainSize=1;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p5.addValue("5"+Integer.toString(i));
		}
		testParas.add(p5);
		
		CTParameter p6 = new CTParameter("P_6");
		pDomainSize=1;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p6.addValue("6"+Integer.toString(i));
		}
		testParas.add(p6);

		// Every set is built with the same strength t; TS_1 and TS_2 share P_1 to P_3, and TS_3
		// and TS_4 share P_4 and P_5.
		CTTestSet ts1 = new CTTestSet("TS_1",t);
		ts1.addParameter(p1);
		ts1.addParameter(p2);
		ts1.addParameter(p3);
		ts1.addParameter(p4);

		CTTestSet ts2 = new CTTestSet("TS_2",t);
		ts2.addParameter(p1);
		ts2.addParameter(p2);
		ts2.addParameter(p3);
		ts2.addParameter(p5);

		CTTestSet ts3 = new CTTestSet("TS_3",t);
		ts3.addParameter(p3);
		ts3.addParameter(p4);
		ts3.addParameter(p5);

		CTTestSet ts4 = new CTTestSet("TS_4",t);
		ts4.addParameter(p4);
		ts4.addParameter(p5);
		ts4.addParameter(p6);

		testSets.add(ts1);
		testSets.add(ts2);
		testSets.add(ts3);
		testSets.add(ts4);

	}

	@After
	public void tearDown() throws Exception 
	{
	}

	@Test
	public void ComparisonWithOrigin() throws FileNotFoundException 
	{
		// The stream is opened before the flag is checked, so the file under outputPath is
		// created, or FileNotFoundException thrown, even when output stays on the console; with
		// the flag false it is closed at once and System.out is left as it was.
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
		// The empty list gives the constraint manager no forbidden tuples, and this setup adds no
		// local ones either.
		ConstraintManager cMgr = new ConstraintManager(dMgr2, fTuples);
		// When the shared combinations cannot be created, the manager's data is cleared and
		// nothing is generated or printed.
		if(!dMgr2.createSharedComboSet(cMgr))
		{
			dMgr2.deleteAll();
			return;
		}
		System.out.println("");
		gen2.initTestSet(dMgr2, cMgr);
		gen2.genTestCases(dMgr2,cMgr);
		System.out.println("Tests Num: "+dMgr2.getTotalTestCasesNum());
		// This local list, taken back from the DataManager, hides the testSets field for the rest
		// of the method.
		List<CTTestSet> testSets=dMgr2.getSetOfTS();
		for(CTTestSet ts:testSets)
		{
			CTPublicPrint.printtestSetAndCases(ts, dMgr2);
		}	
	}
}
