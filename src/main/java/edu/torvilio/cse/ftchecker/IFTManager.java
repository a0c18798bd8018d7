package edu.torvilio.cse.ftchecker;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

import java.util.ArrayList;

public abstract interface IFTManager extends ConstraintManagerInterface {
	public abstract void init(int[] domains);

	public abstract void addForbiddenTuple(int[] tuple);

	public abstract int numOfConstraints();

	public abstract boolean isValid(int[] test);

	/**
	 * param is the column just assigned; MFTChecker checks only MFTs holding its value.
	 */
	public abstract boolean isValid(int[] test, int param);

	public abstract boolean isValid(int[] test, ArrayList<Integer> changedCols);
}
