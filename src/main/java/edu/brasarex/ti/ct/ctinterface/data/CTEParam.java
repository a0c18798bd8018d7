/*
 * Holds one classification's value names and their local ids as two parallel lists, where position
 * i pairs an id with a name; every lookup matches ignoring case and returns the first hit.
 */
package edu.brasarex.ti.ct.ctinterface.data;

import java.util.ArrayList;
import java.util.List;

public class CTEParam {
	/**
	 * addLocalIds and addValueName each grow only one list, so callers must add to both to keep
	 * positions paired; addIdValuePair grows both at once.
	 */
	List<String> vLocalIds;
	List<String> vNames;
	
	String classifyName;
	
	public CTEParam(String name) {
		this.classifyName = name;
		vLocalIds = new ArrayList<String>();
		vNames = new ArrayList<String>();
	}
	
	public List<String> getVNames() {
		return vNames;
	}

	public String getParamName() {
		return classifyName;
	}
	
	public void addValueName(String vName) {
		vNames.add(vName);
	}
	
	public void addLocalIds(String id) {
		vLocalIds.add(id);
	}
	
	public void addIdValuePair(String id, String vName) {
		vLocalIds.add(id);
		vNames.add(vName);
	}
	
	public int findValueIndexById(String localId) {
		for(int i = 0; i < vLocalIds.size(); i++) {
			if(vLocalIds.get(i).equalsIgnoreCase(localId))
				return i;
		}
		
		return -1;
	}
	
	public int findValueIndexByName(String vName) {
		for(int i = 0; i < vNames.size(); i++) {
			if(vNames.get(i).equalsIgnoreCase(vName))
				return i;
		}
		
		return -1;
	}
	
	public String findVNameById(String localId) {
		for(int i = 0; i < vLocalIds.size(); i++) {
			if(vLocalIds.get(i).equalsIgnoreCase(localId)) {
				return vNames.get(i);
			}	
		}
		
		// Returns null when no id matches; findLocalIdByName does the same for names.
		return null;
	}
	
	public String findLocalIdByName(String vName) {
		for(int i = 0; i < vNames.size(); i++) {
			if(vNames.get(i).equalsIgnoreCase(vName)) {
				return vLocalIds.get(i);
			}	
		}
		
		return null;
	}
	
	public void replaceLocalId(int pos, String LocalId) {
		vLocalIds.set(pos, LocalId);
	}
	
	public void replaceLocalIdByVName(String vName, String LocalId) {
		// An unknown name gives pos -1, and List.set then throws IndexOutOfBoundsException.
		int pos = findValueIndexByName(vName);
		vLocalIds.set(pos, LocalId);
	}
}
