package edu.brasarex.ti.ct.ctbasicdata;

/**
 * A (parameter index, value index) pair. The parameter index is the position of the parameter in
 * the global parameter list, the value index a position in its value list (MacroDef.DontCare for
 * a value not chosen yet).
 */
public class CTPVPair {
	
	int i_pIndex;
	int i_vIndex;
	
	public CTPVPair(int pIndex, int vIndex){
		this.i_pIndex = pIndex;
		this.i_vIndex = vIndex;
	}
	
	public int getPIndex(){
		return i_pIndex;
	}
	
	public int getVIndex(){
		return i_vIndex;
	}
	
	/* Changes the value of this pair in place */
	public void setVIndex(int vIndex){
		this.i_vIndex = vIndex;
	}
}
