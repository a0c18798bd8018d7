/*
 * Runs the sample 2-way benchmark through IPOG once per checker mode, reorders each generated test
 * into parameter-ID order, and checks the rows against the shared domains and forbidden
 * combinations at strength 2, requiring the returned count to equal IPOG's covered-combination
 * count.
 */
package engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.engine.IPOG;
import edu.torvilio.cse.fireeye.service.engine.IPOGTest;

public class EngineModesTest {
	@Test
	public void everyModeCoversAllValidPairsOfTheSample() {
		for (constraint.FTChecker.Mode mode : constraint.FTChecker.Mode.values()) {
			IPOG ipog = engine.Test.testInternal("sample", 2, true, "benchmarks/benchmark_sample_2way.model",
					"benchmarks/benchmark_sample.constraints", mode);
			TestSet ts = ipog.getTestSet();
			// columns back to the original parameter order (the IDs)
			List<int[]> rows = new ArrayList<int[]>();
			for (int[] test : IPOGTest.rows(ts)) {
				int[] row = new int[test.length];
				for (int c = 0; c < test.length; c++) {
					// Column c holds the test set's c-th parameter, so writing it at that
					// parameter's ID realigns the row; IDs must lie within the row length.
					row[ts.getParams().get(c).getID()] = test[c];
				}
				rows.add(row);
			}
			int n = IPOGTest.assertCovers(rows, IPOGTest.DOMAINS, IPOGTest.FORBIDDEN, 2, new int[] { 0, 1, 2, 3, 4, 5 });
			// The mode name is the failure message, identifying which mode disagreed.
			assertEquals(mode.toString(), n, ipog.getNumberOfCoveredCombos());
		}
	}
}
