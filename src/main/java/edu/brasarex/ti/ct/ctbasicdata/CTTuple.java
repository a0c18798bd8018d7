package edu.brasarex.ti.ct.ctbasicdata;

import edu.brasarex.ti.ct.ctalgorithm.MacroDef;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tuple of events with regard to a test case, e.g. <pVals.getVIndex(), pVals.getVIndex()>, and CTTuple is n-ary tuple
 * <pValueIdx1, pValueIdx2, ... pValueIdxn>
 * The content of the tuple is "Parameter index to value index".
 *
 */
public class CTTuple {
	
	/* The list of pairs, each pair is {parameteridx, valueidx}*/
	List<CTPVPair> list_pVals		= new ArrayList<CTPVPair>();
	
	/* Default constructor*/
	public CTTuple(){	}
	
	/* Construct a tuple from a list of (parameter, value index) pairs*/
	public CTTuple(List<CTPVPair> pairs){
		// The pair objects are shared with the caller's list, not copied; only the list itself is
		// new.
		for(CTPVPair pair : pairs){
			list_pVals.add(pair);
		}
	}
	
	/* Construct a k-way tuple that links params and vals to k parameters and k values respectively*/
	public CTTuple(int[] params, int[] vals){
		// vals must be at least as long as params, and extra entries in vals are ignored. Example:
		// params {0,2} and vals {1,0} give <(0,1),(2,0)>.
		for(int i=0; i<params.length; i++){
			CTPVPair pair = new CTPVPair(params[i], vals[i]);
			list_pVals.add(pair);
		}
	}
	
	/* Append a new pair--- (parameter, value index) ---to the tuple*/
	public void addPair(CTPVPair pair){
		list_pVals.add(pair);
	}
	
	/* Append a new pair--- (parameter, value index) ---to the tuple*/
	public void addPair(int pIndex, int vIndex){
		CTPVPair pair = new CTPVPair(pIndex, vIndex);
		list_pVals.add(pair);
	}
	
	/* Return the size of the tuple, i.e., return k */
	public int getTupleSize(){
		return list_pVals.size();
	}
	
	/* return the parameterIndex and value index of logical 'index' partner */
	public CTPVPair getPair(int index){
		// An out-of-range index returns null rather than throwing, so callers must check the
		// result.
		if(index < 0 || index >= list_pVals.size())
			return null;
		
		return list_pVals.get(index);
	}
	
	/* Return all (parameter, value index) pairs of the tuple*/
	public List<CTPVPair> getAllPairs(){
		// This is the internal list, so adding or removing through it changes the tuple.
		return list_pVals;
	}
	
	/* Return all value indexes of the tuple*/
	public int[] getAllValues(){
		// Output order follows insertion order, and DontCare markers are copied as they are.
		int[] vIndexes = new int[list_pVals.size()];
		for(int i=0; i<vIndexes.length; i++)
			vIndexes[i] = list_pVals.get(i).getVIndex();
		
		return vIndexes;
	}
	
	/* Return all parameter indexes of the tuple*/
	public int[] getAllParas(){
		int[] pIndexes = new int[list_pVals.size()];
		for(int i=0; i<pIndexes.length; i++)
			pIndexes[i] = list_pVals.get(i).getPIndex();
		
		return pIndexes;
	}
	
	/* Print the information, which consists of a set of parameters and the parameter' values*/
	public String toString(DataManager dMgr){
		// Needs at least one pair, since get(0) and the last get(i) throw on an empty tuple.
		// Output is two rows, names then values, with DontCare shown as '*'.
		String str = "\n<";
		CTPVPair pair = list_pVals.get(0);
		
		int i;
		for(i=0; i<list_pVals.size() -1; i++){
			pair = list_pVals.get(i);
			str += dMgr.getGParaSet().getParaName(pair) + ",\t";
		}
		pair = list_pVals.get(i);
		str += dMgr.getGParaSet().getParaName(pair) + ">\n<";
		
		for(i=0; i<list_pVals.size() -1; i++){
			pair = list_pVals.get(i);
			if(pair.getVIndex() == MacroDef.DontCare){
				str += "*,\t";
			}
			else{
				str += dMgr.getGParaSet().getParaValue(pair) + ",\t";;
			}
		}
		pair = list_pVals.get(i);
		if(pair.getVIndex() == MacroDef.DontCare){
			str += "*>\n";
		}
		else{
			str += dMgr.getGParaSet().getParaValue(pair) + ">\n";;
		}
		
		return str;
	}
	
	/* Print the information, which consists of a set of parameters and the parameter' values*/
	public String toString2(DataManager dMgr){
		// The same one-pair precondition applies here. Each entry prints as name.value, e.g. <A.x,
		// B.*>.
		String str = "<";
		CTPVPair pair = list_pVals.get(0);
		
		int i;
		for(i=0; i<list_pVals.size() -1; i++){
			pair = list_pVals.get(i);
			str += dMgr.getGParaSet().getParaName(pair)+".";;
			
			if(pair.getVIndex() == MacroDef.DontCare){
				str += "*, ";
			}
			else{
				str += dMgr.getGParaSet().getParaValue(pair) + ", ";
			}
		}
		pair = list_pVals.get(i);
		str += dMgr.getGParaSet().getParaName(pair)+".";;
		
		if(pair.getVIndex() == MacroDef.DontCare){
			str += "*>";
		}
		else{
			str += dMgr.getGParaSet().getParaValue(pair) + ">";;
		}
		
		return str;
	}
	
	/**
	 * Return a string that presents the values of this tuple, separated by ','.
	 * Don't-care values are printed as '*'.
	 * 
	 * @return the string presentation of this tuple
	 */
	public String toPureStringWithValues(DataManager dMgr){
		String str = "";
		for(CTPVPair pair : list_pVals){
			if(pair.getVIndex() == MacroDef.DontCare){
				str += "*,";
			}
			else{
				str += dMgr.getGParaSet().getParaValue(pair) + ",";;
			}
		}
		// This assumes at least one pair, because on an empty tuple substring(0, -1) throws.
		str = str.substring(0, str.length()-1); // remove the last ','
		return str;
	}
	
	/* This routine to print a tuple as a LogicalExpression */
	public String toLogicalExpression(List<CTParameter> gParams){
		// Terms are "name!=value" joined by "&&", so two pairs give "A!=x&&B!=y". gParams is
		// indexed by parameter index, and DontCare is not turned into '*' here.
		String sTuple = "";
		CTPVPair p;
		String pName, vName;
		
		// print the first term in the tuple
		p = list_pVals.get(0);
		pName = gParams.get(p.getPIndex()).getName();
		vName = gParams.get(p.getPIndex()).getValue(p.getVIndex());
		sTuple += pName + "!=" + vName;
		
		// print the rest terms in the tuple, begin with "&&"
		for(int i=1; i<list_pVals.size(); i++){
			p = list_pVals.get(i);
			pName = gParams.get(p.getPIndex()).getName();
			vName = gParams.get(p.getPIndex()).getValue(p.getVIndex());
			sTuple += "&&" + pName + "!=" + vName;
		}
		return sTuple;
	}

	
	/* Print the information, which consists of a set of parameter indexes and the values indexes*/
	public String toStringWithIndex(DataManager dMgr){
		// Pairs (0,2) and (3,DontCare) print as "\n<0,\t3>\n<2,\t*>\n". An empty tuple throws at
		// get(0).
		String str = "\n<";
		CTPVPair pair = list_pVals.get(0);
		
		int i;
		for(i=0; i<list_pVals.size() -1; i++){
			pair = list_pVals.get(i);
			str += pair.getPIndex() + ",\t";
		}
		pair = list_pVals.get(i);
		str += pair.getPIndex() + ">\n<";
		
		for(i=0; i<list_pVals.size() -1; i++){
			pair = list_pVals.get(i);
			if(pair.getVIndex() == MacroDef.DontCare){
				str += "*,\t";
			}
			else{
				str += pair.getVIndex() + ",\t";
			}
		}
		pair = list_pVals.get(i);
		if(pair.getVIndex() == MacroDef.DontCare){
			str += "*>\n";
		}
		else{
			str += pair.getVIndex() + ">\n";
		}
		
		return str;
	}
	
	/* Whether a specific pair exists in the tuple. This method can be used to test whether a t-way tuple contains a (t-1)way tuple*/
	public boolean containPair(CTPVPair pair2){
		// A pair matches on equal parameter and value indexes, not on object identity, so DontCare
		// only matches DontCare.
		for(CTPVPair pair : list_pVals){
			if(pair.getPIndex() == pair2.getPIndex() && pair.getVIndex() == pair2.getVIndex())
				return true;
		}
		return false;
	}
}
