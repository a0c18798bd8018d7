package edu.brasarex.ti.ct.ctbasicdata;

/**
 * It is used to store the test set index and the parameter local 
 * index of a parameter.
 */
public class localRelation {
	/*the index of the test_set in which parameter is located*/
	int i_testSetIndex;
	
	/*local parameter index in test_set*/
	int i_paraLocalIndex;
	
	/**
	 * There is no range check here, unlike in the setters, so negative indexes can be stored.
	 */
	public localRelation(int testSetIndex, int paraLocalIndex){
		this.i_testSetIndex=testSetIndex;
		this.i_paraLocalIndex=paraLocalIndex;
	}
	
	/**
	 * A negative index is rejected with false and leaves the field unchanged.
	 */
	public boolean setParaLocalIndex(int paraLocalIndex){
		if(paraLocalIndex>=0){
			this.i_paraLocalIndex=paraLocalIndex;
			return true;
		}else
			return false;
	}
	
	public int getParaLocalIndex(){
		return this.i_paraLocalIndex;
	}
	
	public boolean setTestSetIndex(int testSetIndex){
		if(testSetIndex>=0){
			this.i_testSetIndex=testSetIndex;
			return true;
		}else
			return false;
	}
	
	public int getTestSetIndex(){
		return this.i_testSetIndex;
	}
	
	/**
	 * This is all or nothing: if either index is negative, neither field changes.
	 */
	public boolean setIndex(int testSetIndex,int paraLocalIndex){
		if(testSetIndex>=0&&paraLocalIndex>=0){
			this.i_testSetIndex=testSetIndex;
			this.i_paraLocalIndex=paraLocalIndex;
			return true;
		}else
			return false;
	}
}
