package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

/**
 * A constraint as written by the user, e.g. {@code P1 != 0 || P3 != 2}, and the parameters it uses.
 */
public class Constraint {
	private String text;
	private ArrayList<Parameter> params;

	public Constraint(String text, ArrayList<Parameter> params) {
		this.text = text;
		this.params = params;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return text;
	}
}
