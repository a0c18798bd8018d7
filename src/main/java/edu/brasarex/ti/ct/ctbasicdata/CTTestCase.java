package edu.brasarex.ti.ct.ctbasicdata;

/**
 * A test case of a test set: a tuple holding one pair per current parameter of the set, in the
 * set's current parameter order, and the index of the set it belongs to.
 */
public class CTTestCase extends CTTuple {
	
	/*index of the test set holding this test case, -1 until set*/
	int i_tsIndex = -1;
	
	/* Builds a test case from the pairs of the tuple; the pairs are copied */
	public CTTestCase(CTTuple tuple){
		for(CTPVPair pair : tuple.getAllPairs()){
			list_pVals.add(new CTPVPair(pair.getPIndex(), pair.getVIndex()));
		}
	}
	
	/* Deep copy, set index included */
	public CTTestCase copy(){
		CTTestCase tc = new CTTestCase(this);
		tc.i_tsIndex = this.i_tsIndex;
		return tc;
	}
	
	public int getTSIndex(){
		return i_tsIndex;
	}
	
	public void setTSIndex(int tsIndex){
		this.i_tsIndex = tsIndex;
	}
	
	/* The values at the given positions, or null if a position is out of range */
	public int[] getReferedPositionValue(int[] positions){
		int[] values = new int[positions.length];
		for(int i = 0; i < positions.length; i++){
			if(positions[i] < 0 || positions[i] >= list_pVals.size())
				return null;
			values[i] = list_pVals.get(positions[i]).getVIndex();
		}
		return values;
	}
	
	public void removePair(int pos){
		list_pVals.remove(pos);
	}
	
	/* Puts the pair (pIndex, vIndex) at position pos */
	public void replacePair(int pIndex, int vIndex, int pos){
		list_pVals.set(pos, new CTPVPair(pIndex, vIndex));
	}
	
	/* Puts a copy of the pair at position pos; the argument itself is never stored */
	public void replaceValue(CTPVPair pair, int pos){
		list_pVals.set(pos, new CTPVPair(pair.getPIndex(), pair.getVIndex()));
	}
	
	/* Changes the parameter index at position pos, keeping its value */
	public void replacePIndex(int pIndex, int pos){
		list_pVals.set(pos, new CTPVPair(pIndex, list_pVals.get(pos).getVIndex()));
	}
}
