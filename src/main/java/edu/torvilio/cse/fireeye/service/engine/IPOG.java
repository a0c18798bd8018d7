package edu.torvilio.cse.fireeye.service.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestGenProfile;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

/**
 * IPOG: builds a test set that covers every valid t-way value combination of every relation of
 * the SUT, one parameter (column) at a time: horizontal growth gives each test a value for the
 * new column, vertical growth adds or completes tests for the combinations still missing. Columns
 * are the SUT's parameters in order, values are indexes, -1 is don't care until the end, when the
 * don't-cares are filled with values that keep the tests valid.
 * <p>
 * Every test stays valid: a new partial test is checked with {@code isValid(test)}, and a test
 * whose other values were already checked with {@code isValid(test, col)} or
 * {@code isValid(test, cols)} for the columns just set.
 */
public class IPOG {
	public boolean progressOn;

	private SUT sut;
	private ConstraintManagerInterface checker;
	private int[] domains;
	private ArrayList<int[]> tests = new ArrayList<int[]>();
	private TestSet testSet;
	private int numOfCovered;

	/** The columns of one t-way combination of a relation and the coverage of its values. */
	private static class Combo {
		int[] cols;
		/** Per value combination (mixed radix, first column most significant): covered or invalid. */
		boolean[] done;
	}

	public IPOG(SUT sut, ConstraintManagerInterface checker) {
		this.sut = sut;
		this.checker = checker;
	}

	public void build() {
		int doi = 0;
		for (Relation relation : sut.getRelations()) {
			doi = Math.max(doi, relation.getStrength());
		}
		TestGenProfile.instance().setDOI(doi);
		ArrayList<Parameter> params = sut.getParams();
		int n = params.size();
		domains = new int[n];
		for (int i = 0; i < n; i++) {
			domains[i] = params.get(i).getDomainSize();
		}
		ArrayList<ArrayList<Combo>> combosOfCol = getCombos(params);
		tests.clear();
		numOfCovered = 0;
		if (sut.getExistingTestSet() != null) {
			TestSet existing = sut.getExistingTestSet();
			for (int i = 0; i < existing.getNumOfTests(); i++) {
				int[] test = Arrays.copyOf(existing.getTest(i), n);
				checker.isValid(test);
				tests.add(test);
			}
		}

		for (int col = 0; col < n; col++) {
			ArrayList<Combo> combos = combosOfCol.get(col);
			if (combos.isEmpty()) {
				continue;
			}
			for (Combo combo : combos) {
				markInvalid(combo);
			}
			for (int[] test : tests) {
				if (test[col] != -1) {
					cover(test, combos);
				}
			}
			// horizontal growth
			for (int[] test : tests) {
				if (test[col] == -1) {
					extendHorizontally(test, col, combos);
				}
			}
			// vertical growth
			for (Combo combo : combos) {
				for (int index = 0; index < combo.done.length; index++) {
					if (!combo.done[index]) {
						extendVertically(combo, index, combos);
					}
				}
			}
			if (progressOn) {
				System.out.println("Parameter " + params.get(col).getName() + " (" + (col + 1) + "/" + n + "): "
						+ tests.size() + " tests, " + numOfCovered + " combinations covered");
			}
		}

		testSet = new TestSet(params);
		for (int[] test : tests) {
			fillDontCares(test);
			testSet.addTest(test);
		}
	}

	public TestSet getTestSet() {
		return testSet;
	}

	/** The number of distinct valid combinations covered. */
	public int getNumberOfCoveredCombos() {
		return numOfCovered;
	}

	/**
	 * The distinct column sets of t parameters of each relation (t its strength), listed under
	 * their last column.
	 */
	private ArrayList<ArrayList<Combo>> getCombos(ArrayList<Parameter> params) {
		ArrayList<ArrayList<Combo>> combosOfCol = new ArrayList<ArrayList<Combo>>();
		for (int i = 0; i < params.size(); i++) {
			combosOfCol.add(new ArrayList<Combo>());
		}
		HashSet<String> seen = new HashSet<String>();
		for (Relation relation : sut.getRelations()) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (Parameter p : relation.getParams()) {
				int col = params.indexOf(p);
				if (col >= 0 && !list.contains(col)) {
					list.add(col);
				}
			}
			int[] cols = new int[list.size()];
			for (int i = 0; i < cols.length; i++) {
				cols[i] = list.get(i);
			}
			Arrays.sort(cols);
			int t = Math.min(relation.getStrength(), cols.length);
			if (t <= 0) {
				continue;
			}
			int[] pick = new int[t];
			for (int i = 0; i < t; i++) {
				pick[i] = i;
			}
			while (true) {
				int[] comboCols = new int[t];
				for (int i = 0; i < t; i++) {
					comboCols[i] = cols[pick[i]];
				}
				if (seen.add(Arrays.toString(comboCols))) {
					Combo combo = new Combo();
					combo.cols = comboCols;
					combosOfCol.get(comboCols[t - 1]).add(combo);
				}
				// next t-subset of the relation's columns
				int i = t - 1;
				while (i >= 0 && pick[i] == cols.length - t + i) {
					i--;
				}
				if (i < 0) {
					break;
				}
				pick[i]++;
				for (int j = i + 1; j < t; j++) {
					pick[j] = pick[j - 1] + 1;
				}
			}
		}
		return combosOfCol;
	}

	/** Sets up the combination's coverage; its invalid value combinations count as done. */
	private void markInvalid(Combo combo) {
		int size = 1;
		for (int col : combo.cols) {
			size *= domains[col];
		}
		combo.done = new boolean[size];
		int[] test = new int[domains.length];
		for (int index = 0; index < size; index++) {
			Arrays.fill(test, -1);
			setValues(test, combo, index);
			combo.done[index] = !checker.isValid(test);
		}
	}

	private void setValues(int[] test, Combo combo, int index) {
		for (int i = combo.cols.length - 1; i >= 0; i--) {
			int col = combo.cols[i];
			test[col] = index % domains[col];
			index /= domains[col];
		}
	}

	/** The index of the test's values on the combination, -1 if one of them is not set. */
	private int indexOf(int[] test, Combo combo) {
		int index = 0;
		for (int col : combo.cols) {
			if (test[col] == -1) {
				return -1;
			}
			index = index * domains[col] + test[col];
		}
		return index;
	}

	/** Marks what the test covers among the combinations. */
	private void cover(int[] test, ArrayList<Combo> combos) {
		for (Combo combo : combos) {
			int index = indexOf(test, combo);
			if (index >= 0 && !combo.done[index]) {
				combo.done[index] = true;
				numOfCovered++;
			}
		}
	}

	/** Gives the test the valid value of the column that covers the most missing combinations. */
	private void extendHorizontally(int[] test, int col, ArrayList<Combo> combos) {
		int[] gain = new int[domains[col]];
		for (Combo combo : combos) {
			test[col] = 0;
			int base = indexOf(test, combo);
			if (base < 0) {
				continue;
			}
			for (int v = 0; v < gain.length; v++) {
				if (!combo.done[base + v]) {
					gain[v]++;
				}
			}
		}
		test[col] = -1;
		while (true) {
			int best = 0;
			for (int v = 1; v < gain.length; v++) {
				if (gain[v] > gain[best]) {
					best = v;
				}
			}
			if (gain[best] <= 0) {
				return;
			}
			test[col] = best;
			if (checker.isValid(test, col)) {
				cover(test, combos);
				return;
			}
			test[col] = -1;
			gain[best] = -1;
		}
	}

	/** Puts the missing value combination into a test whose columns allow it, or into a new test. */
	private void extendVertically(Combo combo, int index, ArrayList<Combo> combos) {
		int[] values = new int[domains.length];
		Arrays.fill(values, -1);
		setValues(values, combo, index);
		for (int[] test : tests) {
			ArrayList<Integer> changed = new ArrayList<Integer>();
			boolean fits = true;
			for (int col : combo.cols) {
				if (test[col] == -1) {
					changed.add(col);
				} else if (test[col] != values[col]) {
					fits = false;
					break;
				}
			}
			if (!fits || changed.isEmpty()) {
				continue;
			}
			for (int col : changed) {
				test[col] = values[col];
			}
			boolean valid = changed.size() == 1 ? checker.isValid(test, changed.get(0).intValue())
					: checker.isValid(test, changed);
			if (valid) {
				cover(test, combos);
				return;
			}
			for (int col : changed) {
				test[col] = -1;
			}
		}
		checker.isValid(values);
		tests.add(values);
		cover(values, combos);
	}

	/** Replaces each don't-care by the first value that keeps the test valid. */
	private void fillDontCares(int[] test) {
		for (int col = 0; col < test.length; col++) {
			if (test[col] != -1) {
				continue;
			}
			for (int v = 0; v < domains[col]; v++) {
				test[col] = v;
				if (checker.isValid(test, col)) {
					break;
				}
				test[col] = -1;
			}
		}
	}
}
