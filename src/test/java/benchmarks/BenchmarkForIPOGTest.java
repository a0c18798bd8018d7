/*
 * Runs the sample 2-way benchmark through each FTChecker mode and checks that every run ends with
 * a verified set covering exactly the valid pairs, then checks the minimal forbidden tuple count
 * at strength 0.
 */
package benchmarks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import edu.torvilio.cse.fireeye.service.engine.IPOGTest;
import edu.torvilio.cse.ftchecker.FTChecker;

public class BenchmarkForIPOGTest {
	private static final String MODEL = "benchmarks/benchmark_sample_2way.model";
	private static final String CONSTRAINTS = "benchmarks/benchmark_sample.constraints";

	@Test
	public void everyModeGeneratesAVerifiedSetCoveringAllValidPairs() {
		// The expected count is found independently by enumerating the valid 2-way value
		// combinations over all six parameters, so r.covered must match it exactly.
		int pairs = IPOGTest.validCombos(IPOGTest.DOMAINS, IPOGTest.FORBIDDEN, 2, new int[] { 0, 1, 2, 3, 4, 5 }).size();
		for (FTChecker.Mode mode : FTChecker.Mode.values()) {
			TestResult r = BenchmarkForIPOG.generate(MODEL, CONSTRAINTS, 2, mode);
			// an unverified set gives the empty result, named "NULL"
			assertEquals(mode.toString(), MODEL, r.name);
			assertEquals(mode.toString(), pairs, r.covered);
		}
	}

	@Test
	public void strengthZeroCountsTheMinimalForbiddenTuples() {
		// the five given ones and (P0=0, P2=1), resolved on P1
		assertEquals(6, BenchmarkForIPOG.generate(MODEL, CONSTRAINTS, 0, FTChecker.Mode.MFT).numMFT);
	}
}
