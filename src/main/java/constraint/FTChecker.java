/*
 * Decides whether a test, an array with one value per parameter and -1 for unassigned, avoids
 * every forbidden tuple added to it. Each parameter value gets a flat index, and mConstrained
 * marks the values that occur in some forbidden tuple, so other values can be skipped. In AllFT
 * mode the first check derives the closure of all input tuples once with deriveAll, and every
 * check then asks whether that converged group represents the test. In the other modes,
 * isValid(int[], int) fixes one parameter at a time: deriveForValueNew reduces the group cached
 * for the other constrained values, and the result is stored in checkerMap. init also writes the
 * parameter count into the static FTUtils.nParams, which every checker shares.
 */
package constraint;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.ftchecker.FTGroup;
import edu.torvilio.cse.ftchecker.FTUtils;
import edu.torvilio.cse.ftchecker.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

public class FTChecker implements IFTManager {

    /**
     * AllFT checks against one fully derived group; any other mode takes the incremental, cached
     * path in the isValid methods, and LazyFT also makes preprocess run one derivation round.
     */
    public enum Mode {
        AllFT, LazyFT, Solver
    }

    /**
     * Set this before the first check, because the AllFT branches build convergedGroup only once.
     */
    public Mode mode = Mode.AllFT;

    //the domain size of each parameter
    private int []mDomains;

    // the mapping between parameter value and its index (entry of the mapping),
    // value index = mValueOffsets[param] + value
    private int []mValueOffsets;
    private int mParamCount; //the number of parameters
    private int mIndexCount; //the number of value indexes
    /**
     * True for each value index that occurs in at least one forbidden tuple; a value not marked
     * here can never make a test invalid, so the checks skip it.
     */
    private boolean []mConstrained;

    /**
     * Holds every added forbidden tuple, underived; it is the starting group whenever no cached
     * group applies.
     */
    public FTGroup mainGroup;
    /**
     * Stays null until the first AllFT check, which builds it from the tuples in mInputTuples at
     * that moment.
     */
    public FTGroup convergedGroup;
    /**
     * Keyed by the constrained value indexes of a partial test in ascending parameter order, as
     * built by getConstrainedPart; each value is the group derived for that assignment, or
     * INVALID_GROUP.
     */
    public HashMap<List<Integer>, FTGroup> checkerMap = new HashMap();
    public ArrayList<ArrayList<Integer>> cluster;

    /**
     * Holds the same tuples as mainGroup, in insertion order; this list is the input to deriveAll.
     */
    public ArrayList<Tuple> mInputTuples;

    /**
     * One shared group marked invalid, cached for every assignment found infeasible, so that such
     * entries do not each hold a derived group.
     */
    FTGroup INVALID_GROUP;

    public FTChecker(int []domains, ArrayList<Tuple> fts) {
        init(domains);
        for (Tuple ft : fts) {
            addForbiddenTuple(ft);
        }
    }

    public FTChecker(int []domains) {
        init(domains);
    }

    /**
     * Example: domains {2,3,4} give offsets {0,2,5} and mIndexCount 2+3+4 = 9. The domains array
     * must be nonempty, since the last domain is read directly; the array reference is stored, not
     * copied.
     */
    public void init(int []domains) {
        mParamCount = domains.length;
        FTUtils.nParams = mParamCount;
        mDomains = domains;
        mValueOffsets = new int[mParamCount];
        //the offset for the first parameter is 0
        mValueOffsets[0] = 0;
        mIndexCount = 0;
        //compute the values offsets for other parameters
        for (int i = 1; i < mValueOffsets.length; i++) {
            //the offset for each parameter are the previous offset plus previous domain size
            mValueOffsets[i] = mValueOffsets[i-1] + mDomains[i-1];
            mIndexCount += mDomains[i-1];
        }
        // The loop only adds the domains before parameter i, so the last domain is added here.
        mIndexCount += mDomains[mParamCount-1];

        mConstrained = new boolean[mIndexCount];

        mainGroup = new FTGroup(domains, null);
        mInputTuples = new ArrayList();

        INVALID_GROUP = new FTGroup(mDomains, null);
        INVALID_GROUP.setInvalid();
    }

    //compute the value index from the parameter and the value
    public int getIndex(int param, int value) {
        // With offsets {0,2,5}, param 2 and value 1 give index 6. A value of -1 yields the
        // previous parameter's last index (or -1 for param 0), so callers test value != -1 before
        // reading mConstrained.
        return mValueOffsets[param] + value;
    }

    //add a new forbidden tuple
    //each value of the tuple is >= 0
    @Override
    public void addForbiddenTuple(int []tuple) {
        addForbiddenTuple(new Tuple(tuple));
    }

    /**
     * Each value must lie inside its parameter's domain; otherwise its index lands in the next
     * parameter's range and marks the wrong value.
     */
    public void addForbiddenTuple(Tuple tuple) {
        for (int i = 0; i < tuple.size; i++) {
            int param = tuple.getParam(i);
            int value = tuple.getValue(i);
            int index = getIndex(param, value);
            mConstrained[index] = true;
        }
        mainGroup.add(tuple);
        mInputTuples.add(tuple);
    }

    /**
     * Runs only in LazyFT mode. It flags every parameter keyed in mainGroup.paramGroup, sets each
     * tuple's weight to 1, and derives one round; the other modes leave mainGroup untouched.
     */
    public void preprocess() {
        if (mode == Mode.LazyFT) {
            boolean []changedParams = new boolean[mDomains.length];
            for (int i : mainGroup.paramGroup.keySet()) {
                changedParams[i] = true;
            }
            mainGroup.resetWeight(1);
            mainGroup.deriveOnce(changedParams);
        }
    }

    public FTGroup deriveAll(ArrayList<Tuple>inputTuples) {
        return deriveAll(null, inputTuples);
    }

    /**
     * Works through a queue that yields the smallest tuple first. A tuple accepted by group.add is
     * derived against the group and the results are queued, while a rejected tuple is skipped, so
     * the loop ends once nothing new is accepted. Empty input returns the given or a new empty
     * group without printing.
     */
    public FTGroup deriveAll(FTGroup group, ArrayList<Tuple> inputTuples) {
        long time = System.currentTimeMillis();

        if (group == null) {
            group = new FTGroup(mDomains, null);
        }
        if (inputTuples.isEmpty()) {
            return group;
        }

        long []timers = new long[3];

        // Example: {(0,1)} comes before any tuple of size 2, and {(0,1),(2,0)} comes before
        // {(0,1),(3,0)}.
        PriorityQueue<Tuple> queue = new PriorityQueue(inputTuples.size(), new Comparator<Tuple>() {
            public int compare(Tuple t1, Tuple t2) {
                //smaller tuples first; tuples of the same size are ordered by parameter, then by value
                if (t1.size != t2.size) {
                    return t1.size - t2.size;
                }
                for (int i = 0; i < t1.size; i++) {
                    int p1 = t1.getParam(i);
                    int v1 = t1.getValue(i);
                    int p2 = t2.getParam(i);
                    int v2 = t2.getValue(i);
                    if (p1 != p2) {
                        return p1 - p2;
                    } else if (v1 != v2) {
                        return v1 - v2;
                    }
                }
                return 0;
            }
        });
        for (Tuple t : inputTuples) {
            queue.add(t);
        }

        long start, end;
        while (!queue.isEmpty()) {
            start = System.currentTimeMillis();
            Tuple t = queue.poll();
            end = System.currentTimeMillis();
            timers[0] += end - start;
            start = end;
            // A rejected tuple is not derived, so its consequences are not queued again.
            if (group.add(t) == false) {
                end = System.currentTimeMillis();
                timers[1] += end - start;
                continue;
            }
            end = System.currentTimeMillis();
            timers[1] += end - start;
            start = end;
            ArrayList<Tuple> derivedTuples = group.derive(t);
            end = System.currentTimeMillis();
            timers[2] += end - start;
            queue.addAll(derivedTuples);
        }

        System.out.print("MFT generation " + inputTuples.size() + " -> " + group.size());
        System.out.println(", " + (System.currentTimeMillis() - time) + " ms");
        return group;

    }

    /**
     * Builds the group that holds once param is fixed to value. A tuple containing param=value
     * loses that pair, leaving what is still forbidden, and gets weight 1: {(0,1),(2,3)} with
     * param 0, value 1 becomes {(2,3)}. A tuple without param is kept with weight 0. A tuple
     * holding param at another value is dropped, because the test can no longer match it.
     */
    public FTGroup deriveForValueNew(FTGroup originalGroup, int param, int value) {
        // No tuple mentions this value, so the original group is returned as is and shared, not
        // copied.
        if (originalGroup.getTuplesHasValue(param, value).isEmpty()) {
            return originalGroup;
        }

        long start = System.currentTimeMillis();

        FTGroup group = new FTGroup(mDomains, null);
        boolean []changedParams = new boolean[mDomains.length];
        ArrayList<Tuple> input = new ArrayList();
        for (Tuple t : originalGroup.getAllTuples()) {
            int v = t.getParamValue(param);
            if (v == value) {
                Tuple t2 = t.makeTupleByExcludingParamValue(param, value);
                if (t2 == null) {
                    return null;
                }
                // An empty remainder means the fixed value alone completes a forbidden tuple.
                if (t2.empty) {
                    //t2 makes the system invalid
                    group.setInvalid();
                    time[1] += System.currentTimeMillis() - start;
                    return group;
                }
                //t2 can be added into the new group
                t2.weight = 1;
                input.add(t2);
                for (int i = 0; i < t2.size; i++) {
                    changedParams[t2.getParam(i)] = true;
                }
            } else if (v == -1) {
                //t can be added into the new group with weight 0
                t.weight = 0;
                input.add(t);
            }
        }
        time[1] += System.currentTimeMillis() - start;

        start = System.currentTimeMillis();
        // Tuples go in shortest first and bypass the group's add checks.
        FTUtils.sortBySize(input);
        for (Tuple t : input) {
            group.addWithoutCheck(t);
        }
        time[2] += System.currentTimeMillis() - start;

        start = System.currentTimeMillis();
        // Each round derives only from flagged parameters. Tuples from the last round get weight 1
        // and all older ones 0, and the new tuples' parameters are flagged for the next round. The
        // loop stops when a round derives nothing, or marks the group invalid on the first empty
        // tuple.
        while (hasChanged(changedParams)) {
            ArrayList<Tuple> derivedTuples = group.derive(changedParams);
            group.resetWeight(0);
            Arrays.fill(changedParams, false);
            for (Tuple t : derivedTuples) {
                if (t.empty) {
                    group.setInvalid();
                    time[3] += System.currentTimeMillis() - start;
                    return group;
                }
                t.weight = 1;
                for (int i = 0; i < t.size; i++) {
                    changedParams[t.getParam(i)] = true;
                }
            }
        }
        time[3] += System.currentTimeMillis() - start;
        return group;
    }

    /**
     * Splits the tuples as deriveForValueNew does, but tuples without param go straight into the
     * group with weight 0. The reduced tuples are then derived one by one through a smallest-first
     * queue using deriveWithWeight.
     */
    public FTGroup deriveForValue(FTGroup originalGroup, int param, int value) {

        long start = System.currentTimeMillis();
        if (originalGroup.getTuplesHasValue(param, value).isEmpty()) {
            time[1] += System.currentTimeMillis() - start;
            return originalGroup;
        }

        FTGroup group = new FTGroup(mDomains, null);
        ArrayList<Tuple> input = new ArrayList();
        for (Tuple t : originalGroup.getAllTuples()) {
            int v = t.getParamValue(param);
            if (v == value) {
                Tuple t2 = t.makeTupleByExcludingParamValue(param, value);
                if (t2.empty) {//t2 makes the system invalid
                    group.setInvalid();
                    time[1] += System.currentTimeMillis() - start;
                    return group;
                }
                input.add(t2);
                t2.weight = 1;
            } else if (v == -1) {
                group.addWithoutCheck(t);
                t.weight = 0;
            }
        }
        PriorityQueue<Tuple> queue = new PriorityQueue(input.size(), new Comparator<Tuple>() {
            @Override
            public int compare(Tuple t1, Tuple t2) {
                //smaller tuples first; tuples of the same size are ordered by parameter, then by value
                if (t1.size != t2.size) {
                    return t1.size - t2.size;
                }
                for (int i = 0; i < t1.size; i++) {
                    int p1 = t1.getParam(i);
                    int v1 = t1.getValue(i);
                    int p2 = t2.getParam(i);
                    int v2 = t2.getValue(i);
                    if (p1 != p2) {
                        return p1 - p2;
                    } else if (v1 != v2) {
                        return v1 - v2;
                    }
                }
                return 0;
            }
        });

        queue.addAll(input);
        time[1] += System.currentTimeMillis() - start;

        start = System.currentTimeMillis();
        // Derivation against the polled tuple runs before it is added; if add then rejects it,
        // those derived tuples are dropped.
        while (!queue.isEmpty()) {
            Tuple t = queue.poll();
            // First, derive new tuples with the given weights
            ArrayList<Tuple>derivedTuples = group.deriveWithWeight(t);
            // Second, add the tuple with its current weight
            if (group.add(t) == false) {
                continue;
            }
            // Third, check if there is any tuples inferred is empty after
            // adding the current tuple in the group.
            for (Tuple t2 : derivedTuples) {
                if (t2.empty) {
                    // The group is infeasible!
                    group.deriveWithWeight(t);
                    group.setInvalid();
                    time[2] += System.currentTimeMillis() - start;
                    return group;
                }
            }
            queue.addAll(derivedTuples);
        }
        time[2] += System.currentTimeMillis() - start;
        return group;
    }

    /**
     * Example: with offsets {0,2,5}, test {1,-1,2} and every value constrained, excludedParam -1
     * gives [1,7] and excludedParam 2 gives [1]. Unconstrained values are left out, so tests that
     * differ only in them share a cache key.
     */
    public List<Integer> getConstrainedPart(int []test, int excludedParam) {
        ArrayList<Integer> list = new ArrayList();
        for (int param = 0; param < test.length; param++) {
            int value = test[param];
            int index = getIndex(param, value);
            if (param != excludedParam) {
                if (value != -1 && mConstrained[index]) {
                    list.add(index);
                }
            }
        }
        return list;
    }

    /**
     * Uses the same filter as getConstrainedPart but collects flat param,value pairs, which form
     * the Tuple.
     */
    public Tuple getConstrainedTuple(int []test, int excludedParam) {
        ArrayList<Integer> list = new ArrayList();
        for (int param = 0; param < test.length; param++) {
            int value = test[param];
            int index = getIndex(param, value);
            if (param != excludedParam) {
                if (value != -1 && mConstrained[index]) {
                    list.add(param);
                    list.add(value);
                }
            }
        }
        return new Tuple(list);
    }

    public int numOfConstraints() {
        return mainGroup.size();
    }

    /**
     * Outside AllFT, assigns the parameters into copy one at a time and checks each newly assigned
     * constrained value with isValid(copy, param). Each prefix therefore ends up cached in
     * checkerMap, and the first failure returns false.
     */
    public boolean isValid(int []test) {
        long start = System.currentTimeMillis();

        if (mode == Mode.AllFT) {
            if (convergedGroup == null) {
                convergedGroup = deriveAll(mInputTuples);
            }
            Tuple tuple = FTUtils.makeTuple(test);
            return !convergedGroup.represents(tuple);
        }

        int []copy = new int[test.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = -1;
        }
        for (int param = 0; param < test.length; param++) {
            int value = test[param];
            int index = getIndex(param, value);
            copy[param] = value;
            if (value != -1 && mConstrained[index] && !isValid(copy, param)) {
                time[5] += System.currentTimeMillis() - start;
                return false;
            }
        }
        time[5] += System.currentTimeMillis() - start;
        return true;
    }

    /**
     * nTotal counts the checks of constrained values in isValid(int[], int), nValid and nInvalid
     * their incremental outcomes, and nDerived the calls to deriveForValueNew.
     */
    public int nValid = 0;
    public int nInvalid = 0;
    public int nCached = 0;
    public int nTotal = 0;
    public int nDerived = 0;
    /**
     * Slot 0 times isValid(int[], int), 1 to 3 the split, insertion and derivation phases of
     * deriveForValueNew (deriveForValue uses 1 and 2), 4 isValid with changed columns, and 5
     * isValid(int[]).
     */
    public long time[] = new long [10];

    private ArrayList<Tuple> validTuples = new ArrayList();

    /**
     * Scans validTuples linearly and returns true as soon as one of them covers t.
     */
    private boolean hasSolved(Tuple t) {
        for (Tuple t2 : validTuples) {
            if (t2.covers(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * test[param] must be a real value, since its index is read from mConstrained with no -1 test.
     * An unconstrained value returns true at once, without touching the counters or the cache.
     */
    public boolean isValid(int []test, int param) {
        long start = System.currentTimeMillis();
        int value = test[param];
        int index = getIndex(param, value);
        if (mConstrained[index] == false) {
            time[0] += System.currentTimeMillis() - start;
            return true;
        }
        nTotal ++;

        if (mode == Mode.AllFT) {
            if (convergedGroup == null) {
                convergedGroup = deriveAll(mInputTuples);
            }
            Tuple tuple = FTUtils.makeTuple(test);
            time[0] += System.currentTimeMillis() - start;
            return !convergedGroup.represents(tuple);
        }

        // This key includes param's own value, so a repeated check of the same constrained
        // assignment is answered from the cache.
        List<Integer> newKey = getConstrainedPart(test, -1);
        FTGroup oldGroup = mainGroup;
        FTGroup newGroup;
        if ((newGroup = checkerMap.get(newKey)) == null) {
            // Without a cached group for the other values, they are checked one at a time first,
            // which caches it.
            List<Integer> key = getConstrainedPart(test, param);
            oldGroup = checkerMap.get(key);
            // An empty key means no other constrained value is set, so mainGroup serves as the
            // base.
            if (oldGroup == null && !key.isEmpty()) {
                int []others = test.clone();
                others[param] = -1;
                // isValid(others) assigns the other values one by one, which leaves the group for
                // key in checkerMap whenever they are valid.
                oldGroup = isValid(others) ? checkerMap.get(key) : INVALID_GROUP;
            }
            if (oldGroup == null) {
                oldGroup = mainGroup;
            }
            // Once the other values are infeasible, adding one more cannot make them feasible, so
            // derivation is skipped.
            if (oldGroup.isInvalid()) {
                newGroup = INVALID_GROUP;
            } else {
                nDerived ++;
                newGroup = deriveForValueNew(oldGroup, param, value);
            }
        }
        if (newGroup.isInvalid()) {
            checkerMap.put(newKey, INVALID_GROUP);
            nInvalid ++;
            time[0] += System.currentTimeMillis() - start;
            return false;
        }
        checkerMap.put(newKey, newGroup);
        nValid ++;
        time[0] += System.currentTimeMillis() - start;
        return true;
    }

    /**
     * Unchanged values stay, and the changed columns are blanked to -1, then restored one by one
     * in list order and checked with isValid(copy, i), so each step reuses the group cached by the
     * step before. Example: changedCols [1,3] checks with column 1 restored, then with column 3 as
     * well. Every changed column must hold a value of at least 0.
     */
    public boolean isValid(int []test, ArrayList<Integer> changedCols) {
        long start = System.currentTimeMillis();

        if (mode == Mode.AllFT) {
            if (convergedGroup == null) {
                convergedGroup = deriveAll(mInputTuples);
            }
            Tuple tuple = FTUtils.makeTuple(test);
            time[4] += System.currentTimeMillis() - start;
            return !convergedGroup.represents(tuple);
        }

        if (changedCols.size() == 1) {
            return isValid(test, changedCols.get(0));
        }

        int []copy = test.clone();
        //First, only keep unchanged values. The changed values will be checked incrementally.
        for (int i : changedCols) {
            copy[i] = -1;
        }
        for (int i : changedCols) {
            copy[i] = test[i];
            if (isValid(copy, i) == false) {
                time[4] += System.currentTimeMillis() - start;
                return false;
            }
        }
        time[4] += System.currentTimeMillis() - start;
        return true;
    }

    private boolean hasChanged(boolean []flags) {
        for (boolean flag : flags) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a group from all input tuples, flags every parameter in it, and gives each tuple
     * weight 1. Each round derives from the flagged parameters, resets old weights to 0, gives new
     * tuples weight 1 and flags their parameters, then prints the group size; it stops when a
     * round derives nothing.
     */
    public FTGroup deriveAllbyBatch(ArrayList<Tuple> inputTuples) {
        FTGroup group = new FTGroup(mDomains, inputTuples);
        boolean []changedParams = new boolean[mDomains.length];
        for (int i : group.paramGroup.keySet()) {
            changedParams[i] = true;
        }
        group.resetWeight(1);
        while (hasChanged(changedParams)) {
            ArrayList<Tuple> derivedTuples = group.derive(changedParams);
            group.resetWeight(0);
            Arrays.fill(changedParams, false);
            for (Tuple t : derivedTuples) {
                t.weight = 1;
                for (int i = 0; i < t.size; i++) {
                    changedParams[t.getParam(i)] = true;
                }
            }
            System.out.println(group.size());
        }
        return group;
    }

    /**
     * Returns true without reading params; the domains come only from init(int[]).
     */
    public boolean init(ArrayList<Parameter> params) {
        return true;
    }

    /**
     * Returns true without looking at the forbidden tuples.
     */
    public boolean isSolvable() {
        return true;
    }

    public void debug() {

    }

    /**
     * Returns false for every tuple, without reading it or the stored forbidden tuples.
     */
    public boolean isValid(edu.torvilio.cse.fireeye.service.engine.Tuple tuple) {
        return false;
    }
}
