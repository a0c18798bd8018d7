/*
 * Collects the global indexes of parameters found in more than one local relation, and marks every
 * checked parameter as shared or unique. It reuses the inherited list. addSharedPara and
 * initSharedParas append without the duplicate check that addIndex does.
 */
package edu.brasarex.ti.ct.ctappdata;

import java.util.ArrayList;
import java.util.List;

public class CTSharedParaSet extends CTIndexSet{
	//使用父类的indexSet存储
	
	public CTSharedParaSet(){
		// Replaces the list that the parent constructor built.
		list_indexSet = new ArrayList<Integer>();
	}
	
	public List<Integer> getSharedParasList()
	{
		return list_indexSet;
	}
	
	public void addSharedPara(int i_ParaIndex) {
		list_indexSet.add(i_ParaIndex);
	}
	
	public void deleteAllElements(){
		list_indexSet.clear();
	}
	
	//在指定参数集中得到共享（相同）的参数集
	public boolean initSharedParas(int[] a_gParaIndex,CTGlobalParaSet globalParaSet)
	{
		// A null array, as before initParaOrder, changes nothing and returns false.
		if(a_gParaIndex != null)
		{
			for(int i=0;i<a_gParaIndex.length;i++)
			{
				int setIn=globalParaSet.getGlobalParasList().get(a_gParaIndex[i]).getLocalRelation().size();
				if(setIn>1)//参数出现在多个局部关系中即为共享参数
				{
					globalParaSet.getGlobalParasList().get(a_gParaIndex[i]).setIsUnique(false);//设定参数是否唯一的标志位
					// Entries build up across calls; deleteAllElements empties them.
					list_indexSet.add(a_gParaIndex[i]);
				}
				else 
					globalParaSet.getGlobalParasList().get(a_gParaIndex[i]).setIsUnique(true);//设定参数是否唯一的标志位
			}
			return true;
		}
		else 
			return false;
		
		
	}	

}
