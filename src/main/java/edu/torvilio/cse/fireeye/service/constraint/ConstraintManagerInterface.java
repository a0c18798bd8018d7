package edu.torvilio.cse.fireeye.service.constraint;

import java.util.ArrayList;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.service.engine.Tuple;

/**
 * What the test generator asks of a constraint handler. A test is an array of value indexes in
 * column order, -1 for a value not yet set; a test is valid when its unset values can be chosen
 * so that no constraint is broken.
 */
public interface ConstraintManagerInterface {
	boolean init(ArrayList<Parameter> params);

	boolean isValid(Tuple tuple);

	boolean isSolvable();

	void debug();

	boolean isValid(int[] test);

	/** The test was valid before its column {@code param} was set. */
	boolean isValid(int[] test, int param);

	/** The test was valid before its columns {@code changedCols} were set. */
	boolean isValid(int[] test, ArrayList<Integer> changedCols);
}
