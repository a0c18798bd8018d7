/*
 * Runs one benchmark. It loads a parameter model and its forbidden tuples from files, reorders the
 * parameters, builds a SUT from them, and sends the tuples to the IPOG builder in the form the
 * chosen mode needs. CSP mode turns each tuple into a "!=" disjunction held by a
 * ConstraintManager. MFT and NFT modes wrap the tuples in a checker instead. The generated test
 * set is checked against the tuples before a TestResult with its size and elapsed seconds is
 * returned. An invalid set, or a mode that matches none of the three, gives an empty TestResult.
 */
package benchmarks;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;
import edu.torvilio.cse.fireeye.service.engine.IPOG;
import edu.torvilio.cse.ftchecker.FTChecker;
import edu.torvilio.cse.ftchecker.MFTChecker;
import edu.torvilio.cse.ftchecker.NFTChecker;
import edu.torvilio.cse.ftchecker.Tuple;

import java.util.ArrayList;

public class BenchmarkForIPOG {

	public static TestResult generate(String modelFile, String constraintFile,
			int strength, FTChecker.Mode mode) {
		long start = System.currentTimeMillis();

		// 1. load model and forbidden tuples
		ArrayList<Parameter> parameters = Utils.loadParameters(modelFile);
		ArrayList<Tuple> fts = Utils.loadForbiddenTuples(parameters,
				constraintFile);
		// sortParameters reorders `parameters` in place and returns tuples renumbered to the new
		// order, so fts must be replaced here before the SUT is built from that same list, or
		// tuple indices would point at the old positions.
		fts = Utils.sortParameters(parameters, fts);

		// 2. create SUT and add default relations
		SUT sut = new SUT(parameters);
		sut.setName(modelFile);
		sut.addDefaultRelation(strength);

		IPOG ipog = null;
		FTChecker checker = null;
		if (mode == FTChecker.Mode.CSP) {
			// 3. create ConstraintManager and add constraints
			ConstraintManager manager = new ConstraintManager(sut);
			manager.init();
			for (Tuple ft : fts) {
				// A tuple forbidding value 1 at index 0 and value 0 at index 2 becomes "<name of
				// parameter 0> != 1 || <name of parameter 2> != 0", which is false only when a
				// test holds every pair of the tuple; values are written as plain numbers,
				// matching the "0", "1", ... value strings from loadParameters.
				String constraintStr = "";
				ArrayList<Parameter> usedParams = new ArrayList<Parameter>();
				for (int i = 0; i < ft.size; i++) {
					int param = ft.getParam(i);
					int value = ft.getValue(i);
					if (i > 0) {
						constraintStr += " || ";
					}
					constraintStr += parameters.get(param).getName() + " != "
							+ value;
					usedParams.add(parameters.get(param));
				}
				Constraint constraint = new Constraint(constraintStr, usedParams);
				manager.addConstraint(constraint);
			}

			// 4. create IPOG algorithm
			ipog = new IPOG(sut, manager);
		} else if (mode == FTChecker.Mode.MFT) {
			// Timed from here rather than from start, so a strength-0 run reports only the time to
			// build the checker and collect its MFTs.
			long time = System.currentTimeMillis();
			checker = new MFTChecker(Utils.getDomains(parameters), fts);
			// Strength 0 means no tests are built: only the MFT count is reported, through the
			// four-argument TestResult.
			if (strength == 0) {
				int numMFT = ((MFTChecker) checker).getAllMFTs().size();
				long mftTime = System.currentTimeMillis() - time;
				return new TestResult(modelFile, strength, mftTime/1000f, numMFT);
			} else
				ipog = new IPOG(sut, checker);
		} else if (mode == FTChecker.Mode.NFT) {
			checker = new NFTChecker(Utils.getDomains(parameters), fts);
			ipog = new IPOG(sut, checker);
		}

		if (ipog != null) {
			ipog.progressOn = true;
			ipog.build();

			// 5. get the test set
			TestSet ts = ipog.getTestSet();
			// Measured from start, so it covers file loading, sorting and generation but not the
			// validation below.
			long time = System.currentTimeMillis() - start;
			if (Utils.isTestSetValid(ts, fts)) {
				System.out.println("test set has been verified. " + time / 1000f);
				return new TestResult(modelFile, strength, ts.getNumOfTests(), time / 1000f, ipog.getNumberOfCoveredCombos(), ipog.getNumberOfCoveredCombos());
			} else {
				System.out.println("test set is invalid!");
			}
		}
		// Reached when validation fails or when mode matched no branch above, leaving ipog null.
		return new TestResult();
	}
}
