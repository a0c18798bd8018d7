package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/**
 * Tests as rows of value indexes, -1 for don't care. Input parameter i is column i; output
 * parameter k is column {@code getNumOfParams() + k}.
 */
public class TestSet {
	private ArrayList<Parameter> params;
	private ArrayList<Parameter> outputParams;
	private ArrayList<int[]> tests = new ArrayList<int[]>();

	public TestSet(ArrayList<Parameter> params) {
		this(params, new ArrayList<Parameter>());
	}

	public TestSet(ArrayList<Parameter> params, ArrayList<Parameter> outputParams) {
		this.params = params;
		this.outputParams = outputParams;
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	public ArrayList<Parameter> getOutputParams() {
		return outputParams;
	}

	public int getNumOfParams() {
		return params.size();
	}

	public int getNumOfTests() {
		return tests.size();
	}

	public int[] getTest(int i) {
		return tests.get(i);
	}

	public void addTest(int[] test) {
		tests.add(test);
	}

	public int getValue(int row, int col) {
		return tests.get(row)[col];
	}

	/** The column of the input parameter with that ID, -1 if there is none. */
	public int getColumnID(int paramID) {
		return indexOfID(params, paramID);
	}

	/** The column of the output parameter with that ID, -1 if there is none. */
	public int getOutputParamColumnID(int paramID) {
		int k = indexOfID(outputParams, paramID);
		return k < 0 ? -1 : params.size() + k;
	}

	private static int indexOfID(ArrayList<Parameter> list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getID() == id) {
				return i;
			}
		}
		return -1;
	}

	/** One test a line, value indexes separated by spaces, "*" for don't care. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int[] test : tests) {
			for (int j = 0; j < test.length; j++) {
				if (j > 0) {
					sb.append(' ');
				}
				sb.append(test[j] == -1 ? "*" : String.valueOf(test[j]));
			}
			sb.append('\n');
		}
		sb.append("Number of tests: ").append(tests.size());
		return sb.toString();
	}
}
