/*
 * Holds the global list of parameters and an array that orders them. Parameters come from test
 * sets, from a given list, or are added one at a time. initParaOrder then numbers each parameter
 * by its list position, sorts an index array with QuickSort.quickSortBySize and stores each
 * parameter's rank. Lookups with a bad index return an error string, -1 or null instead of
 * throwing.
 */
package edu.brasarex.ti.ct.ctappdata;

import edu.brasarex.ti.ct.ctalgorithm.QuickSort;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 全局参数类
 * 本类管理全局参数
 */
public class CTGlobalParaSet {
	
	List<CTParameter> list_GlobalParas = new ArrayList<CTParameter>();
	/**
	 * After initParaOrder, a_gParaIndex[k] is the list position of the parameter ranked k; it is
	 * null before that and after deleteAllElements.
	 */
	int[] a_gParaIndex = null;//a_gParaIndex为参数索引
	
	public void  deleteAllElements(){
		list_GlobalParas.clear();
		a_gParaIndex = null;
	}
	
	//记录本全局参数模块中包含的所有CB中的参数的个数
	public int getParaTotalNum()
	{
		// The index array counts only while its length matches the list size, so adding parameters
		// after initParaOrder makes this return 0 until initParaOrder runs again.
		if(a_gParaIndex != null && list_GlobalParas.size()==a_gParaIndex.length)
			return a_gParaIndex.length;
		else
			return 0;
	}
	
	public String getParaName(int gIndex)
	{
		if(gIndex >= 0 && gIndex < list_GlobalParas.size())
			return list_GlobalParas.get(gIndex).getName();
		
		else
			return "Err: index out of bound";
	}
	
	public String getParaName(CTPVPair pair)
	{
		// The pair's parameter index is used as a position in the global list.
		int gIndex = pair.getPIndex();
		if(gIndex >= 0 && gIndex < list_GlobalParas.size())
		{
			return list_GlobalParas.get(gIndex).getName();
		}
		else
			return "Err: index out of bound";
	}
	
	public String getParaValue(CTPVPair pair)
	{
		int pIndex = pair.getPIndex();
		int vIndex = pair.getVIndex();
		if(pIndex >= 0 && pIndex < list_GlobalParas.size())
		{
			// The value index is checked against that parameter's own value set, so each parameter
			// can have a different bound.
			if(vIndex >= 0 && vIndex < list_GlobalParas.get(pIndex).getValueSetSize())
				return list_GlobalParas.get(pIndex).getValue(vIndex);
			else
				return "Err: vIndex index out of bound";
		}
		else
			return "Err: pIndex index out of bound";
	}
	
	public int getParaValueSetSize(int gIndex)
	{
		// -1 marks a bad index, which keeps it apart from an empty value set of size 0.
		if(gIndex >= 0 && gIndex < list_GlobalParas.size())
			return list_GlobalParas.get(gIndex).getValueSetSize();
		else
			return -1;
	}
	
	public String getParaValue(int gIndex,int vIndex)
	{
		if(gIndex >= 0 && gIndex < list_GlobalParas.size())
		{
			if(vIndex >= 0 && vIndex < list_GlobalParas.get(gIndex).getValueSetSize())
				return list_GlobalParas.get(gIndex).getValue(vIndex);
			else
				return "Err: vIndex index out of bound";
		}
		else
			return "Err: pIndex index out of bound";
	}
		
	public CTParameter getParameter(int pIndex)
	{
		if(pIndex>=0 && pIndex< list_GlobalParas.size())
			return list_GlobalParas.get(pIndex);
		else
			return null;
	}
	
	public List<CTParameter> getParams(int[] pIndices)
	{
		List<CTParameter> params = new ArrayList<CTParameter>();
		for(int pIndex : pIndices)
		{
			// A bad index adds a null entry, so the result keeps one entry per input index, in
			// input order.
			params.add(getParameter(pIndex));
		}
		return params;
	}
	
	public List<CTParameter> getGlobalParasList()
	{
		// This is the list itself, so changes made by the caller change this set.
		return list_GlobalParas;
	}
	
	public int[] getGlobalParaIndex()
	{
		return a_gParaIndex;
	}
	
	public void addGlobalPara(CTParameter p)
	{
		list_GlobalParas.add(p);
		// The global index is the new last position; for example, the third parameter added gets
		// 2.
		p.setParaGlobalIndex(list_GlobalParas.size()-1);
	}
	
	public boolean initParaOrder()
	{
		if(list_GlobalParas.size()!=0) 
		{
			a_gParaIndex=new int[list_GlobalParas.size()];
			for(int i=0;i<list_GlobalParas.size();i++)
			{
				// Global indexes are reset to list positions here, which replaces any numbering
				// set by addGlobalPara.
				a_gParaIndex[i]=i;
				list_GlobalParas.get(i).setParaGlobalIndex(i);//设定参数的全局参数序号
			}
			QuickSort.quickSortBySize( a_gParaIndex,list_GlobalParas,0,a_gParaIndex.length-1);
			// Example: if sorting leaves {2,0,1}, parameter 2 gets order 0, parameter 0 gets order
			// 1 and parameter 1 gets order 2.
			for(int i=0;i<a_gParaIndex.length;i++)
				list_GlobalParas.get(a_gParaIndex[i]).setOrder(i);
			
			return true;
		}
		else 
			return false;
		
	}
	
	
	
	
	/**
	 * 初始化全局参数
	 *  遍历所有测试集中的参数，合并所有相同的参数
	 */
	public boolean initGlobalParaSetWithTS(List<CTTestSet> listOfTS){
		if(listOfTS.size()!=0)
		{
			// The HashSet merges parameters that are equal under CTParameter's equals and
			// hashCode, and its iteration order sets the order in which they enter the list.
			Set<CTParameter> paraSet = new HashSet<CTParameter>();
			for(CTTestSet ts : listOfTS){
				if(ts.getParaSet().size()==0) {
					//如果某个测试集没有参数，则清空全局参数并返回
					list_GlobalParas.removeAll(list_GlobalParas);
					return false;
				}
				
				paraSet.addAll(ts.getParaSet());
			}
			
			// The set is appended to the list, so earlier contents stay.
			list_GlobalParas.addAll(paraSet);
			return true;
		}
		else 
			return false;
	}

	public boolean initGlobalParaSetWithParams(List<CTParameter> params) {
		// This keeps the caller's list object itself and does not rebuild a_gParaIndex.
		list_GlobalParas = params;
		return true;
	}
 
}
