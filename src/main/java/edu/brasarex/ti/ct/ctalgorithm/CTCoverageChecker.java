/*
 * Counts how many still-uncovered value tuples of parameter combinations can be covered, either by
 * the tests already in a test set or by one candidate value placed in one test case.
 * checkCombosCoverage sums checkComboCoverage over a list, while checkIsCovered compares value
 * arrays that may hold don't-care wildcards. A combination's local orders map each of its
 * parameters to a column of the test cases, and its coverage bitmap records which value tuples are
 * already covered.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: 覆盖检查器</p>
 *
 */
public class CTCoverageChecker {
	
	
	/**<p>Description: 验证组合是否被测试集覆盖  </p>
	 * @param ts 一个测试集
	 * @param combo 一个组合
	 * @param dMgr 数据管理器
	 * @return 测试集中可覆盖该组合中未覆盖值组合的个数
	 */
	public static int checkComboMatches(CTTestSet ts, CTParaCombo combo, DataManager dMgr){
		// Each value tuple of the parameters already in the set adds to the result the smaller of
		// two counts: the tests that carry that tuple, and its completions by the absent parameter
		// that are still uncovered. Example: 4 pairs each in 2 tests, with an absent parameter of
		// 2 values all uncovered, gives 4 × min(2, 2) = 8.
		int coverNum=0;
		int realLen=combo.getListOfParaGlobalIndex().length-1;
		
		int[] pIndexes=new int[realLen];
		int[] pOrder=new int[realLen];
		int tmpTotalSize=1;
		int paraSize=0;
		ts.setLocalOrder(combo);
		// 对每一个在测试集中出现的参数，得到它的局部序
		int count = 0;
		int[] tmpOrders = combo.getParaLocalOrders();
		for (int i = 0; i < tmpOrders.length; i++) {
			// A local order of -1 marks the parameter as absent from the test set; if more than
			// realLen parameters have a local order, the method returns 0.
			if (tmpOrders[i] != -1) {
				if (count == pIndexes.length) {
					return 0;
				}
				pIndexes[count] = combo.getListOfParaGlobalIndex()[i];
				pOrder[count] = tmpOrders[i];
				// 得到集合 tuples 的整个域值集合大小
				tmpTotalSize *= dMgr.getGParaSet().getParaValueSetSize(pIndexes[count]);
				count++;
			}
			else{
				int paraIndex=combo.getListOfParaGlobalIndex()[i];
				paraSize=dMgr.getGParaSet().getParaValueSetSize(paraIndex);
			}
		}
		int[] tsVComboNum=new int[tmpTotalSize];
		int[] comboValueNum=new int[tmpTotalSize];		
		Arrays.fill(tsVComboNum, 0);
		Arrays.fill(comboValueNum, 0);
		
		
		List<CTTestCase> valueCombos = ts.getTestCases();
		int[] values = new int[realLen];
		Iterator<CTTestCase> caseIter = valueCombos.iterator();
		while (caseIter.hasNext()) {
			boolean isDontCare = false;
			CTTestCase tc = caseIter.next();
			for (int i = 0; i < realLen; i++) {
				values[i] = tc.getPair(pOrder[i]).getVIndex();
				// A test with a don't-care in any of these columns counts toward no tuple.
				if (values[i] == MacroDef.DontCare) {
					isDontCare = true;
					break;
				}
			}
			if (! isDontCare) {
				int typeIndex = CTCombFinder.findBitmapIndex(pIndexes, values, dMgr.getGParaSet());
				tsVComboNum[typeIndex]++;
			}
		}
		List<CTTuple> valueTuples = CTCombFinder.findValCombos(dMgr.getGParaSet(), pIndexes);
		
		for(int i=0;i<valueTuples.size();i++){
			int typeIndex=CTCombFinder.findBitmapIndex(valueTuples.get(i), dMgr.getGParaSet());
			for(int j=0;j<paraSize;j++){
				// Entries for one tuple of present parameters sit next to each other, one per
				// value of the absent parameter (paraSize from the loop above), so tuple index 3
				// with 2 values spans entries 6 and 7.
				int tmpIndex = typeIndex * paraSize+j;
				if(combo.getCombBitmap().getCoverageStatus(tmpIndex)==0)
					comboValueNum[typeIndex]++;
			}
		}
		
		for(int i=0;i<tsVComboNum.length;i++){
			if (tsVComboNum[i] < comboValueNum[i]) {
				coverNum+=tsVComboNum[i];
			}
			else{
				coverNum+=comboValueNum[i];
			}
		}
		
		return coverNum;
		
	}
	
	/**<p>Description: 验证一组组合是否被测试用格覆盖  </p>
	 * @return 返回值大于零，表示可以覆盖的组合个数
	 *         返回0，表示没有可被覆盖的组合
	 */
	public static int checkCombosCoverage(CTTestCase tc, DataManager dMgr, List<CTParaCombo> combos, int pIndex, int pValueIndex) {
		int coverSum = 0;
		if (combos == null) {
		    return 0;
		}
		if (combos.size() == 0) {
		    return 0;
		}
		
			
		for (CTParaCombo combo : combos) {
			int comboCoverNum = checkComboCoverage(tc, dMgr, combo, pIndex, pValueIndex);
			if (comboCoverNum < 0) {
				return 0;
			}
			coverSum += comboCoverNum;
		}
		return coverSum;
	}
	
	
	/**<p>Description: 验证一个组合是否被当前构造中的测试用例覆盖   </p>
	 * @return  返回值等于或大于零，表示当前的测试用例覆盖组合的个数,如果不覆盖组合，则返回0
	 * 			当前测试用例中相关位置的值为DontCare时返回0
	 * 			返回-99999表示覆盖检查中出现内部错误
	 */
	public static int checkComboCoverage(CTTestCase tc, DataManager dMgr, 
	        CTParaCombo combo, int pIndex, int pValueIndex) {						

			int[] tmpOrders = combo.getParaLocalOrders();
			// pOrders holds the columns of the combination's other parameters in combination
			// order, skipping the slot of pIndex.
			int[] pOrders = new int[tmpOrders.length - 1];
			Arrays.fill(pOrders, 0);
			int count = 0;
			int pOrderInCombo = combo.getParaOrderInCombo(pIndex);//参数在组合中的局部序
			
				for (int i = 0; i < tmpOrders.length; i++){				
					if (i == pOrderInCombo)
						continue;
					
					if (count == pOrders.length) {
						System.err.println("Internal Error");
						return 0;
					}					
					pOrders[count] = tmpOrders[i];				
					count++;
				}
				/*根据参数在组合中的值来修改组合的局部序*/
				int[] tmpValueIndexes = tc.getReferedPositionValue(pOrders);
				if(tmpValueIndexes==null){
					int mm=0;
					mm++;
				}
				// The one extra slot receives pValueIndex at the parameter's position in the
				// combination: read values [a, b] with position 1 become [a, pValueIndex, b].
				int[] tcValues = new int[tmpValueIndexes.length+1];
				Arrays.fill(tcValues, -2);// -2表示占位符			
									
				boolean dontCare = false;
				for (int i = 0; i < tmpValueIndexes.length; i++) {
					if (tmpValueIndexes[i] == MacroDef.DontCare) {
						dontCare = true;
						break;
					}
					if (i < pOrderInCombo) {
						tcValues[i] = tmpValueIndexes[i];
					} else if (i == pOrderInCombo) {
						tcValues[i] = pValueIndex;
						tcValues[i + 1] = tmpValueIndexes[i];
					} else {
						tcValues[i + 1] = tmpValueIndexes[i];
					}
				}
				// When the parameter is last in the combination, the loop never reaches its slot,
				// so it is filled here.
				if (pOrderInCombo == tmpValueIndexes.length)
					tcValues[pOrderInCombo] = pValueIndex;



				if (dontCare == true) {
					return 0;
				}
			// Cover status 0 gives 1 and status 1 gives 0; a status that gives -1 is reported and
			// ends in -99999, which checkCombosCoverage turns into 0 for the whole list.
			int comboCoverNum = 1 - combo.getValueComboCover(tcValues, dMgr.getGParaSet());
			if(comboCoverNum !=-1){
				return comboCoverNum;
			}else {
				System.err.println("System internal error in coverage checking.");
			}
			
		return -99999;
	}
	
	/**<p>Description: 判断source是否被target覆盖，即（会否每个对应元素相等或者source中的元素为通配符）</p>
	 * @param srcArray
	 * @param targetArray
	 * @return 	返回 1 表示source被target完全覆盖，且source中有部分位置是通配符
				返回 2 表示若source被target完全覆盖，则source中没有通配符（可能两者完全相等）
			    返回0 表示source没有被target完全覆盖
			    返回-1，表示source和target长度不相等，不能比较
	 */
	public static int checkIsCovered(int[] srcArray, int[] targetArray){
		if(srcArray.length!=targetArray.length)
			return -1;
		boolean hasDontCare=false;
		for(int i=0;i<srcArray.length;i++){
			if(srcArray[i]==MacroDef.DontCare)
				hasDontCare=true;
			else if(srcArray[i]!=targetArray[i])
				return 0;
		}

		if(hasDontCare) 
			return 1;
		else
			return 2;		
	}
	
	
	public static int checkCoverageStatus(CTTestCase tc, CTParaCombo combo, 
            DataManager dMgr) {
		// Reads the test's values in all of the combination's columns and returns 1 minus their
		// cover status, with no value substituted.
		int[] pLocalOrders = combo.getParaLocalOrders();
		int values[] = tc.getReferedPositionValue(pLocalOrders);
		return 1 - combo.getValueComboCover(values, dMgr.getGParaSet()); 			
	}
}
