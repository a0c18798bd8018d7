/*
 * Derives a group of forbidden tuples from the inherited mInputTuples and caches it in mAllMFTs on
 * the first query that needs it; later queries reuse the cached group. deriveAll either grows the
 * group from a worklist ordered by size or, at the PARAM iteration level, hands off to deriveAll2,
 * which derives round by round from parameters touched by new tuples. Each validity check that
 * finds a matching tuple sets that tuple's weight to 1 as a side effect.
 */
package edu.torvilio.cse.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class MFTChecker extends FTChecker {
	private FTGroup mAllMFTs;

	public MFTChecker(int[] domains, ArrayList<Tuple> fts) {
		super(domains, fts);
	}

	public MFTChecker(int[] domains) {
		super(domains);
	}

	public List<Tuple> getAllMFTs() {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		return mAllMFTs.getAllTuples();
	}

	public FTGroup deriveAll(ArrayList<Tuple> inputTuples) {
		if (OptConfig.getInstance().mIterationLevel == OptConfig.IterationLevel.PARAM) {
			return deriveAll2(inputTuples);
		}

		long start = System.currentTimeMillis();

		FTGroup group = new FTGroup(mDomains, null);
		if (inputTuples.isEmpty()) {
			System.out.println("No input forbidden tuples.");
			return group;
		}
		// Smaller tuples are polled first; tuples of equal size come out in no set order.
		PriorityQueue<Tuple> queue = new PriorityQueue<>(inputTuples.size(), new Comparator<Tuple>() {
			@Override
			public int compare(Tuple t1, Tuple t2) {
				if (t1.size != t2.size) {
					return t1.size - t2.size;
				}
				return 0;
			}
		});
		queue.addAll(inputTuples);
		while (!queue.isEmpty()) {
			Tuple t = queue.poll();
			// A tuple the group does not accept is not used to derive anything.
			if (!group.add(t)) {
				continue;
			}
			ArrayList<Tuple> derivedTuples = group.derive(t);
			queue.addAll(derivedTuples);
			if (group.size() % 50 == 0) {
				System.out.print("." + group.size());
			}
			if (group.size() % 1000 == 0) {
				System.out.println();
			}
		}
		long time = System.currentTimeMillis() - start;

		System.out.println("\nInput FT = " + inputTuples.size() + ", MFT = " + group.size() + ", time = "
				+ (time / 1000.0F) + " s");
		return group;
	}

	/**
	 * Marks each input tuple with weight 1 and counts, per parameter, how many marked tuples use
	 * it. Each round derives from these counts, returns early if the group becomes invalid, and
	 * then marks and counts only the derived tuples the group does not already represent. The loop
	 * ends when hasChanged reports no change.
	 */
	public FTGroup deriveAll2(ArrayList<Tuple> inputTuples) {
		long start = System.currentTimeMillis();

		FTGroup group = new FTGroup(mDomains, null);
		if (inputTuples.isEmpty()) {
			System.out.println("No input forbidden tuples.");
			return group;
		}

		int[] changedParams = new int[mDomains.length];
		for (Tuple t : inputTuples) {
			t.weight = 1;
			for (int i = 0; i < t.size; i++) {
				changedParams[t.getParam(i)] += 1;
			}
		}
		FTUtils.sortBySize(inputTuples);
		for (Tuple t : inputTuples) {
			group.add(t);
		}

		System.out.println("start MFT generation: " + group.size() + "..");
		while (hasChanged(changedParams)) {
			ArrayList<Tuple> derivedTuples = group.derive(changedParams, false);

			if (group.isInvalid()) {
				return group;
			}

			// Weights are cleared first, so only this round's unrepresented derived tuples carry
			// weight 1 into the next round.
			group.resetWeight(0);
			Arrays.fill(changedParams, 0);
			for (Tuple t : derivedTuples) {
				if (group.represents(t)) {
					continue;
				}
				for (int i = 0; i < t.size; i++) {
					changedParams[t.getParam(i)] += 1;
				}
				t.weight = 1;
			}
			System.out.print(group.size() + "..");
		}

		long time = System.currentTimeMillis() - start;

		System.out.println("\nInput FT = " + inputTuples.size() + ", MFT = " + group.size() + ", time = "
				+ (time / 1000.0F) + " s");
		return group;
	}

	/**
	 * Returns false when the test's assigned entries cover any derived tuple, and marks that tuple
	 * with weight 1.
	 */
	@Override
	public boolean isValid(int[] test) {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		Tuple tuple = FTUtils.makeTuple(test);
		Iterator<Tuple> iterator = mAllMFTs.mAllTuples.iterator();
		while (iterator.hasNext()) {
			Tuple t = iterator.next();
			if (tuple.covers(t)) {
				t.weight = 1;
				return false;
			}
		}
		return true;
	}

	public boolean isValid(Tuple tuple) {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		Iterator<Tuple> iterator = mAllMFTs.mAllTuples.iterator();
		while (iterator.hasNext()) {
			Tuple t = iterator.next();
			if (tuple.covers(t)) {
				t.weight = 1;
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isValid(int[] test, int param) {
		if (mAllMFTs == null) {
			mAllMFTs = deriveAll(mInputTuples);
		}
		// lastParam is the highest assigned position, or 0 if none is assigned; for example, test
		// {1,0,-1,-1} gives 1.
		int lastParam = 0;
		for (int i = test.length - 1; i >= 0; i--) {
			if (test[i] != -1) {
				lastParam = i;
				break;
			}
		}
		// Only (param, value) pairs flagged in mConstrained are scanned; for any other value the
		// test counts as valid at once.
		if (mConstrained[getIndex(param, test[param])]) {
			for (Tuple t : mAllMFTs.getTuplesHasValue(param, test[param])) {
				boolean covered = true;
				// A tuple matches only if every one of its pairs lies at or below lastParam and
				// equals the test's value; the scan stops at the first mismatch.
				for (int i = t.size - 1; i >= 0; i--) {
					int p = t.getParam(i);
					if (p > lastParam || test[p] != t.getValue(i)) {
						covered = false;
						break;
					}
				}
				if (covered) {
					t.weight = 1;
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Returns false at the first changed column that fails; an empty list counts as valid.
	 */
	@Override
	public boolean isValid(int[] test, ArrayList<Integer> changedCols) {
		for (int col : changedCols) {
			if (!isValid(test, col)) {
				return false;
			}
		}
		return true;
	}
}
