package edu.torvilio.cse.ftchecker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A (forbidden) tuple: parameter/value pairs in ascending parameter order, each parameter at most
 * once. Equality and hash code depend on the pairs only, never on the weight.
 */
public class Tuple {
	/** Alternating param/value entries, exactly 2 * size long. */
	private int[] pairs;

	public int size;

	/** 0 by default; the checkers use 1 for a tuple new in this round and -1 for a conflict. */
	public int weight = 0;

	/** True when the tuple has no pair. */
	public boolean empty;

	public Tuple() {
		this(new int[0], 0);
	}

	/**
	 * @param flatPairs [p0, v0, p1, v1, ...] in ascending parameter order; the array is copied
	 */
	public Tuple(int[] flatPairs) {
		this(flatPairs, flatPairs.length);
	}

	public Tuple(ArrayList<Integer> flatPairs) {
		this(toArray(flatPairs), flatPairs.size());
	}

	public Tuple(Tuple t) {
		this(t.pairs, t.pairs.length);
		weight = t.weight;
	}

	private Tuple(int[] flatPairs, int length) {
		pairs = Arrays.copyOf(flatPairs, length);
		size = length / 2;
		empty = size == 0;
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	public int getParam(int i) {
		return pairs[2 * i];
	}

	public int getValue(int i) {
		return pairs[2 * i + 1];
	}

	public void setValue(int i, int value) {
		pairs[2 * i + 1] = value;
	}

	/**
	 * @return the value of the parameter, or -1 when the tuple has no pair on it
	 */
	public int getParamValue(int param) {
		for (int i = 0; i < size; i++) {
			if (getParam(i) == param) {
				return getValue(i);
			}
		}
		return -1;
	}

	/**
	 * True when every pair of t is a pair of this tuple; a tuple covers itself and every tuple
	 * covers the empty one.
	 */
	public boolean covers(Tuple t) {
		if (t.size > size) {
			return false;
		}
		int i = 0;
		for (int j = 0; j < t.size; j++) {
			int p = t.getParam(j);
			while (i < size && getParam(i) < p) {
				i++;
			}
			if (i == size || getParam(i) != p || getValue(i) != t.getValue(j)) {
				return false;
			}
			i++;
		}
		return true;
	}

	/**
	 * The pairs of both tuples except those on param, in parameter order, as a new tuple (weight
	 * 0); null when the two tuples give another parameter different values.
	 */
	public Tuple combine(Tuple t, int param) {
		int[] array = new int[pairs.length + t.pairs.length];
		int len = 0;
		int i = 0;
		int j = 0;
		while (i < size || j < t.size) {
			int p1 = (i < size) ? getParam(i) : Integer.MAX_VALUE;
			int p2 = (j < t.size) ? t.getParam(j) : Integer.MAX_VALUE;
			int p;
			int v;
			if (p1 < p2) {
				p = p1;
				v = getValue(i++);
			} else if (p2 < p1) {
				p = p2;
				v = t.getValue(j++);
			} else {
				p = p1;
				v = getValue(i);
				if (p != param && v != t.getValue(j)) {
					return null;
				}
				i++;
				j++;
			}
			if (p != param) {
				array[len++] = p;
				array[len++] = v;
			}
		}
		return new Tuple(array, len);
	}

	/**
	 * A new tuple holding every pair but (param, value).
	 */
	public Tuple makeTupleByExcludingParamValue(int param, int value) {
		int[] array = new int[pairs.length];
		int len = 0;
		for (int i = 0; i < size; i++) {
			if (getParam(i) != param || getValue(i) != value) {
				array[len++] = getParam(i);
				array[len++] = getValue(i);
			}
		}
		return new Tuple(array, len);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Tuple) && Arrays.equals(pairs, ((Tuple) o).pairs);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(pairs);
	}

	/** For example "(0=1, 2=0)" for P0 = 1 and P2 = 0. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(getParam(i)).append('=').append(getValue(i));
		}
		return sb.append(')').toString();
	}
}
