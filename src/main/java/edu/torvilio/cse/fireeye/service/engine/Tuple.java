package edu.torvilio.cse.fireeye.service.engine;

import java.util.ArrayList;

import edu.torvilio.cse.fireeye.common.Parameter;

/**
 * A value combination of the test generator: parameter/value pairs, the value given by its index.
 */
public class Tuple {
	private ArrayList<Parameter> params = new ArrayList<Parameter>();
	private ArrayList<Integer> values = new ArrayList<Integer>();

	public void addPair(Parameter param, int value) {
		params.add(param);
		values.add(value);
	}

	public int size() {
		return params.size();
	}

	public Parameter getParam(int i) {
		return params.get(i);
	}

	public int getValue(int i) {
		return values.get(i);
	}
}
