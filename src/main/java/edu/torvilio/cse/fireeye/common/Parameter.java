package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/**
 * An input (or output) parameter of a system under test: a name and its values. Values are
 * addressed by their index in the value list.
 */
public class Parameter {
	/** Type whose values are written quoted (string values). */
	public static final int PARAM_TYPE_STRING = 1;

	private String name;
	private int id = -1;
	private int paramType;
	private boolean changedDuringImport;
	private ArrayList<String> values = new ArrayList<String>();

	public Parameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The name under which an output parameter is written. */
	public String getOutputParamname() {
		return name;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public void addValue(String value) {
		values.add(value);
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public String getValue(int index) {
		return values.get(index);
	}

	/** The index of the value, negative if the parameter has no such value. */
	public int getIndex(String value) {
		return values.indexOf(value);
	}

	public int getDomainSize() {
		return values.size();
	}

	public void setChangedDuringImport(boolean changed) {
		this.changedDuringImport = changed;
	}

	public String toString() {
		return name;
	}
}
