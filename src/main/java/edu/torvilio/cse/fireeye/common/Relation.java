package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/**
 * A group of parameters whose value combinations must be covered at a given strength.
 */
public class Relation {
	private int strength;
	private ArrayList<Parameter> params;

	public Relation(int strength, ArrayList<Parameter> params) {
		this.strength = strength;
		this.params = params;
	}

	public int getStrength() {
		return strength;
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	/** The parameter names, comma separated. */
	public String getParamNames() {
		StringBuilder sb = new StringBuilder();
		for (Parameter p : params) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(p.getName());
		}
		return sb.toString();
	}
}
