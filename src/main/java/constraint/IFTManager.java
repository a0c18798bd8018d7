/*
 * Declares a forbidden-tuple constraint manager: set parameter domains, add forbidden tuples,
 * count them, and check a whole test or one after changes to given columns.
 */
package constraint;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

import java.util.ArrayList;

public interface IFTManager extends ConstraintManagerInterface {
    public void init(int []domains);
    public void addForbiddenTuple(int []tuple);
    public int numOfConstraints();
    public boolean isValid(int []test);
    public boolean isValid(int []test, int param);
    public boolean isValid(int []test, ArrayList<Integer> changedCols);
}
