/*
 * Finds parameter combinations and their value tuples for combinatorial test generation across
 * several test sets. Each t-way combination comes from a Combinatorics selection mask over
 * positions, which BinarySeqMap maps onto global parameter indexes. An order-independent integer
 * key, made by sorting and then calling Combinatorics.getIndex, is used to drop duplicates and to
 * look combinations up in DataManager's shared-combination map. findSharedComb collects
 * combinations whose parameters are common to two test sets, while the two unique-combination
 * finders pick one combination of a single test set that is absent from that map. Value tuples
 * from findValCombos are filtered through ConstraintManager and passed to createBitmap, and the
 * findBitmapIndex methods map a tuple to its mixed-radix position.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctappdata.CTIndexSet;
import edu.brasarex.ti.ct.ctappdata.CTSharedParaSet;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctbasicdata.localRelation;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CTCombFinder {
	
	/**
	 * 计算参数组合的key（先对参数索引排序）
	 */
	public static int findSharedComboKey(int[] comboParaIndexes,
			int totalParaNum) {
		// Works on a copy so the caller's array keeps its order; sorting makes the key depend only
		// on which parameters are present, so {7,1,5} and {1,5,7} get the same key, as the test
		// checks.
		int[] i_computes = new int[comboParaIndexes.length];
		for (int i = 0; i < comboParaIndexes.length; i++) {
			i_computes[i] = comboParaIndexes[i];
		}
		QuickSort.norQuickSort(i_computes, 0, i_computes.length - 1);
		int key = Combinatorics.getIndex(i_computes, totalParaNum);
		return key;
	}
	
	/**
	 * find all t-way parameter combinations compound with parameters in ParaIndexArray 
	 * @param paraIndexList 存储参数全局索引
	 * @param t
	 * @return List<CTParaCombo>（所有t维参数组合）
	 */
	public static List<CTParaCombo> findTwayCombs(int[] paraIndexList, int t) {
		List<CTParaCombo> r_combsList = new ArrayList<CTParaCombo>();
		
		//调用Combinatorics中的getParamCombos获取所有组合情况
		List<int[]> tempBinarySet = Combinatorics.getParamCombos(paraIndexList.length, t);
		
		//共有C(m,t)种组合
		for (int j = 0; j < tempBinarySet.size(); j++) {
			// One fresh combo of size t per mask; its index array is filled in place through the
			// getter, so the combo holds exactly the t mapped global indexes, not positions in
			// paraIndexList.
			CTParaCombo PCombo = new CTParaCombo(t);
			//调用Mapping函数，将二进制序列转换成实际数字序列
			int[] combParaIndexes = BinarySeqMap.mapToIndexArray(tempBinarySet.get(j), 
					paraIndexList, t);
			//将实际数字序列转换为参数组合的参数数组
			for (int k = 0; k < t; k++) {
				PCombo.getListOfParaGlobalIndex()[k] = combParaIndexes[k];
			}
			r_combsList.add(PCombo);
		}
		return r_combsList;
	}
	
	/**
	 * @param params
	 * @param t
	 * @return List<CTParaCombo>
	 */
	public static List<CTParaCombo> findTwayCombs(List<CTParameter> params, int t) {
		List<CTParaCombo> r_combsList = new ArrayList<CTParaCombo>();
		// Only the global indexes are kept, so the resulting combos refer to global parameter
		// indexes rather than positions in params.
		int[] paraIndexList = new int[params.size()];
		for (int i = 0; i < paraIndexList.length; i++) {
			paraIndexList[i] = params.get(i).getParaGlobalIndex();
		}
		return findTwayCombs(paraIndexList, t);
	}
	
	/**
	 * Builds every t-pair sub-tuple of tuple: each selection mask is walked by position, and the
	 * pair at that position is copied where the mask bit is 1, keeping the pairs in their order in
	 * tuple. The mask length comes from getAllParas(), so it must match the tuple's pair count for
	 * getPair(j) to line up.
	 */
	public static List<CTTuple> findSubTuples(CTTuple tuple, int t) {
		List<CTTuple> subTuples = new ArrayList<CTTuple>();
		int[] paraIndexList = tuple.getAllParas();
		List<int[]> tempBinarySet = Combinatorics.getParamCombos(paraIndexList.length, t);
		for (int i = 0; i < tempBinarySet.size(); i++) {
			CTTuple subTuple = new CTTuple();
			for (int j = 0; j < tempBinarySet.get(i).length; j++) {
				if (tempBinarySet.get(i)[j] == 1) {
					subTuple.addPair(tuple.getPair(j));
				}
			}
			subTuples.add(subTuple);
		}
		return subTuples;
	}
	
	/**
	 * find shared combs
	 * @return
	 */
	public static List<CTParaCombo> findSharedComb(List<CTTestSet> list_testSets,
			DataManager dMgr, ConstraintManager cMgr) {
		
		CTSharedParaSet sharedParaSet =  dMgr.getSParaSet();
		CTGlobalParaSet gs = dMgr.getGParaSet();
		int i_tway = dMgr.getStrength();
		List<CTParaCombo> paraComboSet = new ArrayList<CTParaCombo>();
		// Cell [a][b] collects the shared parameters that test sets a and b both contain, where a
		// and b are the getTestSetIndex values and must be valid positions in list_testSets; only
		// cells with a > b are read below.
		CTIndexSet[][] matrix_sharedParas = 
			new CTIndexSet[list_testSets.size()][list_testSets.size()];
		
		// Every cell gets an empty set first, so addIndex and the later size check never meet
		// null.
		for (int i = 0; i < list_testSets.size(); i++) {
			for (int j = 0; j < list_testSets.size(); j++) {
				matrix_sharedParas[i][j] = new CTIndexSet();
			}
		}
		//找出任意两个测试集之间共同的共享参数，存放在二维数组matrix_sharedParas中
		Iterator<Integer> indexIter = sharedParaSet.getIndexSet().iterator();
		while (indexIter.hasNext()) {
			Integer paraIndex = indexIter.next();
			CTParameter tempPara = gs.getParameter(paraIndex);
			// One entry per local relation: every test set that the parameter belongs to.
			int[] setIndexes = new int[tempPara.getLocalRelation().size()];
			List<localRelation> tempRelation = tempPara.getLocalRelation();
			for (int i = 0; i < setIndexes.length; i++) {
				setIndexes[i] = tempRelation.get(i).getTestSetIndex();
			}
			// A parameter is added once for every pair of test sets that contain it.
			List<int[]> tempBinarySet = Combinatorics.
			getParamCombos(setIndexes.length, 2);
			//调用Mapping函数，将二进制序列转换成实际数字序列
			for (int i = 0; i < tempBinarySet.size(); i++) {
				int[] pSetTmpIndex = BinarySeqMap.mapToIndexArray(tempBinarySet.get(i), 
						setIndexes, 2);
				// Puts the larger test-set index first so each unordered pair lands in one
				// lower-triangle cell, e.g. sets 0 and 1 always go to [1][0]; equal indexes would
				// land on the diagonal, which the scan below never reads.
				if (pSetTmpIndex[1] > pSetTmpIndex[0]) {
					int tmp = pSetTmpIndex[0];
					pSetTmpIndex[0] = pSetTmpIndex[1];
					pSetTmpIndex[1] = tmp;
				}
				matrix_sharedParas[pSetTmpIndex[0]][pSetTmpIndex[1]].addIndex(paraIndex);
			}
		}
		
		// 查找测试集之间的共享参数不小于t的情况,找出了共享参数个数不小于强度t的下三角矩阵
		// [0,参数全局索引]
		List<int[]> tmpSharedParas = new ArrayList<int[]>();
		
		// 均是下三角矩阵
		for (int i = 0; i < list_testSets.size(); i++) {
			for (int j = 0; j < i; j++) {
				int setsInSize = matrix_sharedParas[i][j].getIndexSet().size();
				// Cells with fewer than t shared parameters cannot contain a t-way combo and are
				// skipped.
				if (setsInSize >= i_tway) {
					int[] tmpParams = new int[setsInSize];
					for (int k = 0; k < setsInSize; k++) {
						tmpParams[k] = matrix_sharedParas[i][j].getIndexSet().get(k);
					}
					tmpSharedParas.add(tmpParams);
				}
			}
		}
		
		
		// 找出相应的共享参数组合
		for (int i = 0; i < tmpSharedParas.size(); i++) {
			List<CTParaCombo> subSharedPCombo = 
				findTwayCombs(tmpSharedParas.get(i), i_tway);
			paraComboSet.addAll(subSharedPCombo);
		}
		
		// remove duplicate parameter combinations
		List<Integer> comboKeySet = new ArrayList<Integer>(); //存放各个组合的key
		// adjustParaOrder runs before the key so every kept combo is in gs's parameter order,
		// while the key itself ignores order. On a duplicate the entry is removed and j is stepped
		// back so the element shifted into slot j is not skipped, which keeps the first
		// occurrence; contains on a list makes this quadratic in the number of combos.
		for (int j = 0; j < paraComboSet.size(); j++) {
			CTParaCombo sharedPCombo = paraComboSet.get(j);
			sharedPCombo.adjustParaOrder(gs);
			int[] comboParaIndexes = sharedPCombo.getListOfParaGlobalIndex();
			
			int key = findSharedComboKey(comboParaIndexes,
					gs.getParaTotalNum());
			if (!comboKeySet.contains(key)) {
				comboKeySet.add(key);
			}
			else {
				paraComboSet.remove(j);
				j--;
			}
		}
		
		// Each kept combo gets every value tuple of its parameters (the product of their value-set
		// sizes, 3 × 3 = 9 in the test), minus those the constraint manager drops; these tuples
		// feed its bitmap, and its weight is set to 1.
		for (int j = 0; j < paraComboSet.size(); j++) {
			CTParaCombo sharedPCombo = paraComboSet.get(j);
			List<CTTuple> validTuples = findValCombos(gs, sharedPCombo.getListOfParaGlobalIndex());
			cMgr.filterSharedInvalidTuples(validTuples, sharedPCombo, dMgr);
			sharedPCombo.createBitmap(gs, validTuples);
			sharedPCombo.setCombWeight(1f);
		}
		
		return paraComboSet;
	}
	
	/**
     * This method attempts to find out a unique parameter combination in the 
     * test set
     * 
     * @param ts  the given test set
     * @param dMgr
     * @return  a unique combination in a test set, or null if none is found
     */
	//如果找到重复的参数组合，则将该组合的最后一个参数去掉，重新组合(前面的参数保持不变)
    public static CTParaCombo findMaxUniqueComb(CTTestSet ts, DataManager dMgr) {
    	
    	int i_tway = dMgr.getStrength();
    	CTGlobalParaSet gs = dMgr.getGParaSet();
    	HashMap<Integer, Integer> sharedComboMap = dMgr.getSharedCombMap();
    	
        CTParaCombo r_ParaCombo = new CTParaCombo(i_tway);
        int startIndex = 0, i = 0, tmpIndex;
        int key = 0;
        boolean isFind = false;
        
        // A test set with fewer than t parameters returns all of them as one smaller combo, with
        // no uniqueness check and no bitmap.
        if (ts.getSortedParaSet().length < i_tway) {
        	r_ParaCombo = new CTParaCombo(ts.getSortedParaSet().length);
        	for (i = 0; i < ts.getSortedParaSet().length; i++) {
        		r_ParaCombo.addParaIndex(ts.getSortedParaSet()[i]);
        	}
        	return r_ParaCombo;
        }
        
        //局部有i_tway个参数
        while (startIndex <= ts.getSortedParaSet().length - i_tway) {
            i = startIndex;
            while (i < ts.getSortedParaSet().length) {
                tmpIndex = ts.getSortedParaSet()[i];
                // The first t-1 positions of the window fill the fixed slots; for t=1 there are
                // none, so every position is a candidate.
                if (i < startIndex + i_tway - 1) {
                    r_ParaCombo.addParaIndex(tmpIndex);
                }
                else {
                	if (i < startIndex + i_tway - 1) {
                		continue;
                	}
                	r_ParaCombo.addParaIndex(tmpIndex);
                    // A unique parameter makes the combo acceptable on its own, so the key lookup
                    // is skipped.
                    if (gs.getParameter(tmpIndex).getIsUnique()) {
                        isFind = true;
                        break;
                    }
                    else { //查找r_ParaCombo存不存在
                        key = findSharedComboKey(
                        		r_ParaCombo.getListOfParaGlobalIndex(),
                        		gs.getParaTotalNum());
                        if (!sharedComboMap.containsKey(key)) { 
                            isFind = true;
                            break;
                        }
                    }
                    // Rejected: the last slot is set back to -1 before the next candidate is
                    // added.
                    r_ParaCombo.getListOfParaGlobalIndex()[i_tway - 1] = -1;
                }
                i++;
            }
            if (isFind) {
                break;
            }
            else {
                // No candidate fitted this window, so every slot is cleared and the window moves
                // one position right; the loop ends once fewer than t parameters remain from
                // startIndex.
                for (int k = 0; k < r_ParaCombo.getListOfParaGlobalIndex().length; k++) {
                    r_ParaCombo.getListOfParaGlobalIndex()[k] = -1;
                }
            }
            startIndex++;
        }
        
        // Only a found combo gets a bitmap; null means every window was exhausted.
        if (isFind) {
        	r_ParaCombo.createBitmap(gs);
            return r_ParaCombo;
        }
        else {
            return null;
        }    
    }
    
    /**
     * This method attempts to find out a maximum-size valid unique parameter combinations set in the 
     * test set
     * @param ts  the given test set
     * @return a maximum-size unique combination in a test set
     */
    public static CTParaCombo findMaxValidUniqueCombo(CTTestSet ts, DataManager dMgr,
    		ConstraintManager cMgr) {
    	int i_tway = dMgr.getStrength();
    	CTGlobalParaSet gs = dMgr.getGParaSet();
    	HashMap<Integer, Integer> sharedComboMap = dMgr.getSharedCombMap();
    	int totalParaNum = dMgr.getParaNum();
    	
    	CTParaCombo r_ParaCombo;
    	
    	int maxSize = 0, maxIndex = -1;
    	
    	int[] params = ts.getSortedParaSet();
    	// The flag array is indexed by global parameter index, so every index in the test set must
    	// be below getParaTotalNum. First occurrences are kept in sorted order, the same as
    	// findNonDuplicateParams.
    	int[] paramFlag = new int[gs.getParaTotalNum()];
    	Arrays.fill(paramFlag, 0);
    	List<Integer> nonDuplicateParams = new ArrayList<Integer>();
    	
    	for (int pIndex : params) {
    	    // 如果该参数还未被处理过
    	    if (paramFlag[pIndex] == 0) {
    	        nonDuplicateParams.add(pIndex);
    	        paramFlag[pIndex] = 1;
    	    }
    	}
    	
    	// 将处理后的参数转换回原来的数组格式
    	params = new int[nonDuplicateParams.size()];
    	for (int i = 0; i < nonDuplicateParams.size(); i++) {
    	    params[i] = nonDuplicateParams.get(i);
    	}
    	
    	// All t-way combos of the parameters once duplicates are removed; for 5 parameters and t=2
    	// that is 10.
    	List<CTParaCombo> pCombos = CTCombFinder.findTwayCombs(params, i_tway);
    	
    	Integer sharedKey;
    	List<CTTuple> tuples, maxTuples = null;
    	
    	for (int i = 0; i < pCombos.size(); i++) {
    		CTParaCombo pCombo = pCombos.get(i);
    		
    		pCombo.adjustParaOrder(gs);
			int[] comboParams = pCombo.getListOfParaGlobalIndex();
			
			sharedKey = CTCombFinder.findSharedComboKey(comboParams, totalParaNum);
			
			// 根据组合的唯一性筛选
			if (!sharedComboMap.containsKey(sharedKey)) {
				tuples = CTCombFinder.findValCombos(gs, pCombo.getListOfParaGlobalIndex());
				cMgr.filterInvalidTuple(tuples, ts, dMgr);
				// Strict > keeps the earliest combo on ties. A combo whose tuples are all filtered
				// away (size 0) can never win, so null is returned when no non-shared combo has a
				// valid tuple.
				if (tuples.size() > maxSize) {
					maxSize = tuples.size();
					maxIndex = i;
					maxTuples = tuples;
				}
			}
    	}
    	
    	if (maxIndex == -1) {
    		return null;
    	}
    	else {
    		r_ParaCombo = pCombos.get(maxIndex);
    	}
    	
    	if (r_ParaCombo != null) {
    		// The bitmap is built from the winner's surviving tuples, not from its full value
    		// space.
    		r_ParaCombo.createBitmap(gs, maxTuples);
    	}
    	
    	return r_ParaCombo;
    }
    
    
    /**
     * Parameters are looked up in paraIndexes order, and each value-index array from
     * getValueCombos is paired position by position with paraIndexes, so pairs are added in the
     * given order; {3,0} gives 9 tuples whose first pair is P3.
     */
    public static List<CTTuple> findValCombos(CTGlobalParaSet gs, int[] paraIndexes) {
    	List<CTTuple> r_Tuples = new ArrayList<CTTuple>();
    	
    	ArrayList<CTParameter> paras = new ArrayList<CTParameter>();
    	
    	for (int i = 0; i < paraIndexes.length; i++) {
    		paras.add(gs.getParameter(paraIndexes[i]));
    	}
    	
    	List<int[]> valIndexes = Combinatorics.getValueCombos(paras);
    	for (int i = 0; i < valIndexes.size(); i++) {
    		CTTuple tmpTuples = new CTTuple();
    		for (int j = 0; j < paraIndexes.length; j++) {
    			tmpTuples.addPair(paraIndexes[j], valIndexes.get(i)[j]);
    		}
    		r_Tuples.add(tmpTuples);
    	}
    	
    	return r_Tuples;
    }
    
    /**
     * given a parameter combination and a value combination, find its index in the bitmap
     * @param pIndexes
     * @param vIndex
     * @param gs
     * @return bitmap position 
     */
    public static int findBitmapIndex(int[] pIndexes, int[] vIndex, CTGlobalParaSet gs) {
    	// Mixed-radix position: each value index is multiplied by the value-set sizes of all later
    	// parameters, so the last parameter varies fastest and the first parameter's size is never
    	// used. E.g. sizes 3 and 4 with values (1,2) give 1*4 + 2 = 6. A DontCare value has no
    	// single position and returns -1. pIndexes needs at least vIndex.length entries, in the
    	// bitmap's parameter order.
    	int index = 0, tmpSize;
    	
    	for (int i = 0; i < vIndex.length; i++) {
    		if (vIndex[i] == MacroDef.DontCare) {
    			return -1;
    		}
    		
    		tmpSize = vIndex[i];
    		for (int j = i + 1; j < vIndex.length; j++) {
    			tmpSize *= gs.getParaValueSetSize(pIndexes[j]);
    		}
    		index += tmpSize;
    	}
    	
    	return index;
    }
    
    /**
     * 根据输入的元组返回bitmap的index
     * @param tuple
     * @param gs
     * @return
     */
    public static int findBitmapIndex(CTTuple tuple, CTGlobalParaSet gs) {
    	// Same mixed-radix computation as the array overload, reading each value and the later
    	// parameters from the tuple's pairs, so the tuple's pair order must match the bitmap's.
    	int index = 0, tmpSize;
    	
    	for (int i = 0; i < tuple.getTupleSize(); i++) {
    		tmpSize = tuple.getPair(i).getVIndex();
    		
    		if (tmpSize == MacroDef.DontCare) {
    			return -1;
    		}
    		
    		for (int j = i + 1; j < tuple.getTupleSize(); j++) {
    			tmpSize *= gs.getParaValueSetSize(tuple.getPair(j).getPIndex());
    		}
    		
    		index += tmpSize;
    	}
    	
    	return index;
    }
    
    /**
     * 根据输入的元组返回bitmap的最大和最小index
     * @param tuple
     * @param gs
     * @return
     */
    public static int[] findBitmapIndexRange(CTTuple tuple, CTGlobalParaSet gs) {
    	// Bounds of the positions that a tuple with DontCare entries can match: a fixed value adds
    	// the same term to both bounds, while a DontCare adds 0 to the minimum and (size-1) times
    	// the later sizes to the maximum. E.g. sizes 3,3 with (DontCare, 1) give min 1 and max 2*3
    	// + 1 = 7; the matching positions are 1, 4 and 7, so not every index between the bounds
    	// matches.
    	int minIndex = 0, maxIndex = 0, tmpIndex, pIndex;
    	
    	int[] index = new int[2];
    	
    	for (int i = 0; i < tuple.getTupleSize(); i++) {
    		tmpIndex = tuple.getPair(i).getVIndex();
    		
    		if (tmpIndex != MacroDef.DontCare) {
    			for (int j = i + 1; j < tuple.getTupleSize(); j++) {
        			tmpIndex *= gs.getParaValueSetSize(tuple.getPair(j).getPIndex());
        		}
        		minIndex += tmpIndex;
        		maxIndex += tmpIndex;
    		}
    		else {
    			// Starting from 0 keeps this term 0 whatever the later sizes are, which is the
    			// DontCare's lowest value.
    			tmpIndex = 0;
    			for (int j = i + 1; j < tuple.getTupleSize(); j++) {
        			tmpIndex *= gs.getParaValueSetSize(tuple.getPair(j).getPIndex());
        		}
        		minIndex += tmpIndex;
        		
        		pIndex = tuple.getPair(i).getPIndex();
        		tmpIndex = gs.getParaValueSetSize(pIndex) - 1;
    			for (int j = i + 1; j < tuple.getTupleSize(); j++) {
        			tmpIndex *= gs.getParaValueSetSize(tuple.getPair(j).getPIndex());
        		}
        		maxIndex += tmpIndex;
    		}
    	}
    	
    	index[0] = minIndex;
    	index[1] = maxIndex;
    	
    	return index;
    }
    
    /**
     * This method attempts to find out all the related combinations based on pCombos
     * @return a list of relation combinations
     */
    public static List<CTParaCombo> findSetRelatedCombos(CTTestSet ts, List<CTParaCombo> pCombos) {
    	// Keeps pCombos' order and the same combo objects, restricted to those ts.containCombo
    	// accepts.
    	List<CTParaCombo> relatedCombos = new ArrayList<CTParaCombo>();
    	
    	for (CTParaCombo pCombo : pCombos) {
    		if (ts.containCombo(pCombo)) {
    			relatedCombos.add(pCombo);
    		}
    	}
    	
    	return relatedCombos;
    }
    
    /**
     * valueTable is indexed by global parameter index; the result holds each listed parameter's
     * value in pIndexes order.
     */
    public static int[] lookUpValueTable(int[] pIndexes, int[] valueTable) {
    	int[] values = new int[pIndexes.length];
    	
    	for (int i = 0; i < pIndexes.length; i ++) {
    		values[i] = valueTable[pIndexes[i]];
    	}
    	
    	return values;
    }
    
    /**
     * 找出测试集中非重复的参数
     * @param dMgr 数据管理类
     * @param ts 测试集
     * @return 非重复参数
     */
    public static int[] findNonDuplicateParams(DataManager dMgr, CTTestSet ts) {
    	CTGlobalParaSet gs = dMgr.getGParaSet();
    	
    	int[] params = ts.getSortedParaSet();
    	// Every parameter index must be below getParaTotalNum, since it indexes paramFlag; first
    	// occurrences are kept in sorted order.
    	int[] paramFlag = new int[gs.getParaTotalNum()];
    	Arrays.fill(paramFlag, 0);
    	List<Integer> nonDuplicateParams = new ArrayList<Integer>();
    	
    	for (int pIndex : params) {
    	    // 如果该参数还未被处理过
    	    if (paramFlag[pIndex] == 0) {
    	        nonDuplicateParams.add(pIndex);
    	        paramFlag[pIndex] = 1;
    	    }
    	}
    	
    	// 将处理后的参数转换回原来的数组格式
    	params = new int[nonDuplicateParams.size()];
    	for (int i = 0; i < nonDuplicateParams.size(); i++) {
    	    params[i] = nonDuplicateParams.get(i);
    	}
    	
    	return params;
    }
}
