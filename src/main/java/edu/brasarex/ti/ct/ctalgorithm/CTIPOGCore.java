/*
 * Builds a covering test set one parameter at a time in the IPOG style: IPOGAlgo adds parameter
 * pIndex to a CTTestSet, first by horizontal growth, which appends the best value of pIndex to
 * every existing test, then by vertical growth, which covers each still-missing tuple by filling
 * don't-care slots of an existing test or by appending a new test. Every step reads and rewrites
 * the same state: the tests in the CTTestSet, the covered marks inside each CTParaCombo, and the
 * counters and timings in DataManager, while ConstraintManager rejects any candidate test that
 * breaks a constraint. The drivers call setLocalOrder on the set and on each combo before covering
 * it, because getParaLocalOrders, read right after, supplies the positions of the combo's
 * parameters inside a test case. The class holds no state of its own, and the tradeOff methods
 * reuse the vertical steps across several test sets.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * IPOG core算法集合（algorithm-related model）
 * 只做算法操作，不存数据（测试用例集和组合不存在本类里）
 */
public class CTIPOGCore {
	
	/**
	 * 横向扩展
	 * @param ts 测试集
	 * @param dMgr 数据管理器
	 * @param cMgr 约束管理器
	 * @param combos 待覆盖的组合列表
	 * @param pIndex 待扩展的参数索引
	 */
	public static void horizontalExtension(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr,List<CTParaCombo> combos, int pIndex){
		long startTime=System.nanoTime();//开始时间
		List<CTParaCombo> sharedCombos = new ArrayList<CTParaCombo>();
		List<CTParaCombo> uniqueCombos = new ArrayList<CTParaCombo>();
		// pIndex joins the current parameters before the local orders are set, and
		// horizontalGrowth then writes one value for it into every existing test.
		ts.addCurPara(pIndex);
		ts.setLocalOrder(combos);
		// Splits by getIsShared so that horizontalGrowth can rank unique coverage ahead of shared
		// coverage.
		for(int i=0;i < combos.size();i++) {
			if( combos.get(i).getIsShared()) {
				sharedCombos.add(combos.get(i));
			}
			else {
				uniqueCombos.add(combos.get(i));
			}
		}
		horizontalGrowth(ts, dMgr, cMgr, sharedCombos, uniqueCombos, pIndex);
		// Nanoseconds divided by 1e9 give seconds, so 2,500,000,000 ns is added as 2.5.
		double usedTime = (System.nanoTime()-startTime)/1000000000.0;//单位为秒
		dMgr.addHorizontalTime(usedTime);
	}
	
	/**
	 * 横向扩展的具体操作
	 * @param ts
	 * @param dMgr
	 * @param cMgr
	 * @param sharedCombos
	 * @param uniqueCombos
	 * @param pIndex
	 */
	public static void horizontalGrowth(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> sharedCombos, List<CTParaCombo> uniqueCombos, int pIndex){
		//记录当前待扩展参数的取值数
		int pValueSize = dMgr.getGParaSet().getParaValueSetSize(pIndex);
		
		int startIndex = 0;//记录开始的valueIndex
		int tmpUcoverNum = 0;//临时记录的这个值在unique组合覆盖中的数
		int tmpScoverNum = 0;//临时记录的这个值在shared组合覆盖中的数
		int maxUCoverNum = 0;//记录最好的值的unique组合覆盖次数
		int maxSCoverNum = 0;//记录最好的值的shared组合覆盖次数
		int maxVIndex = -1;//记录覆盖次数最好的值
		int j=0;
		//遍历每一个测试用例
		for(int i=0;i < ts.getTestCases().size();i++) {
			// Each test starts its search one value past the previous test's choice, wrapping
			// around, and the first test starts at 0 because maxVIndex begins at -1. Only a
			// strictly better count replaces the best, so ties go to the value met first in this
			// rotated order: with 3 values, a previous choice of 1, unique counts [2,2,0] for
			// values 0,1,2 and equal shared counts, the order is 2,0,1 and value 0 wins. A value
			// set of size 0 makes the modulo throw ArithmeticException.
			startIndex = (maxVIndex+1)%pValueSize;
			j=startIndex;
			maxUCoverNum = 0;
			maxSCoverNum = 0;
			// -2 survives only when no value passes the constraint check; both maxima are then 0
			// and it is replaced by DontCare below.
			maxVIndex = -2;// -2代表啥也不选
			CTTestCase tc = ts.getTestCases().get(i);
			//选具体要增加的值，在j!=startIndex之前都可以循环
			do{
				//克隆一个先对新测试用例判违例
				CTTestCase tcForCheck = tc.copy();
				
				//对当前测试用例tc，在pIndex下遍历每个取值
				CTPVPair pair = new CTPVPair(pIndex,j);
				// Trying each candidate on a copy leaves tc untouched; only the chosen value is
				// written to tc after the loop.
				tcForCheck.addPair(pair);
				if(!cMgr.checkValidity(dMgr, ts, tcForCheck)){
					j=(j+1)%pValueSize;//违例了，看下一个取值
				}else{//找到了取值
					//找出覆盖次数最多的一个值并保存，maxVIndex里保存的是取值对应的index
					tmpUcoverNum = CTCoverageChecker.checkCombosCoverage(tc, dMgr, uniqueCombos, pIndex, j);
					tmpScoverNum = CTCoverageChecker.checkCombosCoverage(tc, dMgr, sharedCombos, pIndex, j);
					//性质改为：优先unique组合覆盖数最多、次之shared组合覆盖数最多
					if( tmpUcoverNum > maxUCoverNum){
						maxUCoverNum = tmpUcoverNum ;
						maxSCoverNum = tmpScoverNum ;
						maxVIndex = j;					
					}else if( tmpUcoverNum == maxUCoverNum) {//选unique多的，如果unique一样多，就选shared多的
						if( tmpScoverNum > maxSCoverNum) {
							maxSCoverNum = tmpScoverNum;
							maxVIndex = j;	
						}
					}
					// Both branches advance j, so the do-while visits each value once and stops
					// when it returns to startIndex.
					j=(j+1)%pValueSize;
				}
			}while(j!=startIndex);
			// A test whose best value covers nothing new gets DontCare, which leaves that slot
			// open for vertical growth to fill.
			if( (maxUCoverNum == 0)&&( maxSCoverNum == 0) ){//啥都不选的情况
				maxVIndex = MacroDef.DontCare;
			}
			tc.addPair(pIndex, maxVIndex);
			//更新每一个：sharedCombos、uniqueCombos的覆盖情况,已经被覆盖的就剔除
			for(int k=0;k<sharedCombos.size();k++) {
				CTParaCombo combo = sharedCombos.get(k);
				setComboCoverage(tc, combo, dMgr);
				if( combo.getUncoveredTupleNum()==0)
				{
					sharedCombos.remove(k);
					k--;//于是现在k是下一个没覆盖的了
				}
			}
			for(int k=0;k<uniqueCombos.size();k++) {
				CTParaCombo combo = uniqueCombos.get(k);
				setComboCoverage(tc, combo, dMgr);
				if( combo.getUncoveredTupleNum()==0)
				{
					uniqueCombos.remove(k);
					k--;//于是现在k是下一个没覆盖的了
				}
			}
		}
	}

	/**
	 * IPOG算法实现（不带权重的版本）
	 * @param ts 基于的测试集，在此测试集下构建1向组合覆盖测试集
	 * @param dMgr 数据管理器
	 * @param pIndex 指定的参数索引
	 * @return 是否执行成功
	 */
	public static boolean IPOGAlgo(CTTestSet ts,DataManager dMgr, ConstraintManager cMgr, int pIndex){
		//step 0：检查这个参数有没有在测试集中出现过
		if(!ts.containPara(pIndex)){
			//step 1：生成这个参数当前的组合列表，并设置order
			List<CTParaCombo> combos =  ts.genNewComboWithNoShare(dMgr, pIndex);
			//step 2：对组合列表进行横向扩展
			horizontalExtension(ts, dMgr, cMgr, combos, pIndex);
			//step 3：对组合列表进行纵向扩展
			boolean result= verticalExtension(ts, dMgr, cMgr, combos, pIndex);
			// verticalExtension returns false only when checkIsCovered reported -1 for some test.
			return result;
		}
		// A parameter already in the set is not extended again, and the call reports false.
		return false;
	}
	
	/**
	 * 在测试用例列表（的CTTestSet）记录的“需覆盖的参数集合”（对IPOG而言即CurPara）中，找合适的取值覆盖一个元组
	 * @param ts
	 * @param cMgr
	 * @param combos
	 * @return 找到合适的取值覆盖了这个元组
	 */
	public static boolean coverTuple(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, CTParaCombo combo, CTTuple uncoveredTuple, int pIndex){
		// pOrders gives, for each combo parameter in combo order, its position in a test case;
		// paraOrderInTest is therefore the column of pIndex, used as a quick filter below.
		int[] pOrders = combo.getParaLocalOrders();
		int paraOrderInCombo = combo.getParaOrderInCombo(pIndex);
		int paraOrderInTest = pOrders[paraOrderInCombo];
		//提取组合中各参数的取值，备用（to_be_covered，已重写) 
		int[] target = uncoveredTuple.getAllValues();
		//遍历每一个测试用例
		for(CTTestCase tc: ts.getTestCases()){
			// A test whose pIndex value is fixed to something other than the tuple's cannot hold
			// the tuple and is skipped without calling checkIsCovered.
			int tmpValueInTest = tc.getPair(paraOrderInTest).getVIndex();
			int tmpValueInCombo = uncoveredTuple.getPair(paraOrderInCombo).getVIndex();
			//如果当前值等于要填的值就无所谓了
			if( (tmpValueInTest == MacroDef.DontCare ) || (tmpValueInTest == tmpValueInCombo))
			{
				//在这个测试用例中已经有了，我们可以直接判断到底能否覆盖					
				int[] src = tc.getReferedPositionValue(pOrders);//！这个算法逻辑重写了！ 
				
				/** 
				 * 假设我们已知一个参数组合A和对应取值，想在现有的测试用例中找到一个能覆盖A中所有取值的。
				 * 一般的情况，会是以下几种：针对TestCase中的任意一个tc，检查其到底和格式为{p0,p1,..,pk}的一个组合能否符合 
				 * 1、能够完全匹配，[1,2,3,*,3]可以配，且包含组合需考虑的全部参数，不用加，没有造成外延
				 * 2、能够匹配但是不完全，[1,2,3,*,3]可以配，但不包含组合需考虑的全部参数，需要在tc上补足；如果能满足约束条件？如果这个tc有重复，没覆盖到的，多余的
				 * 3、测试用例的长度小于组合的长度，[1,2,*]不可配，但这个case“有多余的”，不妨假设已经加上但是都“*”，不用加，有造成外延 
				 * 4、测试用例的长度=组合，但是内有不同,[1,2,3,*,3]不可配，不妨就在tc最后加，外延+1
				 * 5、出现本次无法解决的问题，返回为-1，同coverCombo方法一起终止IPOG算法执行
				 */
				int result = CTCoverageChecker.checkIsCovered(src, target);
				//[情况决断中]在上一步骤无解的情况下，尝试让当前测试点的测试用例覆盖当前组合，说明由于约束、或者其他原因，当前测试点的测试用例无法匹配
				if( result == 0 ){
					continue;//等不到，往后去找找看其他测试用例
				}
				//[情况1]完全匹配，无需新增测试用例（但是优化算法留下的*允许存在?与一般IPOG算法不同）
				if( result == 1){
					// All tuple values are written to a copy at their test positions and checked
					// first, so a constraint failure leaves tc unchanged and the search moves on.
					CTTestCase tcForCheck = tc.copy();
					for(int i=0;i < target.length;i++){
						tcForCheck.replaceValue(uncoveredTuple.getPair(i), pOrders[i]);
					}
					if( !cMgr.checkValidity(dMgr, ts, tcForCheck) ){
						continue;//违例了，往后去找找看其他测试用例
					}
					for(int i=0;i < target.length;i++){
						tc.replaceValue(uncoveredTuple.getPair(i), pOrders[i]);
					}
					combo.setValueComboCover(target, dMgr.getGParaSet());
					// Filling don't-care slots can complete tuples of other combos too;
					// removeOtherRelatedTuples marks them and drops newly finished combos from
					// combos.
					removeOtherRelatedTuples(combos, tc, dMgr);
					return true;
				}
				//[情况2]能匹配但不完全，一般IPOG算法也就是在原来的测试用例中加以补全
				//情况3、4在算法中已合并
				if( result == 2){
					//如果不需要改测试用例（一般IPOG算法需要改测试用例，AITG算法也需要改），但是找到能覆盖的值就覆盖了，必返回True
					combo.setValueComboCover(target, dMgr.getGParaSet());
					// The tuple is marked covered and tc is left as it is.
					return true;
				}
				//[情况5]发现死去的测试点，这种来源于生成最优单测试的时候没有进行约束检测遗留的问题，或许能解决，但目前没有
				if( result == -1 ){
					// -1 ends the search at once, and coverCombo passes the false up to stop
					// vertical growth.
					return false;
				}
			}else {
				continue;
			}
		}//如果每个测试用例都X覆盖到了，就不满足，新加一个用例
		// No test could take the tuple, so a new test gets DontCare at every current parameter and
		// the tuple's values at the positions in pOrders. In the unit test all four tests hold
		// p=0, tuple (1,1) fits none, and a fifth test is added with 1 at the combo's first
		// parameter, 1 at p and DontCare elsewhere.
		CTTuple tuple = new CTTuple();
		for(int index=0;index<ts.getCurParaSet().size();index++) {
			int newPIndex = ts.getCurParaSet().get(index);
			int newVIndex = MacroDef.DontCare;
			CTPVPair pair = new CTPVPair(newPIndex,newVIndex);
			tuple.addPair(pair);
		}
		CTTestCase tc= new CTTestCase(tuple);
		for(int i=0;i < target.length;i++){
			tc.replaceValue(uncoveredTuple.getPair(i), pOrders[i]);//因为CurPos与combo参数顺序不一样
		}
		// dMgr.addNew counts tests created here; if the check fails no test is added, yet the
		// tuple is still marked covered below, so past the loop the result is always true.
		if( cMgr.checkValidity(dMgr, ts, tc) )//如果能加就加，不能加，这个元组就不覆盖了，但因为正常不应该发生，所以直接加个true算了
		{
			ts.addTestCase(tc);
			dMgr.addNew();
		}
		
		//然后更新转态
		combo.setValueComboCover(target, dMgr.getGParaSet());
		return true;
	}
	
	/**
	 * 在测试用例列表（的CTTestSet）记录的“需覆盖的参数集合”（对IPOG而言即CurPara）中，找合适的取值覆盖一个元组；
	 * 1、尝试看能否使用现有的测试用例覆盖当前target，有必要，合法性会完整性和合法性会存在矛盾
	 * 2、如果不合适就返回false，进入下一步骤：创建一个新的测试用例专门服务于当前元组
	 * 1，2的逻辑顺序也可以反过来，最好就是挨个检查所有的“只有一个*号”的测试用例，有就改，没有再创建一个新的
	 * @param ts 测试集
	 * @param cMgr 约束管理器
	 * @param combos 测试集平面上的组合，此步骤保存的目的是在覆盖过程中更新测试集平面
	 * @param combo 当前想要覆盖的参数组合
	 * @param uncoveredTuple 想要覆盖的元组
	 * @return 是否用现有测试用例覆盖了这个元组
	 */
	public static boolean coverTupleUsingExistingTestCase(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, CTParaCombo combo, CTTuple uncoveredTuple, int pIndex){
		// Same search as coverTuple, but a tuple that no existing test can take yields false
		// instead of a new test.
		int[] pOrders = combo.getParaLocalOrders();
		int paraOrderInCombo = combo.getParaOrderInCombo(pIndex);
		int paraOrderInTest = pOrders[paraOrderInCombo];
		//提取组合中各参数的取值，备用（to_be_covered，已重写) 
		int[] target = uncoveredTuple.getAllValues();
		//遍历每一个测试用例X
		for(int i=0;i < ts.getTestCases().size();i++){
			CTTestCase tc = ts.getTestCases().get(i);
			int tmpValueInTest = tc.getPair(paraOrderInTest).getVIndex();
			int tmpValueInCombo = uncoveredTuple.getPair(paraOrderInCombo).getVIndex();
			//如果当前值等于要填的值就无所谓了（避免查询测试矩阵的效率问题，所以这里小改了一下）
			if( ( tmpValueInTest != MacroDef.DontCare ) && (tmpValueInTest != tmpValueInCombo))
			{
				// Skips tests whose pIndex value is fixed and differs from the tuple's value.
				continue;
			}
			//在这个测试用例中已经有了，我们可以直接判断到底能否覆盖					
			int[] src = tc.getReferedPositionValue(pOrders);//！这个算法逻辑重写了！ 
			
			/** 
				 * 假设我们已知一个参数组合A和对应取值，想在现有的测试用例中找到一个能覆盖A中所有取值的。
				 * 一般的情况，会是以下几种：针对TestCase中的任意一个tc，检查其到底和格式为{p0,p1,..,pk}的一个组合能否符合 
				 * 1、能够完全匹配，[1,2,3,*,3]可以配，且包含组合需考虑的全部参数，不用加，没有造成外延
				 * 2、能够匹配但是不完全，[1,2,3,*,3]可以配，但不包含组合需考虑的全部参数，需要在tc上补足；如果能满足约束条件？如果这个tc有重复，没覆盖到的，多余的
				 * 3、测试用例的长度小于组合的长度，[1,2,*]不可配，但这个case“有多余的”，不妨假设已经加上但是都“*”，不用加，有造成外延 
				 * 4、测试用例的长度=组合，但是内有不同,[1,2,3,*,3]不可配，不妨就在tc最后加，外延+1
				 * 5、出现本次无法解决的问题，返回为-1，同coverTuple方法一起终止IPOG算法执行
				 */
			int result = CTCoverageChecker.checkIsCovered(src, target);
			//[情况3]在上一步骤无解的情况下，尝试让当前测试点的测试用例覆盖当前组合，说明由于约束、或者其他原因，当前测试点的测试用例无法匹配
			if( result == 0 ){
				continue;//【该测试用例，无法匹配，等不到，往后去找找看其他测试用例】
			}
			//[情况1]完全匹配，无需新增测试用例（但是优化算法留下的*允许存在?与一般IPOG算法不同）
			if( result == 1){
				// Validity is checked on a copy before tc itself is changed.
				CTTestCase tcForCheck = tc.copy();
				for(int index=0;index < target.length;index++){
					tcForCheck.replaceValue(uncoveredTuple.getPair(index), pOrders[index]);
				}
				if( !cMgr.checkValidity(dMgr, ts, tcForCheck) ){
					continue;//【违例了，往后去找找看其他测试用例】
				}
				for(int index=0;index < target.length;index++){
					tc.replaceValue(uncoveredTuple.getPair(index), pOrders[index]);
				}
				combo.setValueComboCover(target, dMgr.getGParaSet());
				removeOtherRelatedTuples(combos, tc, dMgr);//更新测试矩阵，看还有没有新的覆盖
				return true;
			}
			//[情况2]能匹配但不完全，一般IPOG算法也就是在原来的测试用例中加以补全
			//情况3、4在算法中已合并
			if( result == 2){
				//如果不需要改测试用例（一般IPOG算法需要改测试用例，AITG算法也需要改），但是找到能覆盖的值就覆盖了，必返回True
				combo.setValueComboCover(target, dMgr.getGParaSet());
				return true;
			}
			//[情况5]发现死去的测试点，这种来源于生成最优单测试的时候没有进行约束检测遗留的问题，或许能解决，但目前没有
			if( result == -1 ){
				return false;
			}
		}//现有测试用例都覆盖不了，返回false
		// Reached when every test was skipped, rejected by constraints or unmatched; in the unit
		// test a tuple with p=1 against tests that all hold p=0 returns false and the test count
		// stays 4.
		return false;
	}
	
	/**
	 * 在所有参数组合combos中，找合适的取值覆盖一个给定参数组合combo下的，每一个未覆盖元组
	 * @param ts
	 * @param cMgr
	 * @param combos
	 * @return 是否成功
	 */
	public static boolean coverCombo(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, CTParaCombo combo, int pIndex){
		//调用combo类的方法，获得需要覆盖的所有元组
		List<CTTuple> missingTuples = combo.getAllMissingTuples();

		// The update i--,i++ leaves i at 0, so each pass takes the first remaining tuple and the
		// remove below shortens the list; the loop ends when all tuples are placed or at the first
		// one coverTuple cannot place.
		for(int i=0;i < missingTuples.size();i--,i++ ){
			CTTuple tuple = missingTuples.get(i);

			if( !coverTuple(ts, dMgr, cMgr, combos, combo, tuple, pIndex) ){
				return false;
			}
			//再调用类的方法，删除missingTuples中的元组
			missingTuples.remove(tuple);
		}
		return true;
	}
	
	/**
	 * 优先覆盖Shared模式
	 * 在所有参数组合combos中，找合适的取值覆盖一个给定参数组合combo下的，每一个未覆盖元组
	 * @param ts
	 * @param cMgr
	 * @param combos
	 * @return 是否成功
	 */
	public static boolean coverComboWithPriority(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, CTParaCombo combo, int pIndex){
		//调用combo类的方法，获得需要覆盖的所有元组
		List<CTTuple> missingTuples = combo.getAllMissingTuples();
		for(int i=0;i < missingTuples.size();i++){
			CTTuple tuple = missingTuples.get(i);
			if( coverTupleUsingExistingTestCase(ts, dMgr, cMgr, combos, combo, tuple, pIndex) ){
				//删除missingTuples中已覆盖的元组
				missingTuples.remove(tuple);
				// Tuples no existing test can take stay in the list; i-- after a removal keeps the
				// next tuple from being skipped.
				i--;
			}
		}
		// True however many tuples stayed uncovered.
		return true;
	}

	/**
	 * 用现有测试用例覆盖共享组合的未覆盖元组（不新增测试用例）
	 * @param ts 测试集
	 * @param dMgr 数据管理器
	 * @param cMgr 约束管理器
	 * @param combos 测试集中待覆盖的共享组合
	 * @param pIndex 待扩展的参数索引
	 * @return 是否成功
	 */
	public static boolean coverSharedCombosUsingExistingTc(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, int pIndex){
		ts.setLocalOrder(combos);
		// Iterates over a copy because covering a tuple can reach removeOtherRelatedTuples, which
		// removes fully covered combos from combos itself.
		for(CTParaCombo combo : new ArrayList<CTParaCombo>(combos)){
			if(combo.getUncoveredTupleNum() != 0){
				ts.setLocalOrder(combo);
				if(!coverComboWithPriority(ts, dMgr, cMgr, combos, combo, pIndex)){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 纵向扩展方法
	 * @param ts 待纵向生长的测试集
	 * @param dMgr 数据管理器
	 * @param cMgr 约束管理器
	 * @param combos 待覆盖的组合列表
	 * @return 是否成功
	 */
	public static boolean verticalExtension(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, int pIndex){
		long startTime=System.nanoTime();
		//首先设置order
		ts.setLocalOrder(combos);
		//再遍历
		for(int i=0;i < combos.size() ;i--,i++){//每删掉一个减一，添加后加一
			CTParaCombo combo = combos.get(i);
			if (combo.getUncoveredTupleNum() != 0) {
				//让测试集知道当前的组合是啥
				ts.setLocalOrder(combo);
				// On false the elapsed time is not recorded.
				boolean coverOk = coverCombo(ts, dMgr, cMgr, combos,combo, pIndex);
				if(coverOk==false) {
					return false;
				}
			}
			//对于每个combo：setLocalOrder()后，调用coverCombo进行覆盖补全，每个combo覆盖完成过后删除	
			combos.remove(combo);
		}
        double usedTime = (System.nanoTime()-startTime)/1000000000.0;//单位为秒
		dMgr.addVerticalTime(usedTime);
		return true;
	}

	/**
	 * 优先覆盖Shared模式
	 * 在所有参数组合combos中，找合适的取值覆盖一个给定参数组合combo下的，每一个未覆盖元组
	 * @param ts
	 * @param cMgr
	 * @param combos
	 * @return 是否成功
	 */
	public static boolean verticalExtensionWithPriority(CTTestSet ts, DataManager dMgr, ConstraintManager cMgr, List<CTParaCombo> combos, int pIndex){
		long startTime = System.nanoTime();
		//首先设置order
		ts.setLocalOrder(combos);
		List<CTParaCombo> sharedCombos = new ArrayList<CTParaCombo>();
		List<CTParaCombo> uniqueCombos = new ArrayList<CTParaCombo>();
		// Combos with nothing left are removed from combos, i-- compensating for the shift; the
		// rest are split by getIsShared.
		for(int i=0;i < combos.size();i++){
			CTParaCombo combo = combos.get(i);
			if (combo.getUncoveredTupleNum() == 0) {
				combos.remove(i);
				i--;
			}
			else {
				if( combo.getIsShared()){
					sharedCombos.add(combo);
				}else{
					uniqueCombos.add(combo);
				}
			}
		}
		// In the unit test, with both combos shared and every test at p=0, nothing changes: 4
		// tests and 2 combos remain. Marking the second combo unique adds 2 tests for its two
		// tuples with p=1, and combos shrinks to the shared one.
		if ( uniqueCombos.size() != 0) {//Priority模式下，如果没有unique也就没必要覆盖shared了
			//再遍历
			for(int i=0; i < uniqueCombos.size() ;i++){//i小于列表长度
				CTParaCombo combo = uniqueCombos.get(i);
				if (combo.getUncoveredTupleNum() != 0) {
					//让测试集知道当前的组合是啥
					ts.setLocalOrder(combo);
					// Unique combos may gain new tests here and are then removed from combos;
					// uniqueCombos itself is not changed, so plain i++ suffices.
					boolean coverOk = coverCombo(ts, dMgr, cMgr, combos,combo, pIndex);
					if(coverOk==false){
						return false;
					}
				}
				//对于每个combo：setLocalOrder()后，调用coverCombo进行覆盖补全，每个combo覆盖完成过后删除	
				combos.remove(combo);
			}
			//再遍历shared组合，只用现有测试用例覆盖
			for(int i=0; i < sharedCombos.size() ;i++){
				CTParaCombo combo = sharedCombos.get(i);
				if (combo.getUncoveredTupleNum() != 0) {
					//让测试集知道当前的组合是啥
					ts.setLocalOrder(combo);
					// Shared combos are covered only by filling existing tests and stay in combos
					// whether or not they end fully covered.
					boolean coverOk=coverComboWithPriority(ts, dMgr, cMgr, combos,combo, pIndex);
					if(coverOk==false){
						return false;
					}
				}
			}
		}
        double usedTime = (System.nanoTime()-startTime)/1000000000.0;//单位为秒
		dMgr.addVerticalTime(usedTime);
		return true;
	}
	
	/**
	 * 修改组合的覆盖标记，如果测试用例能覆盖这个组合对应的某个元组，标记
	 * @param tc 测试用例
	 * @param combo 组合
	 * @param dMgr 数据结构
	 * @return 是否有修改覆盖标记
	 */
	public static boolean setComboCoverage(CTTestCase tc, CTParaCombo combo, DataManager dMgr){
		// pOrders picks the combo's columns out of tc; a null result returns false without
		// touching the marks.
		int[] pOrders = combo.getParaLocalOrders();
		int[] vIndexes = tc.getReferedPositionValue(pOrders);
		if(vIndexes==null) {return false;}
		if(combo.setValueComboCover(vIndexes, dMgr.getGParaSet()) )
		{
			return true;
		}else {
			return false;
		}
	}

	/**
	 * IPOG算法主函数中穿插的小步骤
	 * @param combos
	 * @param tc
	 * @param dMgr
	 */
	public static void removeOtherRelatedTuples(List<CTParaCombo> combos,CTTestCase tc,DataManager dMgr) {
		for(int k=0;k<combos.size();k++) {
			CTParaCombo combo = combos.get(k);
			// A combo is dropped only when this test changed its marks and left none uncovered;
			// k-- prevents skipping the next one.
			if( setComboCoverage(tc, combo, dMgr) && combo.getUncoveredTupleNum()==0 ){
				combos.remove(k);
				k--;
			}
		}
	}

	/**
	 * 优化1：TradeOff，给定一个待TradeOff的参数组合集合，不新增用例，使用现有用例，只在其中生长
	 * @param tradeOffSet 各两平面的集合
	 * @param tradeOffCombos 待trade off的参数组合
	 * @param dMgr
	 * @param cMgr
	 */
	public static boolean tradeOffVerticalExtension(List<CTTestSet> tradeOffSet, List<CTParaCombo> tradeOffCombos, DataManager dMgr,
			ConstraintManager cMgr, int pIndex) {
		//对未覆盖的tuple为0的组合，删掉他
		while(tradeOffCombos.size() !=0) {
			// Runs every round, so combos finished as a side effect of the previous set's growth
			// are dropped before the next choice.
			for(int i=0;i<tradeOffCombos.size();i++) {
				CTParaCombo combo = tradeOffCombos.get(i);
				if(combo.getUncoveredTupleNum()==0) {
					tradeOffCombos.remove(i);
					i--;
				}
			}
			if(tradeOffCombos.size() ==0) {return true;}
			//找包含剩余组合最多的平面
			int maxCoverNum = 0;
			int maxIndex = -1;
			List<CTParaCombo> maxCombosList = new ArrayList<CTParaCombo>();
			// Greedy choice: the set containing the most remaining combos wins, ties going to the
			// lower index through the strict >. maxIndex stays -1 when no set contains any
			// remaining combo, so each remaining combo must belong to some remaining set.
			for(int i=0;i<tradeOffSet.size();i++) {
				int tmpCoverNum=0;
				List<CTParaCombo> tmpList = new ArrayList<CTParaCombo>();
				for(int j=0;j<tradeOffCombos.size();j++){
					if(tradeOffSet.get(i).containCombo(tradeOffCombos.get(j))) {
						tmpCoverNum++;
						tmpList.add(tradeOffCombos.get(j));
					}
				}
				if(tmpCoverNum>maxCoverNum) {
					maxCoverNum = tmpCoverNum;
					maxIndex = i;
					maxCombosList = tmpList;
				}
			}
			CTTestSet ts = tradeOffSet.get(maxIndex);
			boolean coverOK = verticalExtension(ts, dMgr, cMgr, maxCombosList, pIndex);
			if(coverOK) {
				// A used set leaves tradeOffSet, so each set is extended at most once; a false
				// from verticalExtension ends the whole trade-off.
				tradeOffSet.remove(maxIndex);
				tradeOffCombos.removeAll(maxCombosList);
			}else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 优化1：TradeOff，给定一个待TradeOff的参数组合，每次生成一条新的用例，覆盖当前组合下所有的未覆盖元组，直到全部覆盖
	 * @param tradeOffSet
	 * @param tradeOffCombo
	 * @param dMgr
	 */
	public static boolean tradeOffVerticalExtension(CTTestSet tradeOffSet, CTParaCombo tradeOffCombo, DataManager dMgr) {
		//首先设置order
		tradeOffSet.setLocalOrder(tradeOffCombo);
		//每个missing拼一个用例
		List<CTTuple> missingTuples = tradeOffCombo.getAllMissingTuples();
		// One new test per missing tuple, built like the fallback in coverTuple but with no
		// constraint check and no attempt to reuse existing tests.
		int[] pOrders = tradeOffCombo.getParaLocalOrders();
		// k--,k++ keeps k at 0; each pass removes the tuple just handled, so the loop ends when
		// the list is empty.
		for(int k=0;k<missingTuples.size();k--,k++) {
			CTTuple missingTuple = missingTuples.get(k);
			//新用例
			CTTuple tuple = new CTTuple();
			for(int i=0;i<tradeOffSet.getCurParaSet().size();i++) {
				int newPIndex = tradeOffSet.getCurParaSet().get(i);
				int newVIndex = MacroDef.DontCare;
				CTPVPair pair = new CTPVPair(newPIndex,newVIndex);
				tuple.addPair(pair);
			}
			CTTestCase tc = new CTTestCase(tuple);
			for(int i=0;i<pOrders.length;i++){
				tc.replaceValue(missingTuple.getPair(i), pOrders[i]);
			}
			tradeOffSet.addTestCase(tc);
			dMgr.addNew();
			// Marks the tuple covered from its own values rather than re-reading the new test.
			tradeOffCombo.setValueComboCover(missingTuple.getAllValues(), dMgr.getGParaSet());
			missingTuples.remove(missingTuple);
		}
		return true;
	}
}
