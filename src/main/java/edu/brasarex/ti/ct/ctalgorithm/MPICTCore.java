/*
 * Builds one test case at a time for a greedy combinatorial test generator. initializeCandidates
 * picks the parameter combination with the most constraint-valid missing tuples and turns its
 * valid missing tuples into starting tests. extendCandidate then grows one starting test: it
 * repeatedly picks an uncovered combination, appends that combination's unset parameters as
 * DontCare, and writes in the valid tuple whose scored copy covers the most. Two arrays indexed by
 * global parameter index are shared between the helpers: fixedMap marks which parameters already
 * have a place in the candidate, and pOrdersInCandidate gives each parameter's position.
 * pOrdersInCandidate must be rebuilt whenever pairs are added.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.CoverageManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The core engine of MPICT
 *
 */
public class MPICTCore {
    /**
     * Each combination is scored by how many of its missing tuples pass the constraint check as
     * tuples. Only a strictly larger score replaces the best, so ties keep the earliest
     * combination.
     */
    public static List<CTTestCase> initializeCandidates(List<CTParaCombo> pCombos,
                                                        CTTestSet ts,
                                                        DataManager dMgr,
                                                        ConstraintManager cMgr) {
        int maxIndex = -1;
        int maxUncovered = 0;
        for (int i=0; i<pCombos.size(); i++) {
            List<CTTuple> valueCombos = pCombos.get(i).getAllMissingTuples();
            List<CTTuple> validMFtuples = getValidMissingTuples(valueCombos, ts, dMgr, cMgr);
            int curUncovered = validMFtuples.size();
            if(curUncovered > maxUncovered) {
                maxUncovered = curUncovered;
                maxIndex=i;
            }
        }
        // maxIndex stays -1 only when every combination scores 0, because maxUncovered starts at
        // 0.
        if(maxIndex==-1)
            return null;

        List<CTTestCase> candidates = new ArrayList<CTTestCase>();

        // Every missing tuple of the winning combination is checked again, this time as a
        // one-tuple test case, so the returned list can hold fewer tests than the winning score.
        List<CTTuple> candidateTuples = pCombos.get(maxIndex).getAllMissingTuples();
        for (CTTuple tuple : candidateTuples) {
            CTTestCase candidateTest = new CTTestCase(tuple);
            if(cMgr.checkValidity(dMgr, ts, candidateTest))
                candidates.add(candidateTest);
        }

        return candidates;
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    private static List<CTTuple> getValidMissingTuples(List<CTTuple> valueCombos,
                                                       CTTestSet ts,
                                                       DataManager dMgr,
                                                       ConstraintManager cMgr) {
        List<CTTuple> validMTuples = new ArrayList<CTTuple>();
        for (CTTuple vCombo : valueCombos) {
            if (cMgr.checkValidity(dMgr, ts, vCombo)) {
                validMTuples.add(vCombo);
            }
        }
        return validMTuples;
    }

    /**
     * Greedily fills the candidate's missing parameters one combination at a time and returns the
     * coverage count of the finished test. Test-set parameters that belong to no combination with
     * missing tuples are appended as DontCare afterwards, so they do not affect the returned count.
     */
    public static int extendCandidate(CTTestCase candidate,
                                      CTTestSet ts,
                                      List<CTParaCombo> pCombos,
                                      DataManager dMgr,
                                      ConstraintManager cMgr,
                                      CoverageManager covMgr) {
        // paramsInSet sets the order that adjustParamOrders imposes on each scored copy, and it
        // also decides which parameters become don't-care.
        int[] paramsInSet = ts.getCurParams();
        boolean[] fixedMap = new boolean[dMgr.getParaNum()];
        Arrays.fill(fixedMap, true);// true==fixed params; params of the combos start unfixed below
        // parameter positioned by global para index, value manifest fixed or not
        List<Integer> remainingParams = new ArrayList<Integer>();

        // Order of first appearance across the combinations decides paramsUnfixed. A parameter
        // shared by several combinations is listed once. Fully covered combinations are never
        // selected below, so they add no parameter to fix.
        for (CTParaCombo pCombo : pCombos) {
            if(pCombo.getUncoveredTupleNum()==0)
                continue;
            int[] params = pCombo.getListOfParaGlobalIndex();
            for (int pIndex:params) {
                if(fixedMap[pIndex]==true) {
                    fixedMap[pIndex]=false;
                    remainingParams.add(pIndex);
                }
            }
        }

        // Example: combinations (p0,p2) and (p2,p5), both with missing tuples, give paramsUnfixed
        // = [0, 2, 5].
        int[] paramsUnfixed = new int[remainingParams.size()];
        for(int i=0;i<paramsUnfixed.length;i++) {
            paramsUnfixed[i] = remainingParams.get(i);
        }

        remainingParams.clear();

        // Test-set parameters that no combination with missing tuples touches are still true here
        // and become the don't-care set.
        for(int pIndex:paramsInSet) {
            if(fixedMap[pIndex]==true) {
                remainingParams.add(pIndex);
            }
        }

        int[] paramsDontCare = new int[remainingParams.size()];
        for(int i=0;i<paramsDontCare.length;i++) {
            paramsDontCare[i] = remainingParams.get(i);
        }

        // Parameters the candidate already holds count as fixed. If every parameter in
        // paramsUnfixed is already held, or paramsUnfixed is empty, isAllFixed is true and the
        // loop never runs.
        updateFixedMap(fixedMap, candidate);
        int[] pOrdersInCandidate = new int[fixedMap.length];
        Arrays.fill(pOrdersInCandidate, -1);
        // A value of -1 marks a parameter the candidate does not hold.
        updatePOrders(pOrdersInCandidate, candidate);
        boolean isFixed = isAllFixed(fixedMap, paramsUnfixed);
        int maxCoverNum = 0;

        // Each pass fixes at least one more parameter, because the selected combination is not
        // fully fixed and fixParamsToCandidate marks all of its parameters fixed.
        while(!isFixed) {
            maxCoverNum = 0;
            CTParaCombo selectedPCombo = selectPCombo_minOverlap(fixedMap, pCombos);
            List<CTTuple> candidateTuples = fixParamsToCandidate(candidate, fixedMap, pOrdersInCandidate, selectedPCombo);
            // No missing tuple agrees with the values already set, so the newly added parameters
            // stay DontCare.
            if(candidateTuples.size()==0) {
                isFixed = isAllFixed(fixedMap, paramsUnfixed);
                continue;
            }

            int maxTupleIndex = -1;
            for (int i=0;i<candidateTuples.size();i++) {
                CTTuple candTuple = candidateTuples.get(i);
                // Each tuple is tried on a copy, so a rejected tuple leaves the candidate
                // unchanged. The copy still has the candidate's order when replaceValue runs,
                // which keeps the pOrders positions valid for it.
                CTTestCase candTestForCheck = candidate.copy();
                for(int j=0;j<candTuple.getTupleSize();j++) {
                    CTPVPair pair = candTuple.getPair(j);
                    int pOrder = pOrdersInCandidate[pair.getPIndex()];
                    candTestForCheck.replaceValue(pair, pOrder);
                }
                if(cMgr.checkValidity(dMgr, ts, candTestForCheck)) {
                    // Only the copy is put into test-set order for scoring. The candidate keeps
                    // its own order, so pOrdersInCandidate stays correct for it.
                    adjustParamOrders(candTestForCheck, paramsInSet, dMgr);
                    int coverNum = covMgr.checkCoverageNum(candTestForCheck, dMgr);
                    // maxCoverNum was reset to 0, so a tuple must score above 0 to be chosen, and
                    // the earliest best tuple wins. If no tuple qualifies, the new parameters stay
                    // DontCare.
                    if(coverNum>maxCoverNum) {
                        maxTupleIndex = i;
                        maxCoverNum = coverNum;
                    }
                }
            }
            if(maxTupleIndex != -1) {
                CTTuple candTuple = candidateTuples.get(maxTupleIndex);
                for(int j=0;j<candTuple.getTupleSize();j++) {
                    CTPVPair pair = candTuple.getPair(j);
                    int pOrder = pOrdersInCandidate[pair.getPIndex()];
                    candidate.replaceValue(pair, pOrder);
                }
            }
            isFixed = isAllFixed(fixedMap, paramsUnfixed);
        }
        // Counted again on the finished candidate, because the value left from the loop is only
        // the last pass's best score, or 0 if the loop never ran.
        maxCoverNum = covMgr.checkCoverageNum(candidate, dMgr);

        for(int pIndex:paramsDontCare) {
            int vIndex = MacroDef.DontCare;
            candidate.addPair(pIndex, vIndex);
        }

        return maxCoverNum;
    }

    /**
     * Marks the parameters of the given tuple as fixed (true) in the map.
     * @param map
     * @param fixedTuple
     */
    public static void updateFixedMap(boolean[] map, CTTuple fixedTuple) {
        int[] fixedParams = fixedTuple.getAllParas();
        for(int i=0;i<fixedParams.length;i++) {
            int pIndex = fixedParams[i];
            map[pIndex] = true;
        }
    }

    /**
     * Sets each held parameter's entry to its pair position. Entries for parameters the candidate
     * does not hold are left untouched, so callers start from an array filled with -1.
     */
    public static void updatePOrders(int[] pOrders, CTTestCase candidate) {
        List<CTPVPair> allPairs = candidate.getAllPairs();
        for(int i=0;i<allPairs.size();i++) {
            int pIndex = allPairs.get(i).getPIndex();
            pOrders[pIndex] = i;
        }
    }

    /**
     * Returns the not-fully-fixed combination with the most fixed parameters, keeping the earliest
     * on ties. It returns null if no such combination has at least one fixed parameter. Fully
     * covered combinations are removed from the caller's list, and i is stepped back so the
     * element that shifts into slot i is not skipped.
     */
    public static CTParaCombo selectPCombo(boolean[] fixedMap, List<CTParaCombo> pCombos) {
        int maxRelationNum = 0;
        CTParaCombo maxOverlapCombo = null;
        for(int i=0; i<pCombos.size(); i++) {
            CTParaCombo pCombo = pCombos.get(i);
            if(pCombo.getUncoveredTupleNum()==0) {
                pCombos.remove(i);
                i--;
                continue;
            }
            int curRelationNum = computeRelation(fixedMap, pCombo);
            if(curRelationNum != pCombo.getLength() && curRelationNum>maxRelationNum) {
                maxOverlapCombo = pCombo;
                maxRelationNum = curRelationNum;
            }
        }
        return maxOverlapCombo;
    }

    /**
     * Picks the not-fully-fixed combination with the fewest fixed parameters, skipping fully
     * covered ones without removing them. Combinations may differ in length, and ties keep the
     * earliest.
     */
    public static CTParaCombo selectPCombo_minOverlap(boolean[] fixedMap, List<CTParaCombo> pCombos) {
        int minIndex = -1;
        int minRelationNum = Integer.MAX_VALUE;
        for(int i=0; i<pCombos.size(); i++) {
            CTParaCombo pCombo = pCombos.get(i);
            if(pCombo.getUncoveredTupleNum()==0) {
                continue;
            }
            int curRelationNum = computeRelation(fixedMap, pCombo);
            if(curRelationNum != pCombo.getLength() && curRelationNum < minRelationNum) {
                minIndex = i;
                minRelationNum = curRelationNum;
            }
        }
        // At least one uncovered combination must still have an unfixed parameter; otherwise
        // minIndex stays -1 and get(-1) throws IndexOutOfBoundsException.
        CTParaCombo pCombo = pCombos.get(minIndex);
        return pCombo;
    }

    /**
     * Removes fully covered combinations from the caller's list in the same way as selectPCombo,
     * then picks uniformly at random among the combinations that are not fully fixed. If none are
     * left, nextInt(0) throws IllegalArgumentException.
     */
    public static CTParaCombo selectRandPCombo(boolean[] fixedMap, List<CTParaCombo> pCombos) {
        int minIndex = -1;
        List<CTParaCombo> combosToSelect = new ArrayList<CTParaCombo>();
        for(int i=0; i<pCombos.size(); i++) {
            CTParaCombo pCombo = pCombos.get(i);
            if(pCombo.getUncoveredTupleNum()==0) {
                pCombos.remove(i);
                i--;
                continue;
            }
            int curRelationNum = computeRelation(fixedMap, pCombo);
            if(curRelationNum != pCombo.getLength()) {
                combosToSelect.add(pCombo);
            }
        }
        Random rand = new Random();
        minIndex = rand.nextInt(combosToSelect.size());

        CTParaCombo pCombo = combosToSelect.get(minIndex);
        return pCombo;
    }

    /**
     * The selectors treat a count equal to getLength() as fully fixed and skip that combination.
     */
    public static int computeRelation(boolean[] fixedMap, CTParaCombo pCombo) {
        int relationNum = 0;
        int[] pIndexes = pCombo.getListOfParaGlobalIndex();
        for(int pIndex:pIndexes) {
            if(fixedMap[pIndex])
                relationNum ++;
        }
        return relationNum;
    }

    /**
     * True only if every listed parameter is fixed; an empty array gives true.
     */
    private static boolean isAllFixed(boolean[] fixedMap, int[] paramsInSet) {
        boolean allFixed = true;
        for(int pIndex:paramsInSet) {
            boolean fixedBit = fixedMap[pIndex];
            allFixed &= fixedBit;
        }
        return allFixed;
    }

    /**
     * Unfixed parameters of the combination are appended as DontCare and marked fixed before
     * filtering, so every returned tuple maps onto positions the candidate now has. A missing
     * tuple is kept if each of its values matches the candidate's value or meets a DontCare there.
     * Example: with p2=1 and p5=DontCare in the candidate, (p2=1, p5=0) is kept and (p2=0, p5=0)
     * is dropped.
     */
    public static List<CTTuple> fixParamsToCandidate(CTTestCase candidate,
                                                     boolean[] fixedMap,
                                                     int[] pOrdersInCandidate,
                                                     CTParaCombo pCombo) {
        List<CTTuple> candTuples = new ArrayList<CTTuple>();

        int[] params = pCombo.getListOfParaGlobalIndex();

        for(int i=0;i<params.length;i++) {
            int pIndex = params[i];
            if(!fixedMap[pIndex]) {
                int vIndex = MacroDef.DontCare;
                candidate.addPair(pIndex, vIndex);
                fixedMap[pIndex] = true;
            }
        }

        // Rebuilt after adding pairs, so the lookups below also find the new DontCare entries.
        updatePOrders(pOrdersInCandidate, candidate);
        List<CTTuple> missingTuples = pCombo.getAllMissingTuples();

        for(CTTuple tuple:missingTuples){
            boolean hasConflict = false;
            List<CTPVPair> pairs = tuple.getAllPairs();
            for(CTPVPair pair:pairs) {
                int pIndex = pair.getPIndex();
                int pOrder = pOrdersInCandidate[pIndex];
                int vIndex = pair.getVIndex();
                int vIndexInCandidate = candidate.getPair(pOrder).getVIndex();
                if(vIndexInCandidate != MacroDef.DontCare) {
                    if(vIndex != vIndexInCandidate) {
                        hasConflict = true;
                        break;
                    }
                }
            }
            if(!hasConflict) {
                candTuples.add(tuple);
            }
        }

        return candTuples;
    }

    /**
     * Rewrites the pairs in the order of curParams: each parameter of curParams that the test
     * holds gets its value written at the next position. Example: pairs (p5=a, p2=b) with
     * curParams [2, 5, 7] become (p2=b, p5=a). The -2 entries in valsTable are never read, because
     * paramFlag is checked first.
     */
    public static void adjustParamOrders(CTTestCase tc, int[] curParams, DataManager dMgr) {
        int[] params = tc.getAllParas();
        int[] vals = tc.getAllValues();
        int[] paramFlag = new int[dMgr.getParaNum()];
        int[] valsTable  =new int[dMgr.getParaNum()];
        Arrays.fill(paramFlag, 0);
        Arrays.fill(valsTable, -2);
        for(int i=0; i<params.length;i++) {
            paramFlag[params[i]] = 1;
            valsTable[params[i]] = vals[i];
        }
        int count = 0;
        for(int i=0;i<curParams.length; i++) {
            int pIndex = curParams[i];
            if(paramFlag[pIndex]==1) {
                int vIndex = valsTable[pIndex];
                tc.replacePair(pIndex, vIndex, count);
                count++;
            }
        }
    }
}
