/*
 * Builds seven parameters and several test sets, two of which carry local forbidden tuples, then
 * runs the combinatorial generator and prints the generated cases. setUp creates the parameters,
 * builds the sets and attaches forbidden value pairs to TS_1 and TS_2. The test method passes
 * testSets and testParas to CTTestCaseGenerator.initTest with a DataManager of strength t. It then
 * creates the shared combinations through a ConstraintManager with an empty global tuple list, and
 * if that succeeds initialises, generates and prints each set. JUnit runs setUp before the test,
 * which relies on it for t and both lists.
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

public class CTExperiment_1 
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
		
		// pDomainSize is still the field default 0 here, so fileSubNum is -1 and the name is
		// experiment_1-1.txt.
		int fileNum = t-1;
		int fileSubNum = pDomainSize-1;
		outputFile = "experiment_"+fileNum+""+fileSubNum+".txt";
		outputPath="D:\\";
		
		CTParameter p1 = new CTParameter("P_1");
		
		// Values are the parameter number followed by 1..pDomainSize, so P_2 later gets 21, 22 and
		// 23.
		pDomainSize=4;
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
		// P_5, P_6 and P_7 each have one value, so they never vary within a case.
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
		
		CTParameter p7 = new CTParameter("P_7");
		pDomainSize=1;
		for(int i=1;i<pDomainSize+1;i++)
		{
			p7.addValue("7"+Integer.toString(i));
		}

		CTTestSet ts1 = new CTTestSet("TS_1",t);
		ts1.addParameter(p1);
		ts1.addParameter(p2);
		ts1.addParameter(p3);
		ts1.addParameter(p4);

		CTTestSet ts2 = new CTTestSet("TS_2",t);
		ts2.addParameter(p1);
		ts2.addParameter(p2);
		ts2.addParameter(p3);

		CTTestSet ts3 = new CTTestSet("TS_3",t);
		ts3.addParameter(p3);
		ts3.addParameter(p4);
		ts3.addParameter(p5);

		CTTestSet ts4 = new CTTestSet("TS_4",t);
		ts4.addParameter(p4);
		ts4.addParameter(p5);
		ts4.addParameter(p6);
		
		CTTestSet ts5 = new CTTestSet("TS_5",t);
		ts5.addParameter(p5);
		ts5.addParameter(p6);
		ts5.addParameter(p7);
		
		
		// CTTuple is built from two parallel arrays, one of parameter indices and one of value
		// indices at matching positions; here the parameter indices are 0 and 1.
		int[] params=new int[2];
		int[] vals=new int[2];
		params[0]=0;
		vals[0]=0;
		params[1]=1;
		// vals[1] still holds Java's default 0 here, so ft1 is built from params {0,1} and vals
		// {0,0}.
		CTTuple ft1 = new CTTuple(params,vals);
		ts1.addLocalFTuples(ft1);
		
		// ft2 reuses the same two arrays with vals now {0,1}; TS_2 receives both tuples while TS_1
		// receives only ft1.
		vals[1]=1;
		CTTuple ft2 = new CTTuple(params,vals);
		ts2.addLocalFTuples(ft1);
		ts2.addLocalFTuples(ft2);

		// The list handed to the generator holds TS_1, TS_2 and TS_3.
		testSets.add(ts1);
		testSets.add(ts2);
		testSets.add(ts3);

	}

	@After
	public void tearDown() throws Exception 
	{
	}

	@Test
	public void ComparisonWithOrigin() throws FileNotFoundException 
	{
		// The file is opened before the flag is checked, so it is created, or
		// FileNotFoundException thrown, even though the stream is closed at once while the flag is
		// false.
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
		// No global forbidden tuples are given; the only constraints set up here are the local
		// tuples on TS_1 and TS_2.
		ConstraintManager cMgr = new ConstraintManager(dMgr2, fTuples);
		// If the shared combinations cannot be built, the manager is cleared and the method
		// returns without generating anything.
		if(!dMgr2.createSharedComboSet(cMgr))
		{
			dMgr2.deleteAll();
			return;
		}
		System.out.println("");
		gen2.initTestSet(dMgr2, cMgr);
		gen2.genTestCases(dMgr2,cMgr);
		System.out.println("Tests Num: "+dMgr2.getTotalTestCasesNum());
		// This local list comes back from the DataManager and hides the testSets field from here
		// on.
		List<CTTestSet> testSets=dMgr2.getSetOfTS();
		for(CTTestSet ts:testSets)
		{
			CTPublicPrint.printtestSetAndCases(ts, dMgr2);
		}	
	}
}
