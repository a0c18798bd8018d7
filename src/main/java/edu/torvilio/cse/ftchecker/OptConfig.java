package edu.torvilio.cse.ftchecker;

// optimizer configuration
public class OptConfig {
    public static enum IterationLevel {
        TUPLE, PARAM
    };

    public static enum SortParamByFT {
        NO_SORT, ASCENDING, DESCENDING
    };

    // the single instance
    private static OptConfig instance = null;

    // whether to remove redundant new FTs or keep them
    public boolean mRemoveNewFTAggressively = true;

    // whether to do simplification aggressively
    public boolean mSimplifyAggressively = true;

    // iteration level
    public IterationLevel mIterationLevel = IterationLevel.PARAM;

    // sort parameters by FT count
    public SortParamByFT mSortParamByFT = SortParamByFT.NO_SORT;

    // Constructor
    protected OptConfig() {
        // do nothing
    }

    /**
     * Created lazily on the first call. Every later call returns the same object, so changed
     * settings are seen by all callers.
     */
    public static OptConfig getInstance() {
        if (instance == null) {
            instance = new OptConfig();
        }
        return instance;
    }

    /**
     * Restores the same values as the field initializers. Keep both in step when a setting is
     * added.
     */
    public void reset() {
        mSortParamByFT = SortParamByFT.NO_SORT;
        mIterationLevel = IterationLevel.PARAM;
        mSimplifyAggressively = true;
        mRemoveNewFTAggressively = true;
    }

    public void print() {
        System.out.println("SortParamByFT = " + this.mSortParamByFT);
        System.out.println("IterationLevel = " + this.mIterationLevel);
        System.out.println("SimplifyAggressively = " + this.mSimplifyAggressively);
        System.out.println("RemoveNewFTAggressively = " + this.mRemoveNewFTAggressively);
    }
}
