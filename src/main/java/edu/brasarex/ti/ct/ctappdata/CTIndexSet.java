/*
 * Keeps a list of integer indexes, and addIndex skips any value that is already present.
 */
package edu.brasarex.ti.ct.ctappdata;

import java.util.ArrayList;
import java.util.List;

public class CTIndexSet {
	List<Integer> list_indexSet;// 索引集，由多个索引组成
	
	public CTIndexSet()
	{
		list_indexSet = new ArrayList<Integer>();
	}
	
	public void addIndex(int index){
		// The scan is linear, so adding n distinct indexes costs O(n²) comparisons.
		for(Integer i : list_indexSet){
			if(i == index)
				return;
		}
		list_indexSet.add(index);
	}
	
	public List<Integer> getIndexSet(){
		return list_indexSet;
	}
}
