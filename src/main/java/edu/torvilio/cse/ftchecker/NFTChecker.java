package edu.torvilio.cse.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Answers whether a partial test, with -1 for an unset parameter, lies in NT (true) or FT (false).
 * Groups derived for each constrained part of a test are cached in checkerMap.
 */
public class NFTChecker extends FTChecker {

	boolean USE_DOMAIN_REDUCTION = false;
	boolean USE_SINGLE_GROUP = false;
	ArrayList<int[]> indexMap;

	HashSet<Tuple> mRelatedTuples;
	HashSet<Tuple> mConflictTuples;
	HashMap<HashSet<Tuple>, FTGroup> mCache = new HashMap<HashSet<Tuple>, FTGroup>();

	public NFTChecker(int[] domains, ArrayList<Tuple> fts) {
		super(domains, fts);

		mRelatedTuples = new HashSet<Tuple>();
		mConflictTuples = new HashSet<Tuple>();

		if (USE_DOMAIN_REDUCTION) {
			ArrayList<Tuple> reducedTuples = new ArrayList<Tuple>();

			// Step 1: reduce the domains
			indexMap = FTUtils.reduceDomain(domains, fts);
			for (int i = 0; i < domains.length; i++) {
				int[] indexes = indexMap.get(i);
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int index : indexes) {
					if (!list.contains(index))
						list.add(index);
				}
				// The caller's domains array is overwritten with the reduced sizes. For example,
				// indexes {0,2,2,1} gives the list {0,2,1}, so the size becomes 3.
				domains[i] = list.size();

				// update the indexMap as well
				for (int j = 0; j < indexes.length; j++) {
					// Remaps each old value to its dense position. With list {0,2,1}, the indexes
					// {0,2,2,1} become {0,1,1,2}.
					indexes[j] = list.indexOf(indexes[j]);
				}
			}

			// Step 2: reduce the tuples
			for (Tuple original : fts) {
				// Works on a copy, so the caller's tuples keep their original values.
				Tuple t = new Tuple(original);
				for (int i = 0; i < t.size; i++) {
					int param = t.getParam(i);
					int value = t.getValue(i);
					t.setValue(i, indexMap.get(param)[value]);
				}
				reducedTuples.add(t);
			}

			// Step 3: init
			init(domains);
			for (Tuple ft : reducedTuples)
				addForbiddenTuple(ft);
		}
	}

	/**
	 * Changes the test in place, and -1 entries stay unset. Callers pass a clone.
	 */
	private void makeReducedTest(int[] test) {
		if (!USE_DOMAIN_REDUCTION)
			return;
		for (int i = 0; i < test.length; i++) {
			if (test[i] != -1) {
				test[i] = indexMap.get(i)[test[i]];
			}
		}
	}

	// return true for test in NT
	// return false for test in FT
	@Override
	public boolean isValid(int[] test) {
		// find out constrained parameters
		ArrayList<Integer> changedCols = new ArrayList<Integer>();
		for (int i = 0; i < test.length; i++) {
			// Only set values marked constrained make a column "changed". Unset entries are
			// skipped.
			if (test[i] != -1 && mConstrained[getIndex(i, test[i])])
				changedCols.add(i);
		}

		// no constrained parameters in the test, thus
		// new test must be in NT
		if (changedCols.size() == 0) {
			return true;
		}

		return (isValid(test, changedCols));
	}

	@Override
	public boolean isValid(int[] test, int param) {
		ArrayList<Integer> changedCols = new ArrayList<Integer>();
		changedCols.add(param);
		return (isValid(test, changedCols));
	}

	@Override
	public boolean isValid(int[] test, ArrayList<Integer> changedCols) {
		int[] reducedTest = test.clone();
		makeReducedTest(reducedTest);
		if (USE_SINGLE_GROUP)
			return isValidOnDemand(reducedTest, changedCols);
		// Grows the test one changed column at a time. For changedCols {2,5,7}, the first check
		// blanks 5 and 7, the next blanks 7, and the last uses all three. Each step can then start
		// from the group cached for the step before.
		for (int i = 0; i < changedCols.size(); i++) {
			int[] newTest = reducedTest.clone();
			for (int j = i + 1; j < changedCols.size(); j++)
				newTest[changedCols.get(j)] = -1;

			if (!isValidForOneParam(newTest, changedCols.get(i)))
				return false;
		}
		return true;
	}

	// return true for test in NT
	// return false for test in FT
	public boolean isValidForOneParam(int[] test, int param) {
		// A miss derives the group from the group cached for the test without param, or from
		// mainGroup when that key is absent.
		List<Integer> newKey = getConstrainedPart(test, -1);
		FTGroup newGroup = this.checkerMap.get(newKey);
		if (newGroup == null) {
			List<Integer> key = getConstrainedPart(test, param);

			// find the old group from the outer loop
			FTGroup oldGroup = (this.checkerMap.containsKey(key)) ? this.checkerMap.get(key) : mainGroup;

			// it must be in FT
			if (oldGroup.isInvalid()) {
				return false;
			}

			// build IFTs
			ArrayList<Tuple> inputTuples = buildIFTs(oldGroup.getAllTuples(), test);

			// consistency check and derive tuples from IFTs
			newGroup = deriveNFT(inputTuples);

			// An empty key is never cached. A failed group is stored as the shared INVALID_GROUP.
			if (!newKey.isEmpty())
				this.checkerMap.put(newKey, (newGroup.isInvalid()) ? INVALID_GROUP : newGroup);
		}

		return !newGroup.isInvalid();
	}

	/**
	 * Tuple weights are per-call marks on shared tuples: -1 conflicts with the test, 1 is related
	 * to a changed column, 0 is neither. They must be reset before marking.
	 */
	private boolean isValidOnDemand(int[] test, ArrayList<Integer> changedCols) {
		Tuple testTuple = FTUtils.makeTuple(test);
		HashSet<Tuple> relatedTuples = new HashSet<Tuple>();
		HashSet<Tuple> conflictTuples = new HashSet<Tuple>();
		HashSet<Tuple> allRelatedTuples = new HashSet<Tuple>();
		if (mainGroup.represents(testTuple))
			return false;

		// reset all tuple weight
		mainGroup.resetWeight(0);

		// mark tuples that have values conflicting with the values of the test
		for (Tuple t : mainGroup.mAllTuples) {
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				int value = t.getValue(i);
				if ((param < test.length) && (test[param] != -1) && (test[param] != value)) {
					t.weight = -1; // -1 is for conflict tuple
					conflictTuples.add(t);
					break;
				}
			}
		}

		// collect related tuples that have the value in the test
		for (Integer param : changedCols) {
			ArrayList<Tuple> tuples = mainGroup.getTuplesHasValue(param, test[param]);
			for (Tuple t : tuples) {
				if (t.weight == 0) {
					t.weight = 1; // i.e., related to the test
					relatedTuples.add(t);
				}
			}
		}

		int[] changedParams = new int[mDomains.length];
		int nRelated = 0;
		for (Tuple t : mainGroup.mAllTuples) {
			if (t.weight == 1) {
				nRelated++;
				for (int i = 0; i < t.size; i++) {
					// record these changed parameters
					int index = this.getIndex(t.getParam(i), t.getValue(i));
					if (mConstrained[index])
						changedParams[t.getParam(i)]++;
				}
			}
		}

		boolean b = mRelatedTuples.containsAll(relatedTuples);

		// keep deriving tuples until no new tuple is derived
		while (hasChanged(changedParams)) {
			ArrayList<Tuple> derivedTuples = mainGroup.derive(changedParams, false);
			Arrays.fill(changedParams, 0); // reset

			// Whenever new tuples are derived, the remembered related set no longer matches the
			// group, so it is cleared.
			if (!derivedTuples.isEmpty())
				mRelatedTuples.clear();
			// loop through the derived tuples
			for (Tuple t : derivedTuples) {
				for (int i = 0; i < t.size; i++) {
					// record these changed parameters
					int index = this.getIndex(t.getParam(i), t.getValue(i));
					if (mConstrained[index])
						changedParams[t.getParam(i)]++;
				}
			}
		}

		mRelatedTuples.addAll(relatedTuples);

		// Scans the group after derivation, so derived tuples covered by the test also put it in
		// FT.
		for (Tuple t : mainGroup.mAllTuples) {
			// if there is a tuple that is covered by the test
			// i.e., it is in FT
			if (testTuple.covers(t)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only tuples with weight 1 seed the first round. An empty tuple, given or derived, is a
	 * conflict and ends the derivation with INVALID_GROUP.
	 */
	private FTGroup deriveForValueNew(ArrayList<Tuple> tuples) {
		FTGroup group = new FTGroup(mDomains, null);
		int[] changedParams = new int[mDomains.length];

		// add all tuples to the group first
		for (Tuple t : tuples) {
			if (t.empty)
				return INVALID_GROUP;

			// check if there are any changed parameters
			if (t.weight == 1) {
				for (int i = 0; i < t.size; i++) {
					int index = this.getIndex(t.getParam(i), t.getValue(i));
					if (mConstrained[index])
						changedParams[t.getParam(i)]++;
				}
			}

			group.add(t);
		}

		while (hasChanged(changedParams)) {
			ArrayList<Tuple> derivedTuples = group.derive(changedParams, true);

			// clear weight and changedParams
			group.resetWeight(0);
			Arrays.fill(changedParams, 0);

			for (Tuple t : derivedTuples) {
				// an empty tuple means a consistency conflict, return immediately
				if (t.empty)
					return INVALID_GROUP;

				// mark as a derived tuple
				t.weight = 1;
				for (int i = 0; i < t.size; i++) {
					// record these changed parameters
					int index = this.getIndex(t.getParam(i), t.getValue(i));
					if (mConstrained[index])
						changedParams[t.getParam(i)]++;
				}
			}

		}

		return group;
	}

	private FTGroup deriveNFT(ArrayList<Tuple> ifts) {
		ArrayList<Tuple> allOpenTuples = new ArrayList<Tuple>();
		ArrayList<Tuple> openTuples = FTUtils.findOpenTuples(mDomains, ifts);
		// Repeats the same call until it returns no open tuples. All open tuples are added only
		// after derivation, so they never seed it.
		while (openTuples.size() > 0) {
			allOpenTuples.addAll(openTuples);
			openTuples = FTUtils.findOpenTuples(mDomains, ifts);
		}

		// derive from IFTs
		FTGroup group = deriveForValueNew(ifts);
		if (group.isInvalid())
			return INVALID_GROUP;

		// add open tuples
		for (Tuple t : allOpenTuples)
			group.add(t);

		return group;
	}

	/**
	 * Drops a tuple that differs from the test on a parameter whose test value is constrained.
	 * Otherwise, values equal to the test are left out. For test [0,1,-1] and tuple (p0=0, p2=1),
	 * this gives [-1,-1,1]. A tuple fully matched by the test yields an all -1 array.
	 */
	private ArrayList<Tuple> buildIFTs(ArrayList<Tuple> list, int[] test) {
		ArrayList<Tuple> tuples = new ArrayList<Tuple>();

		// form an inverse fault tuple (iFT)
		for (Tuple t : list) {
			// also remove tuples having constrained parameters
			boolean removed = false;
			// new tuple forming the iFT
			int[] array = new int[mDomains.length];
			Arrays.fill(array, -1);
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				int value = t.getValue(i);

				if ((param < test.length) && (test[param] != -1) && (value != test[param])) {
					// same parameters but different value
					// remove if constrained
					int index = getIndex(param, test[param]);
					if (mConstrained[index]) {
						removed = true;
						break;
					}
				}

				if ((param >= test.length) || (value != test[param])) {
					// put the faulty values into the tuple
					array[param] = value;
				}
			}

			if (removed)
				continue;

			Tuple newTuple = FTUtils.makeTuple(array);
			newTuple.weight = 1;
			tuples.add(newTuple);
		}

		return tuples;
	}

	private FTGroup deriveAll(ArrayList<Tuple> inputTuples) {
		FTGroup group = new FTGroup(mDomains, null);

		if (inputTuples.isEmpty())
			return group;

		// smaller tuples are processed first
		PriorityQueue<Tuple> pq = new PriorityQueue<Tuple>(inputTuples.size(), new Comparator<Tuple>() {
			@Override
			public int compare(Tuple t1, Tuple t2) {
				if (t1.size != t2.size)
					return t1.size - t2.size;
				return 0;
			}
		});
		pq.addAll(inputTuples);

		while (!pq.isEmpty()) {
			Tuple t = pq.poll();
			if (t.empty) {
				group.setInvalid();
				return group;
			}

			// A tuple the group does not add derives nothing new.
			if (!group.add(t))
				continue;

			// derive new tuples
			ArrayList<Tuple> derivedTuples = group.derive(t);
			pq.addAll(derivedTuples);
		}

		return group;
	}
}
