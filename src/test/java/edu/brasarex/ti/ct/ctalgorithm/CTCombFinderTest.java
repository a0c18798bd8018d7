/*
 * JUnit 4 tests for CTCombFinder on a fixture of ten parameters with three values each, spread
 * over three test sets of five overlapping parameters. setUp rebuilds fresh lists before each
 * test. Tests that need a DataManager create one with strength t and pass it the fixture through
 * CTTestCaseGenerator.initTest before calling the finder. The assertions cover combination counts
 * and order, discovery of shared combinations, order-independent keys, the unique-combination
 * search and the bitmap order of value tuples.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CTCombFinderTest {
	

	List<CTParameter> list_globalParas; //Parameter列表
	/**
	 * Filled in setUp in the order TS1, TS2, TS3, so they sit at positions 0, 1 and 2.
	 */
	List<CTTestSet> list_testSets;
	
	
	int t;  //设置二维组合

	
	
	@Before
	public void setUp() throws Exception{
	
		this.list_globalParas = new ArrayList<CTParameter>();
		this.list_testSets = new ArrayList<CTTestSet>();
		// Strength 2 for every test that uses the fixture; testFindTwayCombs shadows it with a
		// local t of 3.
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
	
			for (int j = 0; j < randomSize; j++) {
				// Value labels join the parameter and value index, e.g. P4's values are "40",
				// "41", "42"; the tests rely only on there being three values.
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
			// This gives an overlap of P1..P4 between TS1 and TS2, only P5 between TS2 and TS3,
			// and none between TS1 and TS3.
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
	 * Test method for {@link CTCombFinder#findTwayCombs(int[], int)}.
	 */
	@Test
	public void testFindTwayCombs() {
		// C(5,3)=10 combinations are expected, each in ascending index order.
		int m = 5;
		int t = 3;
		int[] ParaIndex = new int[m];
		
		
		System.out.println("");
		for (int i = 0; i < m; i++) {
			ParaIndex[i] = i;
			System.out.print(ParaIndex[i] + ", ");
		}
		
		System.out.println("");
		// The input is 0..4 in ascending order, and each combo is expected to come out ascending
		// too.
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
			assertTrue(pIndexes[0] < pIndexes[1] && pIndexes[1] < pIndexes[2]);
		}
		assertEquals(10, tParaCombs.size());
		}
	
	@Test
	public void testFindSharedComb(){
		// TS1 and TS2 share P1..P4 (6 pairs); TS2 and TS3 share only P5, fewer than t.
		DataManager dMgr = new DataManager(t);
		// initTest receives the fixture before findSharedComb reads dMgr's parameter sets.
		new CTTestCaseGenerator().initTest(list_testSets, dMgr, list_globalParas);
		// The constraint manager gets an empty tuple list, and the 9 expected per combo below is
		// the full 3 × 3 value space.
		List<CTParaCombo> combos = CTCombFinder.findSharedComb(list_testSets, dMgr, new ConstraintManager(dMgr, new ArrayList<CTTuple>()));
		assertEquals(6, combos.size());
		for (CTParaCombo combo : combos) {
			assertEquals(9, combo.getUncoveredTupleNum());
			for (int p : combo.getListOfParaGlobalIndex())
				assertTrue(p >= 1 && p <= 4);
		}
	}
	
	@Test
	public void testfindSharedComboKey() {
		// These arrays are passed to getIndex unsorted, whereas findSharedComboKey sorts first.
		// The 10 matches the fixture's parameter count; distinct index sets get distinct keys.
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
		Set<Integer> keys = new HashSet<Integer>(java.util.Arrays.asList(key1, key2, key3, key4, key5));
		assertEquals(5, keys.size());
		// the same set in another order, without n, and a subset of another size
		assertEquals(CTCombFinder.findSharedComboKey(indexes1, 10), CTCombFinder.findSharedComboKey(new int[] {1, 5, 7}, 0));
		assertNotEquals(Combinatorics.getIndex(new int[] {1, 5}, 10), Combinatorics.getIndex(new int[] {1, 5, 7}, 10));
	}
	
	@Test
	public void testFindMaxUniqueComb() {
		// In TS2 (P1..P5) only combinations with P5 are not shared.
		DataManager dMgr = new DataManager(t);
		new CTTestCaseGenerator().initTest(list_testSets, dMgr, list_globalParas);
		// createSharedComboSet runs before the search, which reads dMgr's shared-combination map
		// to reject shared combos.
		dMgr.createSharedComboSet(new ConstraintManager(dMgr, new ArrayList<CTTuple>()));
		CTParaCombo combo = CTCombFinder.findMaxUniqueComb(list_testSets.get(1), dMgr);
		assertFalse(dMgr.isSharedCombo(combo));
		assertTrue(combo.getParaOrderInCombo(5) >= 0);
		assertEquals(9, combo.getUncoveredTupleNum());
	}
	
	@Test
	public void testFindValueCombos() {
		// Value combinations come in bitmap order, the last parameter fastest.
		DataManager dMgr = new DataManager(t);
		new CTTestCaseGenerator().initTest(list_testSets, dMgr, list_globalParas);
		// Parameters are given in the order 3, 0, so the expected bitmap order follows this order
		// rather than ascending indexes.
		List<CTTuple> tuples = CTCombFinder.findValCombos(dMgr.getGParaSet(), new int[] {3, 0});
		assertEquals(9, tuples.size());
		for (int i = 0; i < tuples.size(); i++)
			assertEquals(i, CTCombFinder.findBitmapIndex(tuples.get(i), dMgr.getGParaSet()));
		// Tuple 1 holds P3 at value 0 and P0 at value 1: the second parameter changes first.
		assertEquals(1, tuples.get(1).getPair(1).getVIndex());
		assertTrue(Combinatorics.getValueCombos(new int[0]).isEmpty());
	}
}
