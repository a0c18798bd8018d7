/*
 * Builds a fixed set of nine weighted parameters with generated values, then groups them by index
 * into named CTTestSet paths at a configurable strength. Each of the first three init methods
 * calls tcrExp, which rebuilds the parameters and stores them in params, so getAllParams reflects
 * whichever of those ran last. initExpTestSet is separate: it builds its own six small parameters
 * and leaves params untouched. Callers that need both the test sets and the full parameter list
 * must call an init method first and getAllParams after it.
 */
package edu.brasarex.ti.ct.optengine;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.ArrayList;
import java.util.List;

public class TCRExp {
	/**
	 * Strength passed to every CTTestSet built by the three path methods; initExpTestSet shadows
	 * it with its own value of 2.
	 */
	int t;
	/**
	 * Null until tcrExp runs, then replaced by new parameter objects on every call.
	 */
	List<CTParameter> params;
		
	public TCRExp(int strength){
		t = strength;
	}
	
	/**
	 * The add order fixes the indices used everywhere else: 0 InvalidFSig, 1 leqtwos_InvalidFSig,
	 * 2 VInvalid_InvalidFSig, 3 InvalidVSig, 4 leqtwos_InvalidVSig, 5 FInvalid_InvalidVSig, 6
	 * ValidSig1, 7 ValidSig2, 8 ValidSig3. Reordering these adds would silently change both the
	 * values addParamVals assigns and every path built below.
	 */
	public List<CTParameter> tcrExp(){
        CTParameter InvalidFSig = new CTParameter("InvalidFSig");
        CTParameter leqtwos_InvalidFSig = new CTParameter("leqtwos_InvalidFSig");
        CTParameter VInvalid_InvalidFSig = new CTParameter("VInvalid_InvalidFSig");
		
        CTParameter InvalidVSig = new CTParameter("InvalidVSig");
        CTParameter leqtwos_InvalidVSig = new CTParameter("leqtwos_InvalidVSig");
        CTParameter FInvalid_InvalidVSig = new CTParameter("FInvalid_InvalidVSig");
        
        CTParameter ValidSig1 = new CTParameter("ValidSig1");
        CTParameter ValidSig2 = new CTParameter("ValidSig2");
        CTParameter ValidSig3 = new CTParameter("ValidSig3");
        
        // A new list is created here, so test sets from an earlier call keep the old parameter
        // objects while getAllParams returns only the new ones.
        params = new ArrayList<CTParameter>();
        InvalidFSig.setWeight(1);
        params.add(InvalidFSig);
        leqtwos_InvalidFSig.setWeight(1);
        params.add(leqtwos_InvalidFSig);
        VInvalid_InvalidFSig.setWeight(2);
        params.add(VInvalid_InvalidFSig);

        InvalidVSig.setWeight(1);
        params.add(InvalidVSig);
        leqtwos_InvalidVSig.setWeight(1);
        params.add(leqtwos_InvalidVSig);
        FInvalid_InvalidVSig.setWeight(2);
        params.add(FInvalid_InvalidVSig);

        // Weights run 1, 1, 2 within each of the first two groups and 3 for all three valid
        // parameters.
        ValidSig1.setWeight(3);
        params.add(ValidSig1);
        ValidSig2.setWeight(3);
        params.add(ValidSig2);
        ValidSig3.setWeight(3);
        params.add(ValidSig3);

        addParamVals(params);
        return params;
	}
	
	public List<CTParameter> getAllParams(){
		return params;
	}


    /**
     * Fills the nine parameters by position, so it requires the list to hold at least nine entries
     * in the order built by tcrExp.
     */
    private void addParamVals(List<CTParameter> params){
        int invalid_FNum = 24;
        int invalid_VNum = 20;
        int valid_Num = 9;
        // Indices 0–2 get 24 values each, 3–5 get 20 and 6–8 get 9. Each value is a prefix joined
        // directly to the counter, so for index 0 with i = 3 the value is "g1_13".
        for (int i=1; i<invalid_FNum+1;i++){
            params.get(0).addValue("g1_1" + i);
            params.get(1).addValue("g1_2" + i);
            params.get(2).addValue("g1_3" + i);
        }
        for (int i=1; i<invalid_VNum+1;i++){
            params.get(3).addValue("g2_1" + i);
            params.get(4).addValue("g2_2" + i);
            params.get(5).addValue("g2_3" + i);
        }
        for (int i=1; i<valid_Num+1; i++){
            params.get(6).addValue("g3_1" + i);
            params.get(7).addValue("g3_2" + i);
            params.get(8).addValue("g3_3" + i);
        }
    }


	/**
	 * Three paths over eight parameter slots; parameters are added in path order.
	 */
	public List<CTTestSet> initEdgeTestSet(){
		List<CTTestSet> testSets = new ArrayList<CTTestSet>();
		// A fresh tcrExp call means each init method works on its own parameter objects rather
		// than sharing them with sets from another call.
		List<CTParameter> params = tcrExp();
		
		CTTestSet ts1 = new CTTestSet("path_1", t);
		ts1.addParameter(params.get(3));
		ts1.addParameter(params.get(7));
		testSets.add(ts1);

		CTTestSet ts2 = new CTTestSet("path_2", t);
		ts2.addParameter(params.get(6));
		ts2.addParameter(params.get(4));
		ts2.addParameter(params.get(2));
		ts2.addParameter(params.get(8));
		testSets.add(ts2);
		
		CTTestSet ts3 = new CTTestSet("path_3", t);
		ts3.addParameter(params.get(0));
		ts3.addParameter(params.get(8));
		ts3.addParameter(params.get(1));
		ts3.addParameter(params.get(5));
		ts3.addParameter(params.get(7));
		testSets.add(ts3);
		
		return testSets;
	}

	/**
	 * Eight paths in which a parameter may appear more than once in the same path, as index 7 does
	 * twice in path_2 and indices 1 and 8 each do twice in path_6.
	 */
	public List<CTTestSet> initEdgePairTestSet() {
		List<CTTestSet> testSets = new ArrayList<CTTestSet>();
		List<CTParameter> params = tcrExp();
		
		CTTestSet ts1 = new CTTestSet("path_1", t);
		ts1.addParameter(params.get(3));
		ts1.addParameter(params.get(2));
		ts1.addParameter(params.get(8));
		testSets.add(ts1);
		
		CTTestSet ts2 = new CTTestSet("path_2", t);
		ts2.addParameter(params.get(3));
		ts2.addParameter(params.get(7));
		ts2.addParameter(params.get(4));
		ts2.addParameter(params.get(2));
		ts2.addParameter(params.get(5));
		ts2.addParameter(params.get(7));
		testSets.add(ts2);
		
		CTTestSet ts3 = new CTTestSet("path_3", t);
		ts3.addParameter(params.get(6));
		ts3.addParameter(params.get(1));
		ts3.addParameter(params.get(5));
		ts3.addParameter(params.get(2));
		ts3.addParameter(params.get(8));
		testSets.add(ts3);
		
		CTTestSet ts4 = new CTTestSet("path_4", t);
		ts4.addParameter(params.get(6));
		ts4.addParameter(params.get(4));
		ts4.addParameter(params.get(7));
		testSets.add(ts4);
		
		// path_5 holds a single parameter.
		CTTestSet ts5 = new CTTestSet("path_5", t);
		ts5.addParameter(params.get(6));
		testSets.add(ts5);
		
		CTTestSet ts6 = new CTTestSet("path_6", t);
		ts6.addParameter(params.get(6));
		ts6.addParameter(params.get(1));
		ts6.addParameter(params.get(8));
		ts6.addParameter(params.get(1));
		ts6.addParameter(params.get(8));
		testSets.add(ts6);
		
		CTTestSet ts7 = new CTTestSet("path_7", t);
		ts7.addParameter(params.get(0));
		ts7.addParameter(params.get(8));
		ts7.addParameter(params.get(4));
		ts7.addParameter(params.get(7));
		ts7.addParameter(params.get(1));
		ts7.addParameter(params.get(5));
		ts7.addParameter(params.get(2));
		ts7.addParameter(params.get(5));
		ts7.addParameter(params.get(7));
		testSets.add(ts7);
		
		CTTestSet ts8 = new CTTestSet("path_8", t);
		ts8.addParameter(params.get(0));
		ts8.addParameter(params.get(5));
		ts8.addParameter(params.get(7));
		testSets.add(ts8);
		
		return testSets;
	}

	/**
	 * Nine paths; the longest, path_3, passes ten parameters with repeats of indices 2, 8 and 1.
	 */
	public List<CTTestSet> initPrimePathTestSet() {
		List<CTTestSet> testSets = new ArrayList<CTTestSet>();
		List<CTParameter> params = tcrExp();
		
		CTTestSet ts1 = new CTTestSet("path_1", t);
		ts1.addParameter(params.get(6));
		ts1.addParameter(params.get(1));
		ts1.addParameter(params.get(5));
		ts1.addParameter(params.get(7));
		ts1.addParameter(params.get(1));
		ts1.addParameter(params.get(5));
		ts1.addParameter(params.get(2));
		ts1.addParameter(params.get(8));
		testSets.add(ts1);
		
		CTTestSet ts2 = new CTTestSet("path_2", t);
		ts2.addParameter(params.get(0));
		ts2.addParameter(params.get(8));
		ts2.addParameter(params.get(4));
		ts2.addParameter(params.get(2));
		ts2.addParameter(params.get(8));
		ts2.addParameter(params.get(4));
		ts2.addParameter(params.get(7));
		ts2.addParameter(params.get(4));
		ts2.addParameter(params.get(7));
		testSets.add(ts2);
		
		CTTestSet ts3 = new CTTestSet("path_3", t);
		ts3.addParameter(params.get(6));
		ts3.addParameter(params.get(4));
		ts3.addParameter(params.get(2));
		ts3.addParameter(params.get(5));
		ts3.addParameter(params.get(2));
		ts3.addParameter(params.get(8));
		ts3.addParameter(params.get(1));
		ts3.addParameter(params.get(8));
		ts3.addParameter(params.get(1));
		ts3.addParameter(params.get(8));
		testSets.add(ts3);
		
		CTTestSet ts4 = new CTTestSet("path_4", t);
		ts4.addParameter(params.get(3));
		ts4.addParameter(params.get(7));
		ts4.addParameter(params.get(1));
		ts4.addParameter(params.get(8));
		testSets.add(ts4);
		
		CTTestSet ts5 = new CTTestSet("path_5", t);
		ts5.addParameter(params.get(6));
		testSets.add(ts5);
		
		CTTestSet ts6 = new CTTestSet("path_6", t);
		ts6.addParameter(params.get(0));
		ts6.addParameter(params.get(8));
		testSets.add(ts6);
		
		CTTestSet ts7 = new CTTestSet("path_7", t);
		ts7.addParameter(params.get(3));
		ts7.addParameter(params.get(7));
		testSets.add(ts7);
		
		CTTestSet ts8 = new CTTestSet("path_8", t);
		ts8.addParameter(params.get(0));
		ts8.addParameter(params.get(5));
		ts8.addParameter(params.get(7));
		testSets.add(ts8);
		
		CTTestSet ts9 = new CTTestSet("path_9", t);
		ts9.addParameter(params.get(3));
		ts9.addParameter(params.get(2));
		ts9.addParameter(params.get(8));
		testSets.add(ts9);
		
		return testSets;
	}


    /**
     * Standalone example with six parameters named e1 to e6, unrelated to the nine built by
     * tcrExp.
     */
    public List<CTTestSet> initExpTestSet() {
        // Local strength of 2 regardless of the constructor argument.
        int t = 2;
        List<CTTestSet> testSets = new ArrayList<CTTestSet>();

        CTParameter e1 = new CTParameter("e1");
        CTParameter e2 = new CTParameter("e2");
        CTParameter e3 = new CTParameter("e3");
        CTParameter e4 = new CTParameter("e4");
        CTParameter e5 = new CTParameter("e5");
        CTParameter e6 = new CTParameter("e6");

        // e6 gets a single value, so it adds no variety to combinations it takes part in.
        e6.addValue("61");


        // e1, e4 and e5 get two values each (for example "11", "12"), while e2 and e3 get three
        // each.
        for(int i=1; i<=2; i++) {
            e1.addValue("1"+i);
            e4.addValue("4"+i);
            e5.addValue("5"+i);
        }
        for(int i=1; i<=3; i++) {
            e2.addValue("2"+i);
            e3.addValue("3"+i);
        }

        CTTestSet ts1 = new CTTestSet("p1", t);
        CTTestSet ts2 = new CTTestSet("p2", t);

        // ts1 covers e1 to e4; ts2 covers e1, e2, e3, e5 and e6.
        ts1.addParameter(e1);
        ts1.addParameter(e2);
        ts1.addParameter(e3);
        ts1.addParameter(e4);

        // The same e1, e2 and e3 objects are added to both sets, so the two paths share those
        // parameters.
        ts2.addParameter(e1);
        ts2.addParameter(e2);
        ts2.addParameter(e3);
        ts2.addParameter(e5);
        ts2.addParameter(e6);


        testSets.add(ts1);
        testSets.add(ts2);

        return testSets;
    }
	
}
