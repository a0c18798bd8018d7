/*
 * Contract for a forbidden-tuple constraint manager: set the domain sizes, add forbidden tuples,
 * count constraints, and check whole tests or changed columns.
 */
package edu.torvilio.cse.ftchecker;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

import java.util.ArrayList;

public interface IFTManager extends ConstraintManagerInterface {
	public void init(int[] domains);

	public void addForbiddenTuple(int[] tuple);

	public int numOfConstraints();

	public boolean isValid(int[] test);

	public boolean isValid(int[] test, int param);

	public boolean isValid(int[] test, ArrayList<Integer> changedCols);
}
