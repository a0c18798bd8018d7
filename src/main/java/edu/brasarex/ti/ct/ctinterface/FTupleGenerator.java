/*
 * Adds random forbidden tuples to test sets. The list-level method picks a random group of
 * qualifying sets. The per-set method decides how many tuples to make and how long each one is.
 * genRandFTuple draws candidates through randGenPairs. validate and checkSubsume reject a
 * candidate that only touches single-valued parameters, or that contains or lies inside an
 * existing tuple of the set. Accepted tuples are stored on the set itself, and the four counters
 * summarize every per-set call since the last clearAll.
 */
package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FTupleGenerator {

    /**
     * These are statistics for the current run. minTupleSize starts at 9999 so the first recorded
     * length replaces it, and it stays 9999 if nothing is recorded.
     */
    int ftupleNum = 0;
    int maxTupleSize = 0;
    int minTupleSize = 9999;
    double totalTupleSize = 0;

    public void clearAll(){
        this.ftupleNum = 0;
        this.maxTupleSize = 0;
        this.minTupleSize = 9999;
        this.totalTupleSize = 0;
    }

    /**
     * A set is a candidate only if it has more than two parameters and at least one of them has
     * two or more values. Between 1 and min(10, candidates) sets are then drawn without
     * repetition; for example, 4 candidates give 1 to 4 sets.
     */
    public void genRandFTuples(List<CTTestSet> testSets, int tway) {
        clearAll();
        List<CTTestSet> candidateSets = new ArrayList<CTTestSet>();
        l1: for(CTTestSet ts:testSets){
            List<CTParameter> params = ts.getParaSet();
            if(params.size()<=2) continue;
            else{
                for(CTParameter p: params){
                    if(p.getValueSetSize()>=2){
                        candidateSets.add(ts);
                        continue l1;
                    }
                }
            }
        }

        Random rand = new Random();
        int maxSetsNum = 10;
        if(candidateSets.size()<maxSetsNum) maxSetsNum=candidateSets.size();
        // With no qualifying set both bounds are 0 and no set is constrained.
        int minSetsNum = Math.min(1, maxSetsNum);
        int constrainedSetsNum = rand.nextInt(maxSetsNum-minSetsNum+1)+minSetsNum;

        List<Integer> referredSets = new ArrayList<Integer>();
        for(int i=0;i<candidateSets.size();i++){
            referredSets.add(i);
        }

        for(int i=0;i<constrainedSetsNum;i++){
            // Drawing a position in referredSets and then removing it keeps each chosen set
            // distinct.
            int referredSet = rand.nextInt(referredSets.size());
            int setIndex = referredSets.get(referredSet);
            CTTestSet ts = candidateSets.get(setIndex);
            genRandFTuples(ts,tway);
            referredSets.remove(referredSet);
        }

        System.out.println("# of forbidden tuples: "+ftupleNum);
        System.out.println("max size of forbidden tuples: "+maxTupleSize);
        System.out.println("min size of forbidden tuples: "+minTupleSize);
        System.out.println("Total forbidden tuple size: "+totalTupleSize);
    }

    /**
     * Collects the set's multi-valued parameters and caps the tuple count at the product of
     * (values - 1) over them, and at 10. Each tuple's length is drawn between 2 and the number of
     * such parameters.
     */
    public void genRandFTuples(CTTestSet ts, int tway){
        Set<CTParameter> realParams = new HashSet<CTParameter>();
        // Copying through a HashSet drops parameters that are equal to each other, so tsParams
        // holds distinct entries in no fixed order.
        realParams.addAll(ts.getParaSet());
        List<CTParameter> tsParams = new ArrayList<CTParameter>();
        tsParams.addAll(realParams);
        if(tsParams.size()<2) return;
        
        Random rand = new Random();
        int ftNum_min = 1;
        int fixedMax = 10;
        int ftNum_max = 1;
        int pNum_min = 2;
        int pNum_max = 0;
        List<CTParameter> paramsValid = new ArrayList<CTParameter>();
        for (CTParameter p: ts.getParaSet()){
            if(p.getValueSetSize()>1){
                pNum_max++;
                // Example: value set sizes 3 and 4 give ftNum_max = 2 * 3 = 6.
                ftNum_max *= (p.getValueSetSize()-1);
                paramsValid.add(p);
            }
        }
        if(ftNum_max >fixedMax) ftNum_max = fixedMax;
        // Uniform in [1, ftNum_max]; with ftNum_max 6 the count is 1 to 6.
        int randTupleNum = rand.nextInt(ftNum_max-ftNum_min+1)+ftNum_min;
        if(randTupleNum ==0) randTupleNum++;
        int randLength;
        int randIndex;
        if(0==pNum_max) return;
        if(pNum_min>pNum_max){
            // only one multi-valued parameter: pair it with another parameter of the set
            randLength = 2;
            randIndex = 0;
            // Redraws until the partner differs by global index from the single multi-valued
            // parameter. The loop ends only if tsParams holds such a parameter.
            while(tsParams.get(randIndex).getParaGlobalIndex()==paramsValid.get(0).getParaGlobalIndex())
                randIndex = rand.nextInt(tsParams.size());
            paramsValid.add(tsParams.get(randIndex));
            CTTuple tuple = genRandFTuple(paramsValid,ts.getLocalTuples(),2,randLength);
            if(tuple!=null){
                ts.addLocalFTuples(tuple);
            }
            // These statistics and ftupleNum are updated whether or not a tuple was accepted.
            if(randLength>maxTupleSize) maxTupleSize = randLength;
            if(randLength<minTupleSize) minTupleSize = randLength;
            ftupleNum++;
            totalTupleSize += randLength;
            return;
        }
        for (int i = 0; i < randTupleNum; i++) {
            // Example: 4 multi-valued parameters give lengths 2 to 4.
            randLength = rand.nextInt(pNum_max-pNum_min+1)+pNum_min;
            CTTuple tuple = genRandFTuple(paramsValid,ts.getLocalTuples(),tway,randLength);
            // A null result means 20 candidates failed validation. The statistics then skip this
            // draw, while ftupleNum below still counts it.
            if(tuple==null) continue;
            ts.addLocalFTuples(tuple);
            if(randLength>maxTupleSize) maxTupleSize = randLength;
            if(randLength<minTupleSize) minTupleSize = randLength;
            totalTupleSize += randLength;
        }

        ftupleNum += randTupleNum;
    }

    /**
     * Tries at most 20 random candidates and returns null when none of them passes validation.
     */
    public CTTuple genRandFTuple(List<CTParameter> inputModelParams, List<CTTuple> fTuples, int tway,int length) {
        CTTuple ft = null;
        boolean validity = false;
        int count = 0;
        while (!validity) {
            List<CTPVPair> randomPairs = randGenPairs(inputModelParams,length);
            ft = new CTTuple(randomPairs);
            // Each candidate is checked against the tuple list passed in by the caller. The
            // accepted one is not added here; the caller stores it.
            validity = validate(inputModelParams, fTuples, tway, ft);
            count++;
            if (count>=20)
                break;
        }
        return validity ? ft : null;
    }

    /**
     * Picks rlength distinct parameters by drawing positions from pIndexes and removing them.
     * rlength must not exceed the list size, or nextInt receives a zero bound and throws.
     */
    public List<CTPVPair> randGenPairs(List<CTParameter> inputModelParams,int rlength) {
        List<CTPVPair> rPairs = new ArrayList<CTPVPair>();
        int[] params;
        int[] values;
        int range, rOrder, selectedParamIndex, dSize;
        int pTotalNum = inputModelParams.size();
        List<Integer> pIndexes = new ArrayList<Integer>();
        for (int i = 0; i < pTotalNum; i++) {
            pIndexes.add(i);
        }
        params = new int[rlength];
        values = new int[rlength];
        Random rand = new Random();
        for (int i = 0; i < rlength; i++) {
            range = pIndexes.size();
            rOrder = rand.nextInt(range);
            selectedParamIndex = pIndexes.get(rOrder);
            params[i] = inputModelParams.get(selectedParamIndex).getParaGlobalIndex();
            dSize = inputModelParams.get(selectedParamIndex).getValueSetSize();
            // For a parameter with more than one value, the highest index is never drawn: with 3
            // values the index is 0 or 1. A single-valued parameter always gets 0.
            if (dSize > 1)
                dSize--;
            values[i] = rand.nextInt(dSize);
            pIndexes.remove(rOrder);
        }

        for (int i = 0; i < rlength; i++) {
            CTPVPair pair = new CTPVPair(params[i], values[i]);
            rPairs.add(pair);
        }
        return rPairs;
    }

    /**
     * Tuples longer than t skip the first check, because i stays 0 and cannot equal their size.
     */
    public boolean validate(List<CTParameter> params, List<CTTuple> fTuples, int t, CTTuple newftuple) {
        /**
         * Validate whether the forbidden tuple is acceptable
         * 1: all pairs are (,1)
         * 2: existing normal form
         */
        int i = 0;
        if (newftuple.getTupleSize() <= t)
            for (i = 0; i < newftuple.getTupleSize(); i++) {
                int pIndex = newftuple.getPair(i).getPIndex();
                int dSize = 1;
                for (int j = 0; j < params.size(); j++) {
                    if (params.get(j).getParaGlobalIndex() == pIndex) {
                        dSize = params.get(j).getValueSetSize();
                        break;
                    }
                }
                if (dSize > 1)
                    break;
            }
        // i reaches the tuple size only when the loop above ran to the end without finding a
        // parameter with more than one value.
        if (i == newftuple.getTupleSize())
            return false;

        CTTuple ft1, ft2;
        for (CTTuple existingFt : fTuples) {
            int existingSize = existingFt.getTupleSize();
            int newSize = newftuple.getTupleSize();
            ft1 = null;
            ft2 = null;
            // The larger tuple becomes ft1, so checkSubsume tests whether the smaller one lies
            // inside it. On equal sizes the existing tuple is ft1, so a duplicate is rejected.
            // Example: existing {(0,1)} and new {(0,1),(2,0)} give ft1 = new, and the new tuple is
            // rejected.
            if (existingSize < newSize) {
                ft1 = newftuple;
                ft2 = existingFt;
            } else {
                ft1 = existingFt;
                ft2 = newftuple;
            }
            if (checkSubsume(ft1, ft2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when every pair of ft2 is contained in ft1. An ft2 with no pairs gives true.
     */
    public boolean checkSubsume(CTTuple ft1, CTTuple ft2){

        List<CTPVPair> pairs2 = ft2.getAllPairs();

        for(CTPVPair pair2: pairs2){
            if(ft1.containPair(pair2))
                continue;
            else
                return false;
        }
        return true;
    }

}
