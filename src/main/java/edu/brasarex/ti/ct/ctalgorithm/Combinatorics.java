package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctbasicdata.CTParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers to enumerate parameter combinations (as 0/1 masks), value combinations
 * (Cartesian products) and to key sets of parameter indexes.
 */
public class Combinatorics {
	
	/*keys handed out so far, one per distinct index sequence*/
	private static final Map<List<Integer>, Integer> keys = new HashMap<List<Integer>, Integer>();
	
	/**
	 * All C(n,t) masks of length n with t ones, in lexicographic order of the chosen positions
	 * ({0,1}, {0,2}, ...). Empty when t > n or t < 0.
	 */
	public static List<int[]> getParamCombos(int n, int t){
		List<int[]> masks = new ArrayList<int[]>();
		if(t < 0 || t > n)
			return masks;
		int[] pos = new int[t];
		for(int i = 0; i < t; i++)
			pos[i] = i;
		while(true){
			int[] mask = new int[n];
			for(int p : pos)
				mask[p] = 1;
			masks.add(mask);
			int i = t - 1;
			while(i >= 0 && pos[i] == n - t + i)
				i--;
			if(i < 0)
				return masks;
			pos[i]++;
			for(int j = i + 1; j < t; j++)
				pos[j] = pos[j - 1] + 1;
		}
	}
	
	/* Cartesian product of the parameters' value indexes, last parameter fastest */
	public static List<int[]> getValueCombos(List<CTParameter> params){
		int[] sizes = new int[params.size()];
		for(int i = 0; i < sizes.length; i++)
			sizes[i] = params.get(i).getValueSetSize();
		return getValueCombos(sizes);
	}
	
	/* Cartesian product of 0..sizes[i]-1, last index fastest; empty for empty sizes */
	public static List<int[]> getValueCombos(int[] sizes){
		List<int[]> combos = new ArrayList<int[]>();
		if(sizes.length == 0)
			return combos;
		for(int size : sizes)
			if(size <= 0)
				return combos;
		int[] cur = new int[sizes.length];
		while(true){
			combos.add(cur.clone());
			int i = sizes.length - 1;
			while(i >= 0 && ++cur[i] == sizes[i]){
				cur[i] = 0;
				i--;
			}
			if(i < 0)
				return combos;
		}
	}
	
	/**
	 * A key for the index sequence: equal sequences get equal keys and distinct sequences
	 * (of any sizes) distinct keys. Callers sort the indexes first so that a key names a set.
	 * n, the number of parameters, is not needed.
	 */
	public static int getIndex(int[] indexes, int n){
		List<Integer> seq = new ArrayList<Integer>(indexes.length);
		for(int index : indexes)
			seq.add(index);
		synchronized(keys){
			Integer key = keys.get(seq);
			if(key == null){
				key = keys.size();
				keys.put(seq, key);
			}
			return key;
		}
	}
}
