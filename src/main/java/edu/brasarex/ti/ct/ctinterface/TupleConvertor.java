/*
 * Converts a CTTuple into the interleaved parameter/value int array that the checker Tuple is
 * built from, and builds the per-parameter domain sizes for that checker. ConstraintManager calls
 * both methods when it sets up its checkers and when it later checks tuples against them.
 */
package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctalgorithm.QuickSort;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.torvilio.cse.ftchecker.Tuple;

import java.util.List;

public class TupleConvertor {
	//Note: The order of all parameters must be from 0 to N-1, corresponding to the position in DataManager
	public static Tuple convertTuple(DataManager dMgr, CTTuple ctTuple) {
		int[] rTuple = new int[ctTuple.getTupleSize() * 2];
		int[] params = ctTuple.getAllParas();
		// The unsorted copy keeps each parameter lined up with its value, so after sorting each
		// value is found by searching for its parameter here; with params {3,1} and values {7,5},
		// a sort to {1,3} yields {order of 1, 5, order of 3, 7}.
		int[] originParams = params.clone();
		int[] values = ctTuple.getAllValues();
		List<CTParameter> gParameters = dMgr.getGParaSet().getGlobalParasList();
		QuickSort.quickSortByOrder(params, gParameters, 0, params.length - 1);
		
		for(int i = 0; i < params.length; i++) {
			if(params[i] == -1) {
				int k = 0;
				k++;
			}
			
			rTuple[2 * i] = gParameters.get(params[i]).getOrder();
			//look up the value of this parameter by its position before sorting
			int value = -1;
			// The first matching position wins, and value stays -1 if the parameter is not found.
			for(int j = 0; j < originParams.length; j++) {
				if(params[i] == originParams[j]) {
					value = values[j];
					break;
				}
					
			}
			rTuple[2 * i + 1] = value;
		}
		Tuple reTuple = new Tuple(rTuple);
		
		return reTuple;
	}
	
	public static int[] convertParamDomain(DataManager dMgr) {
		// Entry i holds the value count of the i-th index returned by getGlobalParaIndex, so
		// readers must use that index order.
		int[] pDomains = new int[dMgr.getParaNum()];
		int[] params = dMgr.getGParaSet().getGlobalParaIndex();
		for(int i = 0; i < params.length; i++) {
			pDomains[i] = dMgr.getGParaSet().getParaValueSetSize(params[i]);
		}
		
		return pDomains;
	}
}
