package edu.brasarex.ti.ct.ctbasicdata;

import edu.brasarex.ti.ct.ctalgorithm.QuickSort;
import edu.brasarex.ti.ct.ctappdata.CTGlobalParaSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A t-way parameter combination: t slots of global parameter indexes (kept sorted by order once
 * adjustParaOrder has run), the position of each slot's parameter in the current test set (local
 * orders) and the coverage bitmap of its value combinations.
 */
public class CTParaCombo {
	
	int[] list_paraGlobalIndex;
	int[] a_paraLocalOrders;
	boolean b_isShared = false;
	float f_combWeight = 1f;
	
	/*coverage of the value combinations, null until createBitmap*/
	CTComboBitmap bitmap = null;
	/*value-set size of each slot, taken when the bitmap is created*/
	int[] a_slotSizes = null;
	
	public CTParaCombo(int t){
		list_paraGlobalIndex = new int[t];
		a_paraLocalOrders = new int[t];
		Arrays.fill(list_paraGlobalIndex, -1);
		Arrays.fill(a_paraLocalOrders, -1);
	}
	
	/* The slots themselves, not a copy */
	public int[] getListOfParaGlobalIndex(){
		return list_paraGlobalIndex;
	}
	
	/* Puts the index into the first free (-1) slot; false if there is none */
	public boolean addParaIndex(int pIndex){
		for(int i = 0; i < list_paraGlobalIndex.length; i++){
			if(list_paraGlobalIndex[i] == -1){
				list_paraGlobalIndex[i] = pIndex;
				return true;
			}
		}
		return false;
	}
	
	public int getLength(){
		return list_paraGlobalIndex.length;
	}
	
	/* Sorts the slots by the parameters' order in the global set */
	public void adjustParaOrder(CTGlobalParaSet gs){
		QuickSort.quickSortByOrder(list_paraGlobalIndex, gs.getGlobalParasList(), 0, list_paraGlobalIndex.length - 1);
	}
	
	public boolean getIsShared(){
		return b_isShared;
	}
	
	public void setIsShared(boolean isShared){
		this.b_isShared = isShared;
	}
	
	public float getCombWeight(){
		return f_combWeight;
	}
	
	public void setCombWeight(float weight){
		this.f_combWeight = weight;
	}
	
	public void setParaLocalOrder(int slot, int pos){
		a_paraLocalOrders[slot] = pos;
	}
	
	public int[] getParaLocalOrders(){
		return a_paraLocalOrders;
	}
	
	/* The slot holding pIndex, -1 if absent */
	public int getParaOrderInCombo(int pIndex){
		for(int i = 0; i < list_paraGlobalIndex.length; i++){
			if(list_paraGlobalIndex[i] == pIndex)
				return i;
		}
		return -1;
	}
	
	/* A bitmap with every value combination uncovered */
	public void createBitmap(CTGlobalParaSet gs){
		initSlotSizes(gs);
		bitmap = new CTComboBitmap(getCardinality(), CTComboBitmap.UNCOVERED);
	}
	
	/* A bitmap where only the given value combinations are uncovered, the others excluded */
	public void createBitmap(CTGlobalParaSet gs, List<CTTuple> validTuples){
		initSlotSizes(gs);
		bitmap = new CTComboBitmap(getCardinality(), CTComboBitmap.EXCLUDED);
		for(CTTuple tuple : validTuples){
			bitmap.setStatus(findIndex(tuple), CTComboBitmap.EXCLUDED, CTComboBitmap.UNCOVERED);
		}
	}
	
	private void initSlotSizes(CTGlobalParaSet gs){
		a_slotSizes = new int[list_paraGlobalIndex.length];
		for(int i = 0; i < a_slotSizes.length; i++)
			a_slotSizes[i] = gs.getParaValueSetSize(list_paraGlobalIndex[i]);
	}
	
	public CTComboBitmap getCombBitmap(){
		return bitmap;
	}
	
	/* Number of value combinations of the bitmap, 0 without one */
	public int getCardinality(){
		if(a_slotSizes == null)
			return 0;
		int card = 1;
		for(int size : a_slotSizes)
			card *= size;
		return card;
	}
	
	public int getUncoveredTupleNum(){
		if(bitmap == null)
			return 0;
		return bitmap.getUncoveredNum();
	}
	
	/* A new list holding one tuple per uncovered value combination, in bitmap order */
	public List<CTTuple> getAllMissingTuples(){
		List<CTTuple> tuples = new ArrayList<CTTuple>();
		if(bitmap == null)
			return tuples;
		for(int index = 0; index < bitmap.getSize(); index++){
			if(bitmap.getCoverageStatus(index) != CTComboBitmap.UNCOVERED)
				continue;
			int[] values = new int[a_slotSizes.length];
			int rest = index;
			for(int i = values.length - 1; i >= 0; i--){
				values[i] = rest % a_slotSizes[i];
				rest /= a_slotSizes[i];
			}
			tuples.add(new CTTuple(list_paraGlobalIndex, values));
		}
		return tuples;
	}
	
	/* Covers the value combination (in slot order); true only if it was uncovered */
	public boolean setValueComboCover(int[] vIndexes, CTGlobalParaSet gs){
		if(bitmap == null)
			return false;
		return bitmap.setCoverage(findIndex(vIndexes));
	}
	
	/* 0 if the value combination (in slot order) is uncovered, 1 otherwise */
	public int getValueComboCover(int[] vIndexes, CTGlobalParaSet gs){
		if(bitmap != null && bitmap.getCoverageStatus(findIndex(vIndexes)) == CTComboBitmap.UNCOVERED)
			return 0;
		return 1;
	}
	
	/* Excludes an uncovered value combination from coverage */
	public void disableVComboCover(CTTuple tuple, CTGlobalParaSet gs){
		if(bitmap != null)
			bitmap.setStatus(findIndex(tuple), CTComboBitmap.UNCOVERED, CTComboBitmap.EXCLUDED);
	}
	
	/* Makes an excluded value combination uncovered again */
	public void activeVComboCover(CTTuple tuple, CTGlobalParaSet gs){
		if(bitmap != null)
			bitmap.setStatus(findIndex(tuple), CTComboBitmap.EXCLUDED, CTComboBitmap.UNCOVERED);
	}
	
	/* Every value combination back to uncovered */
	public void resetCoverage(CTGlobalParaSet gs){
		createBitmap(gs);
	}
	
	/* Bitmap index of the tuple's values for this combo's slots; -1 if one is missing */
	private int findIndex(CTTuple tuple){
		int[] values = new int[list_paraGlobalIndex.length];
		for(int i = 0; i < values.length; i++){
			CTPVPair pair = tuple.getPair(i);
			if(pair == null || pair.getPIndex() != list_paraGlobalIndex[i]){
				pair = null;
				for(CTPVPair p : tuple.getAllPairs()){
					if(p.getPIndex() == list_paraGlobalIndex[i]){
						pair = p;
						break;
					}
				}
			}
			if(pair == null)
				return -1;
			values[i] = pair.getVIndex();
		}
		return findIndex(values);
	}
	
	/* Mixed-radix index of the values, first slot most significant; -1 if one is out of range */
	private int findIndex(int[] vIndexes){
		if(a_slotSizes == null || vIndexes == null || vIndexes.length != a_slotSizes.length)
			return -1;
		int index = 0;
		for(int i = 0; i < vIndexes.length; i++){
			if(vIndexes[i] < 0 || vIndexes[i] >= a_slotSizes[i])
				return -1;
			index = index * a_slotSizes[i] + vIndexes[i];
		}
		return index;
	}
}
