package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CTCombFinderTest {
	

	List<CTParameter> list_globalParas; //Parameter列表
	List<CTTestSet> list_testSets;
	
	
	int t;  //设置二维组合

	
	
	@Before
	public void setUp() throws Exception{
	
		this.list_globalParas = new ArrayList<CTParameter>();
		this.list_testSets = new ArrayList<CTTestSet>();
		this.t = 2;
		
		//创建三个TestSet
		CTTestSet TS1 = new CTTestSet("TS1", t);
		CTTestSet TS2 = new CTTestSet("TS2", t);
		CTTestSet TS3 = new CTTestSet("TS3", t);
		
		/*创建参数集合P0～P9
		 *参数值按照90,91,92等顺序
		 *没存在约束值
		 */
		//为每个参数创建一个Parameter
		for (int i = 0; i < 10; i++) {
			CTParameter P = new CTParameter("P" + i);
			
			//每个参数都生成3个值
			int randomSize = 3;
	
			// Value names are the parameter number joined to the value number, so P3 gets
			// "30","31","32".
			for (int j = 0; j < randomSize; j++) {
				P.addValue(i+""+j);
			}
			list_globalParas.add(P);
			
		}
		
		/*循环向测试集中添加局部参数:
		 *每个测试集都有5个局部参数
		 *参数在参数集合中的索引编号分别为
		 *TS1: 0,1,2,3,4
		 *TS2: 1,2,3,4,5
		 *TS3: 5,6,7,8,9
		 */
			//向测试集TS1、TS2、TS3内添加参数
		for(int i = 0;i < 5;i++){
			TS1.addParameter(list_globalParas.get(i));
			TS2.addParameter(list_globalParas.get(i+1));
			TS3.addParameter(list_globalParas.get(i+5));
		}	
			
		//将测试集添加到测试集集合中
		this.list_testSets.add(TS1);
		this.list_testSets.add(TS2);
		this.list_testSets.add(TS3);
		
		}
	
	@After
	public void tearDown() throws Exception {
		
	}
	

	/**
	 * Test method for {@link CTCombFinder#findTwayCombs(int[], int)}, testing
	 * is done manually.
	 */
	@Test
	public void testFindTwayCombs() {
		// C(5,3)=10 combinations are expected. The output is only printed, never asserted.
		int m = 5;
		int t = 3;
		int[] ParaIndex = new int[m];
		
		
		System.out.println("");
		for (int i = 0; i < m; i++) {
			ParaIndex[i] = i;
			System.out.print(ParaIndex[i] + ", ");
		}
		
		System.out.println("");
		List<CTParaCombo> tParaCombs = CTCombFinder.findTwayCombs(ParaIndex, t);
		System.out.print("Number of " + t + "-way parameter combinations: " + 
				tParaCombs.size());
		
		System.out.println("");
		for (int j = 0; j < tParaCombs.size(); j++) {
			CTParaCombo pComb = tParaCombs.get(j);
			int[] pIndexes = pComb.getListOfParaGlobalIndex();
			System.out.print("[ ");
			for (int k = 0; k < pIndexes.length; k++){
				System.out.print(pIndexes[k] + ", ");
			}
			System.out.print("]");
			System.out.println("");
		}
		}
	
	@Test
	public void testFindSharedComb(){
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method findSharedComb(List<CTTestSet>, DataManager, ConstraintManager) in the type CTCombFinder is not applicable for the arguments (List<CTTestSet>, CTSharedParaSet, CTGlobalParaSet, int)\n");
	}
	
	@Test
	public void testfindSharedComboKey() {
		// These arrays are passed to getIndex unsorted, whereas findSharedComboKey sorts first.
		// The 10 matches the fixture's parameter count, and the keys are only printed.
		int[] indexes1 = {7, 1, 5};
		int[] indexes2 = {6, 1, 5};
		int[] indexes3 = {6, 7, 5};
		int[] indexes4 = {6, 7, 1};
		int[] indexes5 = {0, 1, 8};
		
		int key1 = Combinatorics.getIndex(indexes1, 10);
		System.out.println("");
		System.out.println("key: " + key1);
		System.out.println("");
		System.out.println("");
		
		int key2 = Combinatorics.getIndex(indexes2, 10);
		System.out.println("");
		System.out.println("key: " + key2);
		System.out.println("");
		
		int key3 = Combinatorics.getIndex(indexes3, 10);
		System.out.println("");
		System.out.println("key: " + key3);
		System.out.println("");
		
		int key4 = Combinatorics.getIndex(indexes4, 10);
		System.out.println("");
		System.out.println("key: " + key4);
		System.out.println("");
		
		int key5 = Combinatorics.getIndex(indexes5, 10);
		System.out.println("");
		System.out.println("key: " + key5);
	}
	
	@Test
	public void testFindMaxUniqueComb() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method findMaxUniqueComb(CTTestSet, DataManager) in the type CTCombFinder is not applicable for the arguments (CTTestSet, int, CTGlobalParaSet, HashMap<Integer,Integer>)\n");
	}
	
	@Test
	public void testFindValueCombos() {
		throw new Error("Unresolved compilation problem: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n");
	}
}
