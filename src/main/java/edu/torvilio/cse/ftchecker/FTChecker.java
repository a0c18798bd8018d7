/*
 * Abstract base for checking test rows against forbidden tuples. init lays out each parameter's
 * values in one flat index space. addForbiddenTuple flags every index a tuple touches as
 * constrained and hands the tuple to the main group. getConstrainedPart reduces a row to the
 * constrained indices it holds, and subclasses supply isValid on top of this shared state. init
 * must run first, since it creates the offsets, the flags, the group and the input list that
 * addForbiddenTuple uses.
 */
package edu.torvilio.cse.ftchecker;

import edu.torvilio.cse.fireeye.common.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FTChecker implements IFTManager {
    int[] mDomains;
    /**
     * Entry p is the flat index of value 0 of parameter p.
     */
    int[] mValueOffsets;
    int mParamCount;
    int mIndexCount;
    boolean[] mConstrained;
    FTGroup mainGroup;
    FTGroup convergedGroup;

    public static enum Mode {
        MFT, NFT, CSP
    }

    public FTChecker() {
    }

    public FTChecker(int[] domains, ArrayList<Tuple> fts) {
        init(domains);
        for (Tuple ft : fts) {
            addForbiddenTuple(ft);
        }
    }

    public FTChecker(int[] domains) {
        init(domains);
    }

    public void init(int[] domains) {
        mParamCount = domains.length;
        FTUtils.nParams = mParamCount;
        mDomains = domains;
        mValueOffsets = new int[mParamCount];
        mValueOffsets[0] = 0;
        mIndexCount = 0;
        // For domains {2,3,4} this gives offsets {0,2,5}; the loop sums all but the last domain
        // (5), and the next step adds the last for an mIndexCount of 9.
        for (int i = 1; i < mValueOffsets.length; i++) {
            mValueOffsets[i] = mValueOffsets[i - 1] + mDomains[i - 1];
            mIndexCount += mDomains[i - 1];
        }
        mIndexCount += mDomains[mParamCount - 1];
        mConstrained = new boolean[mIndexCount];
        mainGroup = new FTGroup(domains, null);
        mInputTuples = new ArrayList<Tuple>();
        // INVALID_GROUP is static, so each init marks the one shared group invalid.
        INVALID_GROUP.setInvalid();
    }

    protected int getIndex(int param, int value) {
        // With offsets {0,2,5}, parameter 2 value 1 maps to 6; the value is not range-checked.
        return mValueOffsets[param] + value;
    }

    private void addForbiddenTuples(int[] tuple) {
        addForbiddenTuple(new Tuple(tuple));
    }

    public void addForbiddenTuple(int[] tuple) {
        addForbiddenTuple(new Tuple(tuple));
    }

    protected void addForbiddenTuple(Tuple tuple) {
        for (int i = 0; i < tuple.size; i++) {
            int param = tuple.getParam(i);
            int value = tuple.getValue(i);
            int index = getIndex(param, value);
            mConstrained[index] = true;
        }
        // Flags are set even when the group rejects the tuple, but only accepted tuples count
        // toward numOfConstraints.
        if (mainGroup.add(tuple)) {
            mInputTuples.add(tuple);
        }
    }

    protected List<Integer> getConstrainedPart(int[] test) {
        return getConstrainedPart(test, -1);
    }

    protected List<Integer> getConstrainedPart(int[] test, int excludedParam) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int param = 0; param < test.length; param++) {
            int value = test[param];
            // -1 marks a parameter without an assigned value
            if (value == -1) continue;
            int index = getIndex(param, value);
            // The default excludedParam of -1 excludes nothing, because parameters start at 0.
            if (excludedParam == param || !this.mConstrained[index]) continue;
            list.add(index);
        }
        return list;
    }

    protected List<Integer> getConstrainedPart(int[] test, ArrayList<Integer> excludedParams) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int param = 0; param < test.length; param++) {
            int value = test[param];
            if (value == -1) continue;
            int index = getIndex(param, value);
            // Values that no forbidden tuple uses are dropped, so two rows differing only there
            // give equal lists.
            if (excludedParams.contains(param) || !this.mConstrained[index]) continue;
            list.add(index);
        }
        return list;
    }

    public boolean init(ArrayList<Parameter> params) {
        return true;
    }

    public boolean isValid(edu.torvilio.cse.fireeye.service.engine.Tuple tuple) {
        return false;
    }

    public int numOfConstraints() {
        return mInputTuples.size();
    }

    HashMap<List<Integer>,FTGroup> checkerMap = new HashMap<List<Integer>,FTGroup>();
    ArrayList<ArrayList<Integer>> cluster;
    public int nValid = 0;
    public int nInvalid = 0;
    public int nCached = 0;
    public int nTotal = 0;
    public int nDerived = 0;

    private ArrayList<Tuple> validTuples = new ArrayList<Tuple>();

    private boolean hasSolved(Tuple t) {
        for (Tuple t2 : validTuples) {
            // A tuple counts as solved once any stored valid tuple covers it.
            if (!t2.covers(t)) continue;
            return true;
        }
        return false;
    }

    public abstract boolean isValid(int[] test);

    public abstract boolean isValid(int[] test, int param);

    public abstract boolean isValid(int[] test, ArrayList<Integer> changedCols);

    public boolean isSolvable() {
        return true;
    }

    public void debug() {
    }

    ArrayList<Tuple> mInputTuples;
    static FTGroup INVALID_GROUP = new FTGroup(new int[0], null);

    protected boolean hasChanged(int[] values) {
        for (int value : values) {
            // Only positive entries count as a change, so an empty or all-zero array returns
            // false.
            if (value > 0) {
                return true;
            }
        }
        return false;
    }
}
