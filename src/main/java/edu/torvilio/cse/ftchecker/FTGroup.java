package edu.torvilio.cse.ftchecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * A minimal set of forbidden tuples over fixed domains: no member covers another. A group holding
 * the empty tuple forbids every test and is invalid.
 */
public class FTGroup {
	private int[] mDomains;

	private boolean mInvalid = false;

	/** The members, in the order they were added. */
	public LinkedHashSet<Tuple> mAllTuples = new LinkedHashSet<Tuple>();

	/**
	 * param -> value -> the members holding that pair; the keys are the parameters some member
	 * uses, each with one (possibly empty) list per value of its domain.
	 */
	public Map<Integer, ArrayList<ArrayList<Tuple>>> paramGroup = new HashMap<Integer, ArrayList<ArrayList<Tuple>>>();

	/**
	 * @param tuples added one by one with {@link #add(Tuple)}; may be null
	 */
	public FTGroup(int[] domains, ArrayList<Tuple> tuples) {
		mDomains = domains;
		if (tuples != null) {
			for (Tuple t : tuples) {
				add(t);
			}
		}
	}

	/**
	 * Adds t unless a member is covered by it, and removes the members that cover t, so the group
	 * stays minimal. The empty tuple makes the group invalid.
	 * 
	 * @return false when t was not added
	 */
	public boolean add(Tuple t) {
		if (represents(t)) {
			return false;
		}
		ArrayList<Tuple> covering = new ArrayList<Tuple>();
		if (t.empty) {
			covering.addAll(mAllTuples);
		} else {
			// a member covering t holds every pair of t: the shortest value list of t holds them all
			ArrayList<Tuple> candidates = null;
			for (int i = 0; i < t.size; i++) {
				ArrayList<Tuple> list = getTuplesHasValue(t.getParam(i), t.getValue(i));
				if (candidates == null || list.size() < candidates.size()) {
					candidates = list;
				}
			}
			for (Tuple g : candidates) {
				if (g.covers(t)) {
					covering.add(g);
				}
			}
		}
		for (Tuple g : covering) {
			remove(g);
		}
		addWithoutCheck(t);
		return true;
	}

	/**
	 * Adds and indexes t without looking at the other members.
	 */
	public void addWithoutCheck(Tuple t) {
		if (!mAllTuples.add(t)) {
			return;
		}
		if (t.empty) {
			mInvalid = true;
		}
		for (int i = 0; i < t.size; i++) {
			int param = t.getParam(i);
			ArrayList<ArrayList<Tuple>> valueGroup = paramGroup.get(param);
			if (valueGroup == null) {
				valueGroup = new ArrayList<ArrayList<Tuple>>();
				for (int value = 0; value < mDomains[param]; value++) {
					valueGroup.add(new ArrayList<Tuple>());
				}
				paramGroup.put(param, valueGroup);
			}
			valueGroup.get(t.getValue(i)).add(t);
		}
	}

	private void remove(Tuple t) {
		mAllTuples.remove(t);
		for (int i = 0; i < t.size; i++) {
			int param = t.getParam(i);
			ArrayList<ArrayList<Tuple>> valueGroup = paramGroup.get(param);
			valueGroup.get(t.getValue(i)).remove(t);
			boolean inUse = false;
			for (ArrayList<Tuple> list : valueGroup) {
				inUse |= !list.isEmpty();
			}
			if (!inUse) {
				paramGroup.remove(param);
			}
		}
	}

	public int size() {
		return mAllTuples.size();
	}

	public boolean isInvalid() {
		return mInvalid;
	}

	public void setInvalid() {
		mInvalid = true;
	}

	public ArrayList<Tuple> getAllTuples() {
		return new ArrayList<Tuple>(mAllTuples);
	}

	/**
	 * @return the members holding the pair (param, value); never null
	 */
	public ArrayList<Tuple> getTuplesHasValue(int param, int value) {
		ArrayList<ArrayList<Tuple>> valueGroup = paramGroup.get(param);
		return (valueGroup == null) ? new ArrayList<Tuple>() : valueGroup.get(value);
	}

	/**
	 * True when t covers some member, i.e. t is forbidden by the group; an invalid group represents
	 * every tuple.
	 */
	public boolean represents(Tuple t) {
		if (mInvalid) {
			return true;
		}
		for (int i = 0; i < t.size; i++) {
			int param = t.getParam(i);
			for (Tuple g : getTuplesHasValue(param, t.getValue(i))) {
				// each member is tried once, under its first pair
				if (g.getParam(0) == param && t.covers(g)) {
					return true;
				}
			}
		}
		return false;
	}

	public void resetWeight(int weight) {
		for (Tuple t : mAllTuples) {
			t.weight = weight;
		}
	}

	/**
	 * The tuples derived from t, a member just added: for each pair (p, v) of t, the combinations
	 * of t with one member for every other value of p, without p. For a parameter with a single
	 * value this is t without p. Nothing is added.
	 */
	public ArrayList<Tuple> derive(Tuple t) {
		ArrayList<Tuple> derived = new ArrayList<Tuple>();
		for (int i = 0; i < t.size; i++) {
			int param = t.getParam(i);
			int value = t.getValue(i);
			if (mDomains[param] == 1) {
				derived.add(t.makeTupleByExcludingParamValue(param, value));
			} else {
				derived.addAll(FTUtils.getAllCombinations3(this, param, getValueGroup(param), value, t));
			}
		}
		return derived;
	}

	/**
	 * One round of derivation: for each changed parameter in ascending order, the combinations
	 * that draw on at least one member of positive weight. Each new tuple is added at once, so the
	 * later parameters of the round see it, and returned. A derived empty tuple makes the group
	 * invalid.
	 * 
	 * @param forNFT drop combinations larger than both of their sources
	 */
	public ArrayList<Tuple> derive(int[] changedParams, boolean forNFT) {
		ArrayList<Tuple> derived = new ArrayList<Tuple>();
		for (int param = 0; param < changedParams.length; param++) {
			if (changedParams[param] <= 0 || !paramGroup.containsKey(param)) {
				continue;
			}
			for (Tuple t : FTUtils.getWeightedCombinationsBatch(this, param, paramGroup.get(param), forNFT)) {
				if (add(t)) {
					derived.add(t);
				}
			}
		}
		return derived;
	}

	public ArrayList<Tuple> derive(boolean[] changedParams) {
		int[] changed = new int[changedParams.length];
		for (int i = 0; i < changed.length; i++) {
			changed[i] = changedParams[i] ? 1 : 0;
		}
		return derive(changed, false);
	}

	/**
	 * One round of {@link #derive(boolean[])}.
	 */
	public ArrayList<Tuple> deriveOnce(boolean[] changedParams) {
		return derive(changedParams);
	}

	/**
	 * The combinations of t, which is not a member, with the members, drawing on at least one
	 * tuple of positive weight; each gets weight 1. Nothing is added.
	 */
	public ArrayList<Tuple> deriveWithWeight(Tuple t) {
		ArrayList<Tuple> derived = new ArrayList<Tuple>();
		for (int i = 0; i < t.size; i++) {
			int param = t.getParam(i);
			int value = t.getValue(i);
			if (mDomains[param] == 1) {
				if (t.weight > 0) {
					Tuple newTuple = t.makeTupleByExcludingParamValue(param, value);
					newTuple.weight = 1;
					derived.add(newTuple);
				}
				continue;
			}
			ArrayList<ArrayList<Tuple>> valueGroup = new ArrayList<ArrayList<Tuple>>(getValueGroup(param));
			ArrayList<Tuple> self = new ArrayList<Tuple>();
			self.add(t);
			valueGroup.set(value, self);
			derived.addAll(FTUtils.getAllCombinationsWithWeight(param, valueGroup));
		}
		return derived;
	}

	private ArrayList<ArrayList<Tuple>> getValueGroup(int param) {
		ArrayList<ArrayList<Tuple>> valueGroup = paramGroup.get(param);
		if (valueGroup == null) {
			valueGroup = new ArrayList<ArrayList<Tuple>>();
			for (int value = 0; value < mDomains[param]; value++) {
				valueGroup.add(new ArrayList<Tuple>());
			}
		}
		return valueGroup;
	}
}
