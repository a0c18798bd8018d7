package edu.torvilio.cse.fireeye.common;

import java.util.ArrayList;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;

/**
 * A system under test: its input and output parameters, the relations to cover and its
 * constraints.
 */
public class SUT {
	private String name;
	private ArrayList<Parameter> params;
	private ArrayList<Parameter> outputParams = new ArrayList<Parameter>();
	private ArrayList<Relation> relations = new ArrayList<Relation>();
	private TestSet existingTestSet;
	private ConstraintManager constraintManager;

	public SUT(ArrayList<Parameter> params) {
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Adds one relation of strength t over all parameters. */
	public void addDefaultRelation(int t) {
		relations.add(new Relation(t, new ArrayList<Parameter>(params)));
	}

	public void addRelation(Relation relation) {
		relations.add(relation);
	}

	public ArrayList<Relation> getRelations() {
		return relations;
	}

	public ArrayList<Parameter> getParams() {
		return params;
	}

	public Parameter getParam(int index) {
		return params.get(index);
	}

	/** The parameter of that name, null if there is none. */
	public Parameter getParam(String name) {
		return find(params, name);
	}

	public ArrayList<Parameter> getOutputParameters() {
		return outputParams;
	}

	public Parameter getOutputParam(int index) {
		return outputParams.get(index);
	}

	/** The output parameter of that name, null if there is none. */
	public Parameter getOutputParam(String name) {
		return find(outputParams, name);
	}

	private static Parameter find(ArrayList<Parameter> list, String name) {
		for (Parameter p : list) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public int getNumOfParams() {
		return params.size();
	}

	public int getNumOfOutputParams() {
		return outputParams.size();
	}

	public int getMaxDomainSize() {
		int max = 0;
		for (Parameter p : params) {
			max = Math.max(max, p.getDomainSize());
		}
		return max;
	}

	/** Tests the generation starts from (and keeps), null if none. */
	public TestSet getExistingTestSet() {
		return existingTestSet;
	}

	public void setExistingTestSet(TestSet ts) {
		this.existingTestSet = ts;
	}

	/** The SUT's constraint manager, created on first use. */
	public ConstraintManager getConstraintManager() {
		if (constraintManager == null) {
			constraintManager = new ConstraintManager(this);
			constraintManager.init();
		}
		return constraintManager;
	}
}
