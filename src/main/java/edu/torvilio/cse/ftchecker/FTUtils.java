/*
 * Static helpers for building, ordering and merging forbidden tuples, which are lists of
 * parameter/value pairs. Tests arrive as int arrays where -1 marks an unset parameter, and
 * makeTuple turns them into tuples. The combination methods take one list of tuples per group and
 * join one tuple from each with Tuple.combine, drop joins that conflict, and prune the result with
 * simplify. The shared nParams must be set before printLength or getAllCombinations runs, because
 * both size arrays from it. findOpenTuples and reduceDomain examine which parameter values the
 * input tuples actually use.
 */
package edu.torvilio.cse.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class FTUtils {
	/**
	 * Parameter count shared by every caller; printLength assumes no tuple is larger than this.
	 */
	public static int nParams = 0;

	/**
	 * Prints "size:count" for each tuple size that occurs, from 0 to nParams.
	 */
	public static void printLength(List<Tuple> tuples) {
		// The index is the tuple size, so a tuple larger than nParams throws
		// ArrayIndexOutOfBoundsException.
		int[] count = new int[nParams + 1];
		for (Tuple t : tuples) {
			count[t.size]++;
		}
		for (int i = 0; i < count.length; i++) {
			if (count[i] > 0)
				System.out.print(i + ":" + count[i] + ", ");
		}
		System.out.println();
	}

	/**
	 * get the combination of the parameter values
	 * 
	 * @param d a list of each domain size
	 * @return all possible combinations of the parameter values
	 */
	public static int[][] combination(int[] d) {
		// p[i] becomes the product of d[i..end], so p[0] is the total number of rows; for example,
		// d = {2,3} gives p = {6,3}.
		int[] p = d.clone();
		for (int i = d.length - 2; i >= 0; i--)
			p[i] *= p[i + 1];
		int[][] comb = new int[p[0]][d.length];
		// Mixed-radix decoding with the last column varying fastest: for d = {2,3}, row 4 is {4/3
		// % 2, 4 % 3} = {1,1}. A zero domain size makes p[0] zero and yields no rows.
		for (int i = 0; i < p[0]; i++) {
			for (int j = 0; j < d.length - 1; j++)
				comb[i][j] = i / p[j + 1] % d[j];
			comb[i][d.length - 1] = i % d[d.length - 1];
		}
		return comb;
	}

	/**
	 * Keeps only assigned entries, as alternating parameter index and value in ascending parameter
	 * order; {2,-1,0} becomes [0,2,2,0].
	 */
	public static Tuple makeTuple(int[] test) {
		ArrayList<Integer> list = new ArrayList<>();
		for (int i = 0; i < test.length; i++) {
			if (test[i] != -1) {
				list.add(Integer.valueOf(i));
				list.add(Integer.valueOf(test[i]));
			}
		}
		return new Tuple(list);
	}

	public static void sortBySize(List<Tuple> tuples) {
		Collections.sort(tuples, new Comparator<Tuple>() {
			@Override
			public int compare(Tuple t1, Tuple t2) {
				return t1.size - t2.size;
			}
		});
	}

	public static void sortBySizeReversed(List<Tuple> tuples) {
		Collections.sort(tuples, new Comparator<Tuple>() {
			@Override
			public int compare(Tuple t1, Tuple t2) {
				return t2.size - t1.size;
			}
		});
	}

	/**
	 * Orders by size, then compares pairs position by position, parameter before value, so tuples
	 * of equal size end up in lexicographic order.
	 */
	public static void sort(ArrayList<Tuple> tuples) {
		Collections.sort(tuples, new Comparator<Tuple>() {
			@Override
			public int compare(Tuple t1, Tuple t2) {
				if (t1.size != t2.size)
					return t1.size - t2.size;
				for (int i = 0; i < t1.size; i++) {
					int p1 = t1.getParam(i);
					int v1 = t1.getValue(i);
					int p2 = t2.getParam(i);
					int v2 = t2.getValue(i);

					if (p1 != p2)
						return p1 - p2;
					if (v1 != v2)
						return v1 - v2;
				}
				return 0;
			}
		});
	}

	/**
	 * Starts from specifiedTuple and joins every working tuple with each tuple of one group at a
	 * time, combining over param. A null combine means the two conflict, and that join is dropped.
	 * Duplicate joins are skipped, and each join takes the larger weight of its two parts. Group
	 * specifiedValue is skipped because specifiedTuple is already in the starting list.
	 */
	public static ArrayList<Tuple> getAllCombinations(int param, final ArrayList<ArrayList<Tuple>> valueGroup,
			int specifiedValue, Tuple specifiedTuple) {
		ArrayList<Tuple> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		}
		int[] array = new int[nParams];
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(Integer.valueOf(i));
		}
		// Groups are visited in ascending order of tuple count, so the smallest lists are joined
		// first; ties keep index order because Collections.sort is stable.
		Collections.sort(values, new Comparator<Integer>() {
			@Override
			public int compare(Integer t1, Integer t2) {
				return valueGroup.get(t1).size() - valueGroup.get(t2).size();
			}
		});
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			if (value != specifiedValue) {
				ArrayList<Tuple> newTuples = new ArrayList<>();
				ArrayList<Tuple> list = valueGroup.get(value);
				for (Tuple t2 : tuples) {
					Arrays.fill(array, -1);
					for (int j = 0; j < t2.size; j++) {
						if (t2.getParam(j) != param) {
							array[t2.getParam(j)] = t2.getValue(j);
						}
					}

					for (Tuple t : list) {
						Tuple newTuple = t2.combine(t, param);
						if (newTuple != null && !newTuples.contains(newTuple)) {
							newTuple.weight = Math.max(t.weight, t2.weight);
							newTuples.add(newTuple);
						}
					}
				}
				tuples = newTuples;
				// Pruning after every group means tuples removed by simplify are never extended in
				// later joins.
				simplify(tuples);
			}
		}
		return tuples;
	}

	/**
	 * Same join as getAllCombinations, but in plain group order and without the duplicate check.
	 * mRemoveNewFTAggressively decides whether tuples already represented by group are dropped
	 * during each join or once at the end. mSimplifyAggressively decides whether simplify runs
	 * after each group or only once at the end.
	 */
	public static ArrayList<Tuple> getAllCombinations3(FTGroup group, int param, final ArrayList<ArrayList<Tuple>> valueGroup,
			int specifiedValue, Tuple specifiedTuple) {
		ArrayList<Tuple> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		}
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(Integer.valueOf(i));
		}
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			if (value != specifiedValue) {
				ArrayList<Tuple> newTuples = new ArrayList<>();
				ArrayList<Tuple> list = valueGroup.get(value);
				for (Tuple t2 : tuples) {
					for (Tuple t : list) {
						Tuple newTuple = t2.combine(t, param);
						if (newTuple != null && (!OptConfig.getInstance().mRemoveNewFTAggressively || !group.represents(newTuple))) {
							newTuple.weight = Math.max(t.weight, t2.weight);
							newTuples.add(newTuple);
						}
					}
				}
				tuples = newTuples;
				if (OptConfig.getInstance().mSimplifyAggressively)
					simplify(tuples);
			}
		}
		if (!OptConfig.getInstance().mSimplifyAggressively) {
			simplify(tuples);
		}
		if (!OptConfig.getInstance().mRemoveNewFTAggressively) {
			Iterator<Tuple> it = tuples.iterator();
			while (it.hasNext()) {
				if (group.represents(it.next()))
					it.remove();
			}
			return tuples;
		}
		return tuples;
	}

	/**
	 * Enumerates every choice of one tuple index per group through combination and folds each
	 * choice onto specifiedTuple with combine, abandoning the choice at the first conflict. An
	 * entry is passed over only when its column equals param and its index equals specifiedValue.
	 * specifiedTuple itself is also kept whenever specifiedValue is not -1.
	 */
	public static ArrayList<Tuple> getAllCombinations2(int param, ArrayList<ArrayList<Tuple>> valueGroup,
			int specifiedValue, Tuple specifiedTuple) {
		ArrayList<Tuple> tuples = new ArrayList<>();
		if (specifiedValue != -1) {
			tuples.add(specifiedTuple);
		}
		int[] sizes = new int[valueGroup.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = valueGroup.get(i).size();
		}
		int[][] index = combination(sizes);
		for (int i = 0; i < index.length; i++) {
			Tuple newTuple = specifiedTuple;
			for (int j = 0; j < index[0].length; j++) {
				if ((j != param || index[i][j] != specifiedValue)
						&& (newTuple = newTuple.combine(valueGroup.get(j).get(index[i][j]), param)) == null)
					break;
			}
			if (newTuple != null) {
				tuples.add(newTuple);
			}
		}
		simplify(tuples);
		return tuples;
	}

	public static ArrayList<Tuple> getAllCombinations(int param, ArrayList<ArrayList<Tuple>> valueGroup) {
		return getAllCombinations(param, valueGroup, -1, null);
	}

	/**
	 * Pairwise pruning: whenever a covers b, a is removed, and when b covers a, b is removed.
	 */
	public static void simplify(ArrayList<Tuple> tuples) {
		for (int i = 0; i < tuples.size(); i++)
			for (int j = i + 1; j < tuples.size(); j++) {
				Tuple a = tuples.get(i);
				Tuple b = tuples.get(j);
				if (a.covers(b)) {
					tuples.remove(i);
					// Stepping i back and breaking makes the outer loop re-test the element that
					// slid into slot i against every later tuple.
					i--;
					break;
				}
				if (b.covers(a)) {
					tuples.remove(j);
					// j is stepped back so the element shifted into slot j is not skipped.
					j--;
				}
			}
	}

	/**
	 * Works on a copy of array, leaving the caller's unchanged, and overlays t2's pairs other than
	 * param. A pair whose parameter already holds a different value returns null. With array
	 * {1,-1,-1}, t2 = (0=1, 2=0) and param 1, the result is [0,1,2,0]; if t2 held 0=2 instead, the
	 * result would be null.
	 */
	public static Tuple makeTuple(int[] array, Tuple t2, int param) {
		array = array.clone();
		int len = 0;
		for (int element : array) {
			if (element != -1)
				len++;
		}
		for (int i = 0; i < t2.size; i++) {
			int p = t2.getParam(i);
			int v = t2.getValue(i);
			if (p != param) {
				if (array[p] == -1) {
					array[p] = v;
					len++;
				} else {
					if (array[p] != v)
						return null;
				}
			}
		}
		int[] newArray = new int[len * 2];
		int j = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] != -1) {
				newArray[j++] = i;
				newArray[j++] = array[i];
			}
		}
		return new Tuple(newArray);
	}

	/**
	 * Enumerates every choice of one tuple per group, but joins only those choices where at least
	 * one chosen tuple has positive weight. Each join starts from the tuple chosen in group 0 and
	 * stops at the first conflict. Every surviving join gets weight 1 before simplify runs.
	 */
	public static ArrayList<Tuple> getAllCombinationsWithWeight(int param, ArrayList<ArrayList<Tuple>> valueGroup) {
		ArrayList<Tuple> newTuples = new ArrayList<>();
		int[] sizes = new int[valueGroup.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = valueGroup.get(i).size();
		}
		int[][] index = combination(sizes);
		for (int i = 0; i < index.length; i++) {
			boolean isNew = false;
			for (int j = 0; j < index[0].length; j++) {
				if (valueGroup.get(j).get(index[i][j]).weight <= 0)
					continue;
				isNew = true;
				break;
			}
			if (isNew) {
				Tuple newTuple = valueGroup.get(0).get(index[i][0]);
				for (int j = 1; j < index[0].length; j++) {
					if ((newTuple = newTuple.combine(valueGroup.get(j).get(index[i][j]), param)) == null)
						break;
				}
				if (newTuple != null) {
					newTuple.weight = 1;
					newTuples.add(newTuple);
				}
			}
		}
		simplify(newTuples);
		return newTuples;
	}

	/**
	 * Builds joins step by step, starting from the empty tuple and going through all groups in
	 * index order. With forNFT set, a join whose size exceeds both of its parts is discarded.
	 * Represented tuples are removed and simplify runs as in getAllCombinations3.
	 */
	public static ArrayList<Tuple> getWeightedCombinationsBatch(FTGroup group, int param, ArrayList<ArrayList<Tuple>> valueGroup,
			boolean forNFT) {
		ArrayList<Integer> values = new ArrayList<>();
		for (int i = 0; i < valueGroup.size(); i++) {
			values.add(Integer.valueOf(i));
		}
		ArrayList<Tuple> tuples = new ArrayList<>();
		tuples.add(new Tuple());
		for (int i = 0; i < valueGroup.size(); i++) {
			int value = values.get(i);
			ArrayList<Tuple> newTuples = new ArrayList<>();
			ArrayList<Tuple> list = valueGroup.get(value);
			for (Tuple t2 : tuples) {
				for (Tuple t : list) {
					Tuple newTuple = t2.combine(t, param);
					if (newTuple != null && !(forNFT && newTuple.size > Math.max(t.size, t2.size))) {
						newTuple.weight = Math.max(t.weight, t2.weight);
						// Weight-0 joins are dropped only at the last group, so every result has
						// at least one weighted part; at earlier groups they are kept because a
						// weighted tuple may still join them later.
						if ((newTuple.weight != 0 || i != valueGroup.size() - 1)
								&& (!OptConfig.getInstance().mRemoveNewFTAggressively || !group.represents(newTuple)))
							newTuples.add(newTuple);
					}
				}
			}
			tuples = newTuples;
			if (OptConfig.getInstance().mSimplifyAggressively)
				simplify(tuples);
		}
		if (!OptConfig.getInstance().mSimplifyAggressively) {
			simplify(tuples);
		}
		if (!OptConfig.getInstance().mRemoveNewFTAggressively) {
			Iterator<Tuple> it = tuples.iterator();
			while (it.hasNext()) {
				if (group.represents(it.next()))
					it.remove();
			}
			return tuples;
		}
		return tuples;
	}

	/**
	 * A tuple is open when any of its parameters has a domain value that appears in none of the
	 * input tuples. Open tuples are removed from inputTuples and returned. For example, if param 0
	 * has domain 3 but only values 0 and 1 occur, every tuple using param 0 is open.
	 */
	public static ArrayList<Tuple> findOpenTuples(int[] domains, ArrayList<Tuple> inputTuples) {
		ArrayList<Tuple> openTuples = new ArrayList<>();
		// count.get(p) collects the distinct values of parameter p seen across all input tuples.
		ArrayList<HashSet<Integer>> count = new ArrayList<>();
		for (int domain : domains) {
			HashSet<Integer> set = new HashSet<>();
			count.add(set);
		}
		for (Tuple t : inputTuples) {
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				int value = t.getValue(i);
				count.get(param).add(Integer.valueOf(value));
			}
		}
		Iterator<Tuple> it = inputTuples.iterator();
		while (it.hasNext()) {
			Tuple t = it.next();
			boolean isOpen = false;
			for (int i = 0; i < t.size; i++) {
				int param = t.getParam(i);
				if (domains[param] > count.get(param).size()) {
					isOpen = true;
					break;
				}
			}
			if (isOpen) {
				it.remove();
				openTuples.add(t);
			}
		}
		return openTuples;
	}

	/**
	 * For each (parameter, value) pair, collects every input tuple with that pair removed. A later
	 * value whose set equals the set of an earlier value with a non-empty set is mapped to that
	 * earlier value's representative. The returned indexMap[p][v] is the representative for v; for
	 * example, domain 3 where values 0 and 2 have equal sets gives {0,1,0}.
	 */
	public static ArrayList<int[]> reduceDomain(int[] domains, ArrayList<Tuple> tuples) {
		ArrayList<int[]> indexMap = new ArrayList<>();
		ArrayList<ArrayList<HashSet<Tuple>>> map = new ArrayList<>();
		for (int d : domains) {
			int[] list = new int[d];
			ArrayList<HashSet<Tuple>> sets = new ArrayList<>();
			for (int value = 0; value < d; value++) {
				list[value] = value;
				HashSet<Tuple> set = new HashSet<>();
				sets.add(set);
			}
			indexMap.add(list);
			map.add(sets);
		}
		for (Tuple t : tuples) {
			for (int i = 0; i < t.size; i++) {
				int p = t.getParam(i);
				int v = t.getValue(i);
				HashSet<Tuple> set = map.get(p).get(v);
				set.add(t.makeTupleByExcludingParamValue(p, v));
			}
		}
		int changed = 0;
		for (int i = 0; i < map.size(); i++) {
			for (int j = 1; j < map.get(i).size(); j++) {
				for (int k = 0; k < j; k++) {
					// An empty set never serves as a match, and the break keeps the lowest
					// matching k.
					if ((map.get(i).get(k).size() > 0) && (indexMap.get(i)[k] != indexMap.get(i)[j])) {
						HashSet<Tuple> set1 = map.get(i).get(k);
						HashSet<Tuple> set2 = map.get(i).get(j);

						if (set1.equals(set2)) {
							indexMap.get(i)[j] = indexMap.get(i)[k];
							changed++;
							break;
						}
					}
				}
			}
		}
		System.out.println("domain reduced " + changed);
		return indexMap;
	}
}
