package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;
import edu.brasarex.ti.ct.ctappdata.CTSharedParaSet;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.CoverageManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * CTTestCaseGenerator, used to generate the test cases.
 */
public class CTTestCaseGenerator {
    /**
     * initTest, used to initialize all test sets.
     * @param listOfTS Array of all test sets.
     * @param dMgr Data manager object.
     * @param allParams All parameters.
     * @return True means successfully initialize test set data. False means wrong initialization
     */
    public boolean initTest(List<CTTestSet> listOfTS, DataManager dMgr, List<CTParameter> allParams) {
        CTGlobalParaSet gParaSet = dMgr.getGParaSet();
        CTSharedParaSet sParaSet = dMgr.getSParaSet();

        // An empty list is rejected before anything is added to the data manager.
        if (listOfTS.size() == 0) {
            return false;
        }

        dMgr.addTestSet(listOfTS);  // add all test sets to the data manager
        List<CTTestSet> list_testSets = dMgr.getSetOfTS();
        for (int i = 0; i < listOfTS.size(); i++) {
            // Each set's index equals its position in the data manager's list. Per-set counters
            // such as containCombosNum and coverCombosNum are sized by getSetOfTS().size() and
            // indexed by it.
            list_testSets.get(i).setIndex(i);
        }

        boolean res = gParaSet.initGlobalParaSetWithParams(allParams);  // initialize all the parameters using the method
        if (res == true) {
            // The parameter order is set before any test set sorts its parameters against it.
            gParaSet.initParaOrder();  // initialize the parameter order
            for (int i = 0; i < listOfTS.size(); i++) {
                list_testSets.get(i).sortPara(gParaSet);   // sort parameter in the test set (local parameter in the set)
                list_testSets.get(i).buildLocalRelation(gParaSet);  // build the local relation of the test set
            }
            sParaSet.initSharedParas(gParaSet.getGlobalParaIndex(), gParaSet);  // fetch the shared parameters
        } else {
            // Clears the sets added above, so a failed parameter initialization leaves no partial
            // state.
            dMgr.deleteAll();
            return false;
        }
        return true;
    }

    /**
     * initTestSet, used to choose the initialized value combinations for each test set.
     * @param dMgr Data Manager Object.
     * @param cMgr Constraint Manager Object.
     * @return True means successfully initializing all test sets, false means initialization fails.
     */
    public boolean initTestSet(DataManager dMgr, ConstraintManager cMgr) {
        List<CTTestSet> list_testSets = dMgr.getSetOfTS();
        int specializedNum = 0;
        for (int i = 0; i < list_testSets.size(); i++) {
            CTTestSet ts = list_testSets.get(i);
            CTParaCombo tmpCombo = CTCombFinder.findMaxValidUniqueCombo(ts, dMgr, cMgr); // find a combo with largest degree of freedom of the unique constraints
            // No valid unique combo exists here. The set is specialized, taking all its parameters
            // with an empty test case set, and is not seeded.
            if(tmpCombo == null){
                specializeTestSet(list_testSets.get(i));
                specializedNum ++;
                continue;
            }

            List<CTTuple> tmpTuples = tmpCombo.getAllMissingTuples();  // get missing tuples of the tmpCombo, at this moment this function actually get all the tuples of the tmpCombo
            boolean res = list_testSets.get(i).initSet(tmpTuples);  // set the initial combo in the set
            if(!res){
                // One failing set clears every test set, including those already initialized in
                // earlier iterations.
                dMgr.deleteAll();
                return false;
            }
        }
        System.out.println("Specialize: " + specializedNum);
        return true;
    }

    private boolean isDuplicate(List<Integer> params, int pIndex){
        for(Integer i : params){
            // Integer is unboxed here, so the values compare numerically, not by reference.
            if(i == pIndex){
                return true;
            }
        }
        return false;
    }

    /***
     * initIPOGSet, used to initialize each test set with the value combinations of its first parameters.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @return True means all test sets are initialized, false means an initialization fails.
     */
    public boolean initIPOGSet(DataManager dMgr, ConstraintManager cMgr){
        List<CTTestSet> tests = dMgr.getSetOfTS();  // for each test set in all test sets
        int i_tway = dMgr.getStrength();  // retrieve the value of strength (t) parameters
        for(CTTestSet ts : tests){
            int[] duplicateParams = ts.getSortedParaSet(); // sorted parameter index within the test set
            List<Integer> nonDuplicateParams = new ArrayList<>();
            // Index 0 is read unconditionally, so each test set must have at least one parameter.
            // Deduplication keeps first-occurrence order.
            nonDuplicateParams.add(duplicateParams[0]);
            for(int i=1;i<duplicateParams.length;i++){
                if(!isDuplicate(nonDuplicateParams, duplicateParams[i])){
                    nonDuplicateParams.add(duplicateParams[i]);
                }
            }
            int[] pIndexes = new int[nonDuplicateParams.size()];
            for(int i=0;i<pIndexes.length;i++){
                pIndexes[i] = nonDuplicateParams.get(i).intValue();
            }
            int[]initParas = null;
            // Seeds with the first t distinct parameters, or with all of them when there are no
            // more than t. Example: t = 2 and sorted params [3, 1, 3, 5] give distinct [3, 1, 5]
            // and seed [3, 1].
            if(i_tway < pIndexes.length){
                initParas = new int[i_tway];
                for(int i=0;i<i_tway;i++){
                    initParas[i] = pIndexes[i];
                }
            }else{
                initParas = pIndexes;
            }

            List<CTTuple> initTestCases = CTCombFinder.findValCombos(dMgr.getGParaSet(), initParas);  // initialize test case container used to store test initial value combinations
            // Constraint-violating combinations are removed before seeding.
            cMgr.filterInvalidTuple(initTestCases, ts, dMgr);   // filter initial tuples and store into initTestCases

            if(!ts.initSet(initTestCases)){  // set the initial combo in the test set
                // Unlike initTestSet, a failure here returns without clearing the data manager.
                System.err.println("IPOG Initialization Failed!");
                return false;
            }
        }
        return true;
    }

    /**
     * specializeTestSet, puts all parameters of the test set into its current parameter set with an empty test case set.
     * @param ts Test Set object.
     */
    private void specializeTestSet(CTTestSet ts){
        int paraLength = ts.getSortedParaSet().length;  // get # of parameters within the test set
        // The HashSet drops repeated indexes, but it does not keep the sorted order.
        Set<Integer> nonDuplicateParams = new HashSet<>();
        for (int i = 0; i < paraLength; i++) {
            nonDuplicateParams.add(ts.getSortedParaSet()[i]);
        }

        //initialize the current parameter set
        ts.initCurParaSet();  // initialize the current parameter set object

        //initialize the test case set;
        ts.initTestCaseSet();  // initialize the test case set

        //set the current parameter set;
        ts.getCurParaSet().addAll(nonDuplicateParams);  // add global parameter index to the current parameter set
    }

    /**
     * genTestCases, used to generate test cases in each test set.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     */
    public void genTestCases(DataManager dMgr, ConstraintManager cMgr) {
        int[] pIndexes = dMgr.getGParaSet().getGlobalParaIndex();  // get all global parameter sequence
        // Parameters are added one at a time in global order, and each call extends every set that
        // holds that parameter.
        for (int pIndex : pIndexes) {   // cover each parameter
            extendCurSet(dMgr, cMgr, pIndex);
        }
        // Don't-care values are adjusted once, after all parameters are placed.
        dMgr.adjustDontCareValues(cMgr); // adjust the don't care values

    }

    /**
     * genIPOGTestCases, used to generate IPOG test cases in each test set.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     */
    public void genIPOGTestCases(DataManager dMgr, ConstraintManager cMgr){
        List<CTTestSet> tests = dMgr.getSetOfTS();  // for each test set
        for(CTTestSet ts:tests){
            int[] pIndexes = ts.getSortedParaSet();  // get sorted parameter sequence
            for(int pIndex:pIndexes){
                CTIPOGCore.IPOGAlgo(ts, dMgr, cMgr, pIndex);
            }
        }
        dMgr.adjustDontCareValues(cMgr);
    }

    /**
     * greedyTcgCover, performs no covering and always succeeds.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of the parameter.
     * @return Always true.
     */
    public boolean greedyTcgCover(DataManager dMgr, ConstraintManager cMgr, int pIndex){
        return true;
    }

    /**
     * greedyTradeOffCover, use the greedyTradeOffCover algorithm.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of the parameter.
     * @return True means success in covering combinations, false means failure in covering a tuple.
     */
    public boolean greedyTradeOffCover(DataManager dMgr, ConstraintManager cMgr, int pIndex) {
        List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();  // get all shared combos
        List<CTParaCombo> combosToCover = new ArrayList<>(); // initialize the combo list to be covered
        List<CTTestSet> pRelatedTestSet = dMgr.getParaSetsIn(pIndex); // get the test set in which the given parameter

        // Counts are indexed by test set index and are not reset between rounds of the while loop.
        int[] containCombosNum = new int[dMgr.getSetOfTS().size()];
        Arrays.fill(containCombosNum, 0);
        for (CTParaCombo combo : sharedCombos) {  // from shared combo list, extract test cases that needs to cover.
            // Only combos whose last position (order t - 1) is pIndex are taken, so a combo
            // qualifies only in the call for its last parameter. Example: with t = 3, pIndex must
            // sit at order 2.
            if (combo.getUncoveredTupleNum() != 0 && combo.getParaOrderInCombo(pIndex) == dMgr.getStrength() - 1) {
                combosToCover.add(combo);
            }
        }

        while(combosToCover.size() != 0){
            //find the test set containing the most combos to be covered

            int maxIndex = -1;
            int maxContainNum = 0;
            for(int i=0;i<combosToCover.size();i++){
                CTParaCombo combo = combosToCover.get(i);
                for(int j=0;j<pRelatedTestSet.size();j++){
                    CTTestSet ts = pRelatedTestSet.get(j);
                    if(ts.containCombo(combo)){
                        containCombosNum[ts.getIndex()]++;
                        if(maxContainNum < containCombosNum[ts.getIndex()]){
                            maxContainNum = containCombosNum[ts.getIndex()];
                            maxIndex = j;
                        }
                    }
                }
            }

            // Assumes some related set contains a remaining combo. Otherwise maxIndex is still -1
            // and get throws.
            CTTestSet ts = pRelatedTestSet.get(maxIndex);
            for(int i=0;i<combosToCover.size();i++){
                CTParaCombo combo = combosToCover.get(i);
                if(ts.containCombo(combo)){
                    ts.setLocalOrder(combosToCover);
                    // A combo with no missing tuples is dropped. The break avoids reading the
                    // shifted list after remove.
                    if(combo.getAllMissingTuples().size() == 0){
                        combosToCover.remove(i);
                        break;
                    }
                    CTTuple missingTuple = combo.getAllMissingTuples().get(0);
                    if (!CTIPOGCore.coverTuple(ts, dMgr, cMgr, combosToCover, combo, missingTuple, pIndex)) {
                        return false;
                    }
                    // A partly covered combo stays in the list and is retried in a later round.
                    if (combo.getUncoveredTupleNum() == 0) {
                        combosToCover.remove(i);
                        break;
                    }
                }
            }



        }
        return true;
    }

    /**
     * tradeOffCover, covers each uncovered shared combo of the parameter in the first test set containing it.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of the parameter.
     * @return True means success in covering combinations, false means failure in covering a combo.
     */
    public boolean tradeOffCover(DataManager dMgr, ConstraintManager cMgr, int pIndex) {
        List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();  // get all shared combos from the data manager
        List<CTParaCombo> combosToCover = new ArrayList<>(); // initialize the combo list to be covered

        for (CTParaCombo combo : sharedCombos) {  // from shared combo list, extract test cases that need to be covered
            if (combo.getUncoveredTupleNum() != 0 && combo.getParaOrderInCombo(pIndex) == dMgr.getStrength() - 1) {
                combosToCover.add(combo);
            }
        }

        for(int i=0;i<combosToCover.size();i++){
            CTParaCombo tmpCombo = combosToCover.get(i);
            List<CTTestSet> testSets = dMgr.getSetOfTS();
            for(CTTestSet ts:testSets){
                // Only the first test set containing the combo covers it. Combos that no set
                // contains stay in the list untouched.
                if(!ts.containCombo(tmpCombo)){
                    continue;
                }
                ts.setLocalOrder(combosToCover);
                if(!CTIPOGCore.coverCombo(ts, dMgr, cMgr, combosToCover, tmpCombo, pIndex)){
                    return false;
                }
                // i-- compensates for the removal so the next combo is not skipped.
                combosToCover.remove(i);
                i--;
                break;
            }
        }
        return true;
    }

    /**
     * tradeOffCover, vertically extends the first test set containing each uncovered shared combo.
     * @param dMgr Data Manager object.
     * @return Always true.
     */
    public boolean tradeOffCover(DataManager dMgr) {
        List<CTParaCombo> combos = dMgr.getSharedComboList();  // get all shared combos
        List<CTTestSet> testSets = dMgr.getSetOfTS();

        // Unlike the overload above, this takes every uncovered shared combo regardless of
        // parameter position.
        for (CTParaCombo combo : combos) {
            if (combo.getUncoveredTupleNum() == 0) {
                continue;
            }
            for(CTTestSet ts:testSets){
                if(!ts.containCombo(combo)){
                    continue;
                }
                CTIPOGCore.tradeOffVerticalExtension(ts,combo,dMgr);
                break;
            }
        }
        return true;
    }

    /**
     * extendCurSet, extends the test sets containing the given parameter with that parameter.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of the parameter.
     * @return Result of the last extension performed, false if none was performed.
     */
    public boolean extendCurSet(DataManager dMgr, ConstraintManager cMgr, int pIndex) {
        boolean isShowIntermediateInfo1 = false; // used to control whether or not to show the intermediate result
        boolean result = false;
        // The sets are copied so the removals below do not alter the list returned by
        // getParaSetsIn.
        List<CTTestSet> tmpTestSets = new ArrayList<>();
        Iterator<CTTestSet> iter = dMgr.getParaSetsIn(pIndex).iterator(); // find a set including pIndex;
        while (iter.hasNext()) {
            CTTestSet tmpSet = iter.next();  // find test set containing the pIndex parameter
            tmpTestSets.add(tmpSet);  // add to the list of test set
        }

       if(tmpTestSets == null || tmpTestSets.size() == 0){
            return result;
       }
       int size = tmpTestSets.size();
       // With a single set, IPOG extends it directly and the reuse and otatCover steps are
       // skipped. The result stays false if the set already holds pIndex.
       if(size == 1){
           CTTestSet ts = tmpTestSets.get(0);
           if(!ts.containPara(pIndex)){
                result = CTIPOGCore.IPOGAlgo(ts, dMgr, cMgr, pIndex);
           }
           return result;
       }

       // Each round recomputes capacity for every set still lacking pIndex, after the previous
       // round's extension, then extends only the set with the highest capacity.
       while(tmpTestSets.size() != 0){  // when there are still test sets not yet extended with parameter pIndex
            for(int i=0;i<tmpTestSets.size();i++){
                CTTestSet ts = tmpTestSets.get(i);
                if(!ts.containPara(pIndex)){  // if the test set does not contain this parameter
                    List<CTParaCombo> newCombos = ts.genNewSharedCombo(dMgr, pIndex);  // find shared combos of ts and pIndex
                    // Capacity starts from the default each round before computeCapacity runs.
                    ts.setCapacity(MacroDef.defaultCapacity);  // initialize capacity parameter
                    //get shared combos
                    List<CTParaCombo> tmpSharedCombos = new ArrayList<>();
                    for(int j=0;j<newCombos.size();j++){
                        if(newCombos.get(j)!=null && newCombos.get(j).getIsShared())
                            tmpSharedCombos.add(newCombos.get(j));
                        else if(newCombos.get(j)==null){
                            // Null combos are removed from newCombos, and j-- keeps the next entry
                            // from being skipped.
                            newCombos.remove(j);
                            j--;
                        }
                    }
                    ts.computeCapacity(tmpSharedCombos,dMgr,cMgr);  // compute the degree of capacity of each test set to parameter pIndex
                    if(isShowIntermediateInfo1)
                        showIntermediateInfo1(dMgr, pIndex, tmpSharedCombos, tmpTestSets);
                }else{//delete the ts if it contains pindex;
                    // Sets that already hold pIndex leave the candidate list, and i-- keeps the
                    // next set from being skipped.
                    tmpTestSets.remove(ts);
                    i--;
                }
            }
            int maxIndex;
            if(tmpTestSets.size() != 0){  // if there are still test sets not containing parameter pIndex
                maxIndex = 0;
                float maxCapacity = tmpTestSets.get(0).getCapacity();
                for(int i=1;i<tmpTestSets.size();i++){  // choose the test set with largest degree of capacity of each test set to parameter pIndex
                    // Strict comparison, so ties go to the earliest set.
                    if(tmpTestSets.get(i).getCapacity()>maxCapacity){
                        maxCapacity = tmpTestSets.get(i).getCapacity();
                        maxIndex = i;
                    }
                }
                List<CTParaCombo> combos = tmpTestSets.get(maxIndex).genNewCombo(dMgr, pIndex);
                result = tmpTestSets.get(maxIndex).extendCurParaSet(dMgr, cMgr, combos, pIndex);
                if(isShowIntermediateInfo1)
                    showIntermediateInfo2(dMgr,tmpTestSets.get(maxIndex));
                tmpTestSets.remove(maxIndex);
            }
       }

        // After all sets are extended, existing test cases are reused first, then otatCover adds
        // new test cases for what remains. The reuse result is ignored.
        reuseTestsForCover(dMgr, cMgr, pIndex);
        otatCover(dMgr, cMgr, pIndex);
        // Reflects only the last extension performed.
        return result;
    }

    /**
     * showIntermediateInfo1, used to show the intermediate information of the result.
     * @param dMgr Data Manager object.
     * @param pIndex Index of parameter.
     * @param tmpSharedCombos Temporarily shared combo list.
     * @param tmpTestSets Temporarily test set list.
     */
    public void showIntermediateInfo1(DataManager dMgr, int pIndex, List<CTParaCombo> tmpSharedCombos
            , List<CTTestSet> tmpTestSets ){
        System.out.println("------- Covering Parameter: " + dMgr.getGParaSet().getParaName(pIndex));
        System.out.println("Missing Tuples: ");
        for (CTParaCombo pCombo : tmpSharedCombos) {  // for each temporarily shared combo
            CTPublicPrint.printComboAndMissingTuples(pCombo, dMgr);
        }

        for (CTTestSet ts: tmpTestSets) {
            System.out.println(ts.getSetName() + " Capacity: " + ts.getCapacity());
        }
    }

    /**
     * showIntermediateInfo2, used to show intermediate information of the generation
     * @param dMgr Data Manager object.
     * @param ts Test Set object.
     */
    public void showIntermediateInfo2(DataManager dMgr, CTTestSet ts){
        CTPublicPrint.printtestSetAndCases(ts, dMgr);
    }

    /**
     * showIntermediateInfo3, used to show intermediate information of the result.
     * @param dMgr Data manager object.
     * @param tmpSharedCombos Temporarily shared combo list.
     */
    public void showIntermediateInfo3(DataManager dMgr, List<CTParaCombo> tmpSharedCombos){
        for (CTParaCombo pCombo : tmpSharedCombos) {
            CTPublicPrint.printComboAndMissingTuples(pCombo, dMgr);
        }
    }

    /**
     * reuseTestsForCover extends the current test cases to cover more combinations
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of the parameter.
     * @return True means success in covering combinations, false means failure in covering combinations.
     */
    public boolean reuseTestsForCover(DataManager dMgr, ConstraintManager cMgr, int pIndex){
        List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();  // get all shared combos
        List<CTParaCombo> allCombosToCover = new ArrayList<>(); // initialize all combo list to be covered

        for (CTParaCombo combo : sharedCombos) {
            if (combo.getUncoveredTupleNum() != 0 && combo.getParaOrderInCombo(pIndex) == dMgr.getStrength() - 1) {
                allCombosToCover.add(combo);
            }
        }

        List<CTTestSet> testSets = dMgr.getSetOfTS();
        List<CTParaCombo> tsRelatedCombos = new ArrayList<>();
        for(CTTestSet ts:testSets){
            // The list is reused for each set, so it is cleared first.
            tsRelatedCombos.clear();
            for(int i=0;i<allCombosToCover.size();i++){
                CTParaCombo combo = allCombosToCover.get(i);
                // Combos covered while an earlier set was processed are pruned here.
                if(combo.getUncoveredTupleNum() == 0){
                    allCombosToCover.remove(i);
                    i--;
                    continue;
                }
                if(ts.containCombo(combo)){
                    tsRelatedCombos.add(combo);
                }
            }

            // Stops at the first failure, and sets processed earlier are not rolled back.
            if(!CTIPOGCore.coverSharedCombosUsingExistingTc(ts, dMgr, cMgr, tsRelatedCombos,pIndex)){  // cover shared combos using existing TC
                return false;
            }
        }
        return true;
    }

    /**
     * otatCover covers more combination using advanced greedy algorithm.
     * @param dMgr Data Manager object.
     * @param cMgr Constraint Manager object.
     * @param pIndex Index of parameter.
     */
    public void otatCover(DataManager dMgr, ConstraintManager cMgr, int pIndex){
        boolean isShowIntermediateInfo = false;
        List<CTParaCombo> sharedCombos = dMgr.getSharedComboList();  // get all shared combos
        List<CTParaCombo> combosToCover = new ArrayList<>(); // initialize the combo list to be covered
        List<CTTestSet> pRelatedTestSet = dMgr.getParaSetsIn(pIndex); // get the test set in which the given parameter
        int[] coverCombosNum = new int[dMgr.getSetOfTS().size()];
        for (CTParaCombo combo : sharedCombos) {  // from shared combo list, extract test cases that needs to cover.
            if (combo.getUncoveredTupleNum() != 0 && combo.getParaOrderInCombo(pIndex) == dMgr.getStrength() - 1) {
                combosToCover.add(combo);
            }
        }

        CoverageManager covMgr = new CoverageManager(dMgr);
        covMgr.initCoverage(combosToCover);

        // Each round adds at most one test case, to the set whose best candidate covers the most
        // remaining combos.
        while(covMgr.hasRemainingCombos()) {
            int maxSetIndex = -1;
            int gmaxCoverNum = 0;
            Arrays.fill(coverCombosNum, 0);
            combosToCover = covMgr.getMissingCombos();
            if(isShowIntermediateInfo){
                System.out.println("----------Remaining shared VCs: ");
                showIntermediateInfo3(dMgr, combosToCover);
            }
            List<CTTestCase> bestCandidates = new ArrayList<>();
            for(int i=0;i<pRelatedTestSet.size();i++){  // for each test set related to pIndex
                CTTestSet ts = pRelatedTestSet.get(i);
                List<CTParaCombo> tsRelatedPCombos = CTCombFinder.findSetRelatedCombos(ts, combosToCover);
                if(tsRelatedPCombos.size() == 0){
                    // The placeholder keeps bestCandidates index-aligned with pRelatedTestSet,
                    // since maxSetIndex later picks from both lists by the same index.
                    CTTuple emptyTuple = new CTTuple();
                    CTTestCase tc = new CTTestCase(emptyTuple);
                    bestCandidates.add(tc);
                    coverCombosNum[i] = 0;
                    continue;
                }
                // Sets with fewer related combos than the best cover count found so far get a
                // placeholder, and no candidates are built for them.
                if(tsRelatedPCombos.size() < gmaxCoverNum){
                    CTTuple emptyTuple = new CTTuple();
                    CTTestCase tc = new CTTestCase(emptyTuple);
                    bestCandidates.add(tc);
                    coverCombosNum[i] = 0;
                    continue;
                }
                int maxTestIndex = -1;
                int lmaxCoverNum = 0;
                List<CTTestCase> tsCandidates = MPICTCore.initializeCandidates(tsRelatedPCombos, ts, dMgr, cMgr);
                if(tsCandidates == null){
                    // A set whose candidates cannot be initialized is dropped from the related
                    // list for the rest of the call. No placeholder is added for it, so after the
                    // i-- step bestCandidates and coverCombosNum stay aligned with the list index.
                    pRelatedTestSet.remove(i);
                    i--;
                    continue;
                }

                for(int j=0;j<tsCandidates.size();j++){
                    CTTestCase tsCandidate = tsCandidates.get(j);
                    int coverNum = MPICTCore.extendCandidate(tsCandidate, ts, tsRelatedPCombos, dMgr, cMgr, covMgr);
                    if(coverNum > lmaxCoverNum){
                        lmaxCoverNum = coverNum;
                        maxTestIndex = j;
                    }
                }
                // Requires at least one candidate to cover a combo. If every coverNum is zero,
                // maxTestIndex stays -1 and get throws.
                CTTestCase bestCandidate = tsCandidates.get(maxTestIndex);
                int[] paramsInSet = ts.getCurParams();
                // Puts the chosen candidate into the set's current parameter order before it can
                // be added to the set.
                MPICTCore.adjustParamOrders(bestCandidate, paramsInSet, dMgr);
                bestCandidates.add(bestCandidate);
                coverCombosNum[i] = lmaxCoverNum;
                // Strict comparison, so on equal cover counts the earliest set in the list wins.
                if(lmaxCoverNum>gmaxCoverNum){
                    gmaxCoverNum = lmaxCoverNum;
                    maxSetIndex = i;
                }
                if(isShowIntermediateInfo){
                    System.out.println("Candidates in " + ts.getSetName());
                    System.out.println("Best Candidate index in the test set: " + maxTestIndex);
                    CTPublicPrint.printtestCases(ts, tsCandidates, dMgr);
                }
            }

            // When no set covers any remaining combo this round, coverage is cleared and no test
            // case is added.
            if(maxSetIndex == -1){
                covMgr.clearCoverage();
            }else{
                CTTestCase bestCandidate = bestCandidates.get(maxSetIndex);
                CTTestSet ts = pRelatedTestSet.get(maxSetIndex);
                ts.addTestCase(bestCandidate);
                covMgr.setCoverage(bestCandidate, dMgr);
                if(isShowIntermediateInfo){
                    System.out.println("Best Candidate index among the best candidates: " + maxSetIndex);
                    for(int i=0;i<pRelatedTestSet.size();i++){
                        CTTestSet tSet = pRelatedTestSet.get(i);
                        CTPublicPrint.printtestCase(tSet,bestCandidates.get(i), dMgr);
                    }
                }
            }
        }


    }

}
