package edu.brasarex.ti.ct.ctbasicdata;

import java.util.ArrayList;
import java.util.List;

/**
 * It is used to store the list of the corresponding edge index
 * which is belong to the parameter.
 */
public class ParaEdgeMap {
	/*List<index_edge> of parameter*/
	private List<Integer> list_ParaEdgeMap = new ArrayList<Integer>();
	
	/**
	 * Returns the field itself, not a copy, so edits reach this object.
	 */
	public List<Integer> getListOfEdgeMap(){
		return list_ParaEdgeMap;
	}
}
