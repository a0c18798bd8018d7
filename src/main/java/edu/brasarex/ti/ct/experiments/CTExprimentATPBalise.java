/*
 * Models a larger case of 23 parameters split across five overlapping test sets, with forbidden
 * single values given per set, then generates and prints combinatorial test cases for them. setUp
 * makes P_1 to P_23 with values 0 and 1 and gives four of them a third value. It assigns index
 * ranges of testParas to each set and attaches single-parameter forbidden tuples. The test then
 * runs DataManager, CTTestCaseGenerator.initTest, a ConstraintManager with no global tuples,
 * shared combination creation, set initialisation, generation and printing, in that order. setUp
 * must run first because the test reads t and both lists.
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

public class CTExprimentATPBalise 
{
	List<CTParameter> testParas;
    List<CTTestSet> testSets;
    //conditions
    
    int t;
    int pDomainSize; 
    String outputPath;//输出路径及文件
    String outputFile; 
    
	@Before
	public void setUp() throws Exception 
	{
		testParas = new ArrayList<CTParameter>();
		testSets = new ArrayList<CTTestSet>();
		
		//declare common params
		int pTotalNum=23;
		int pCount=1;
		pDomainSize=2;
		t=2;
		// With t 2 and pDomainSize 2 this gives experiment_11.txt.
		outputFile = "experiment_"+(t-1)+""+(pDomainSize-1)+".txt";
		outputPath="D:\\";
		// pCount runs one ahead of i, so testParas index i holds P_(i+1) with values "0" and "1".
		for(int i=0;i<pTotalNum;i++)
		{
			CTParameter p = new CTParameter("P_"+pCount);
			for(int j=0;j<pDomainSize;j++)
			{
				p.addValue(""+j);
			}
			pCount++;
			testParas.add(p);
		}
	
		//Add a third value to some parameters
		testParas.get(3).addValue("2");
		testParas.get(6).addValue("2");
		testParas.get(19).addValue("2");//t1t
		testParas.get(22).addValue("2");//sdw1
 
		//declare test sets
		
		//test set Q
		CTTestSet ts1 = new CTTestSet("TS_Q",t);
		// Loop bounds are half-open; TS_Q covers indices 0-10, 13-17 and 19-20, 18 parameters in
		// all.
		for(int i=0;i<11;i++)//0-10
			ts1.addParameter(testParas.get(i));
		for(int i=13;i<18;i++)//13-17
			ts1.addParameter(testParas.get(i));
		for(int i=19;i<21;i++)//19-20
			ts1.addParameter(testParas.get(i));
		
		//test set DW
		CTTestSet ts2 = new CTTestSet("TS_DW",t);
		// TS_DW covers indices 0-6 and 13-15, 10 parameters.
		for(int i=0;i<7;i++)
			ts2.addParameter(testParas.get(i));
		for(int i=13;i<16;i++)
			ts2.addParameter(testParas.get(i));
		
		//test set JZ
		CTTestSet ts3 = new CTTestSet("TS_JZ",t);
		// TS_JZ covers indices 0-12, 16-17 and 19-22, 19 parameters, and is the only set holding
		// indices 21 and 22.
		for(int i=0;i<13;i++)
			ts3.addParameter(testParas.get(i));
		for(int i=16;i<18;i++)
			ts3.addParameter(testParas.get(i));
		for(int i=19;i<23;i++)
			ts3.addParameter(testParas.get(i));
		
		//test set FCZ
		CTTestSet ts4 = new CTTestSet("TS_FCZ",t);
		// TS_FCZ covers indices 0-3 and 7-8, 6 parameters.
		for(int i=0;i<4;i++)
			ts4.addParameter(testParas.get(i));
		for(int i=7;i<9;i++)
			ts4.addParameter(testParas.get(i));
		
		//test set CZ
		CTTestSet ts5 = new CTTestSet("TS_CZ",t);
		// TS_CZ repeats TS_FCZ's ranges and adds 16-18, 9 parameters; index 18 appears only in
		// this set.
		for(int i=0;i<4;i++)
			ts5.addParameter(testParas.get(i));
		for(int i=7;i<9;i++)
			ts5.addParameter(testParas.get(i));
		for(int i=16;i<19;i++)
			ts5.addParameter(testParas.get(i));
		
		
		//local forbidden tuples, each on a single parameter
		int[] param20=new int[1];
		int[] param23=new int[1];
		int[] param3=new int[1];
		int[] param5=new int[1];
		int[] param6=new int[1];
		int[] param21=new int[1];
	
		// vals0, vals1 and vals2 hold value indices 0, 1 and 2, the positions of "0", "1" and "2"
		// in the order they were added.
		int[] vals0=new int[1];
		int[] vals1=new int[1];
		int[] vals2=new int[1];
		param20[0]=19;
		param23[0]=22;
		param3[0]=2;
		param5[0]=4;
		param6[0]=5;
		param21[0]=20;
		vals0[0]=0;
		vals1[0]=1;
		vals2[0]=2;
		// ft1 and ft2 forbid different values of P_20: TS_Q gets ft1 (2) and TS_JZ gets ft2 (0),
		// leaving 0 or 1 in TS_Q and 1 or 2 in TS_JZ.
		CTTuple ft1 = new CTTuple(param20,vals2);//t1t=2
		CTTuple ft2 = new CTTuple(param20,vals0);//t1t=0
		CTTuple ft3 = new CTTuple(param23,vals1);//sdw1=1
	    CTTuple ft4 = new CTTuple(param3,vals0);//JZ=0
	    CTTuple ft5 = new CTTuple(param6,vals0);
	    CTTuple ft6 = new CTTuple(param5,vals1);
	    CTTuple ft7 = new CTTuple(param21,vals1);
	    
	    // Tuple objects are shared between sets; ft4 (P_3 = 0) is added to all five, and every set
	    // contains index 2.
	    ts1.addLocalFTuples(ft1);
	    ts1.addLocalFTuples(ft4);
	    ts1.addLocalFTuples(ft5);
	    ts1.addLocalFTuples(ft6);
	    ts1.addLocalFTuples(ft7);
	    
	    ts2.addLocalFTuples(ft4);
	    ts2.addLocalFTuples(ft5);
	    
	    // TS_JZ also gets ft3 (P_23 = 1), leaving 0 or 2 for the three-valued P_23.
	    ts3.addLocalFTuples(ft2);
	    ts3.addLocalFTuples(ft3);
	    ts3.addLocalFTuples(ft4);
	    ts3.addLocalFTuples(ft5);
	    ts3.addLocalFTuples(ft6);
	    ts3.addLocalFTuples(ft7);
		ts4.addLocalFTuples(ft4);
		ts5.addLocalFTuples(ft4);

		testSets.add(ts1);
	    testSets.add(ts2);
	    testSets.add(ts3);
		testSets.add(ts4);
		testSets.add(ts5);

	}

	@After
	public void tearDown() throws Exception 
	{
	}

	@Test
	public void test() throws FileNotFoundException 
	{
		
		// The file is opened before the flag is checked, so it is created, or
		// FileNotFoundException thrown, even when output stays on the console.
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
		DataManager dMgr = new DataManager(t);
		CTTestCaseGenerator gen2 = new CTTestCaseGenerator();
		gen2.initTest(testSets, dMgr, testParas);
		List<CTTuple> fTuples = new ArrayList<CTTuple>();
		// No global forbidden tuples are given; the constraints here are only the local tuples
		// attached to each set.
		ConstraintManager cMgr = new ConstraintManager(dMgr, fTuples);
		// If the shared combinations cannot be created, the manager's data is cleared and the test
		// returns without generating cases.
		if(!dMgr.createSharedComboSet(cMgr))
		{
			dMgr.deleteAll();
			return;
		}
		System.out.println("");
		gen2.initTestSet(dMgr, cMgr);
		gen2.genTestCases(dMgr,cMgr);
		System.out.println("Tests Num: "+dMgr.getTotalTestCasesNum());
		// This local list from the DataManager hides the testSets field for the printing loop.
		List<CTTestSet> testSets=dMgr.getSetOfTS();
		for(CTTestSet ts:testSets)
		{
			CTPublicPrint.printtestSetAndCases(ts, dMgr);
		}	
	}
}
