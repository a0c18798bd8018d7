/*
 * Checks IPOG's generated tests against brute force. validCombos enumerates every complete test of
 * the domains, keeps those that match no forbidden tuple, and records the t-way value combinations
 * on the chosen columns as string keys. assertCovers requires each generated row to be in range
 * and allowed and to hit every such key, then returns the number of distinct keys the rows hold.
 * The tests compare that number with IPOG's own count. solverSystem gives the SUT's
 * ConstraintManager the same forbidden tuples as constraint text.
 */
package edu.torvilio.cse.fireeye.service.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;

public class IPOGTest {
	/** The system of benchmarks/benchmark_sample: domains and forbidden tuples (param, value, ...). */
	public static final int[] DOMAINS = { 2, 3, 2, 3, 2, 2 };
	/**
	 * Each tuple alternates parameter index and value: {0, 0, 1, 2} forbids P0=0 together with
	 * P1=2.
	 */
	public static final int[][] FORBIDDEN = { { 0, 0, 1, 2 }, { 1, 0, 2, 1 }, { 0, 0, 1, 1 }, { 3, 2, 4, 1 },
			{ 3, 0, 4, 0, 5, 1 } };

	/**
	 * A test is refused when it matches every pair of some tuple.
	 */
	private static boolean allowed(int[] test, int[][] fts) {
		for (int[] ft : fts) {
			boolean covers = true;
			for (int i = 0; i < ft.length; i += 2) {
				covers &= test[ft[i]] == ft[i + 1];
			}
			if (covers) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks t columns in increasing order starting from `from`, building a key such as "0=1 3=2 ".
	 * The same combination therefore gives the same key in any test, and t=2 over columns {0, 1,
	 * 2} yields the pairs (0,1), (0,2) and (1,2).
	 */
	private static void addKeys(int[] test, int[] cols, int t, int from, String key, HashSet<String> keys) {
		if (t == 0) {
			keys.add(key);
			return;
		}
		for (int i = from; i < cols.length; i++) {
			addKeys(test, cols, t - 1, i + 1, key + cols[i] + "=" + test[cols[i]] + " ", keys);
		}
	}

	/** The t-way combinations of the columns that some complete allowed test holds (by enumeration). */
	public static HashSet<String> validCombos(int[] domains, int[][] fts, int t, int[] cols) {
		HashSet<String> valid = new HashSet<String>();
		int[] test = new int[domains.length];
		// Works as an odometer: it raises the last column and carries leftward, and stops when
		// column 0 overflows. For DOMAINS that is 2·3·2·3·2·2 = 144 tests.
		for (boolean more = true; more;) {
			if (allowed(test, fts)) {
				addKeys(test, cols, t, 0, "", valid);
			}
			more = false;
			for (int i = test.length - 1; i >= 0 && !more; i--) {
				more = ++test[i] < domains[i];
				if (!more) {
					test[i] = 0;
				}
			}
		}
		return valid;
	}

	/**
	 * Asserts that every test is complete and allowed and that the tests hold all
	 * {@link #validCombos}. Returns their number.
	 */
	public static int assertCovers(List<int[]> tests, int[] domains, int[][] fts, int t, int[] cols) {
		HashSet<String> valid = validCombos(domains, fts, t, cols);
		HashSet<String> covered = new HashSet<String>();
		for (int[] row : tests) {
			for (int i = 0; i < row.length; i++) {
				assertTrue(Arrays.toString(row), row[i] >= 0 && row[i] < domains[i]);
			}
			assertTrue(Arrays.toString(row), allowed(row, fts));
			addKeys(row, cols, t, 0, "", covered);
		}
		// What remains is allowed somewhere but held by no generated row.
		valid.removeAll(covered);
		assertTrue("missing " + valid, valid.isEmpty());
		// Every row is allowed, so each covered key is also a valid one, and the count is of
		// distinct combinations.
		return covered.size();
	}

	public static List<int[]> rows(TestSet ts) {
		List<int[]> rows = new ArrayList<int[]>();
		for (int i = 0; i < ts.getNumOfTests(); i++) {
			rows.add(ts.getTest(i));
		}
		return rows;
	}

	private static SUT solverSystem(ArrayList<Parameter> params) {
		for (int i = 0; i < DOMAINS.length; i++) {
			Parameter p = new Parameter("P" + i);
			for (int v = 0; v < DOMAINS[i]; v++) {
				p.addValue(String.valueOf(v));
			}
			params.add(p);
		}
		SUT sut = new SUT(params);
		ConstraintManager manager = sut.getConstraintManager();
		for (int[] ft : FORBIDDEN) {
			String text = "";
			for (int i = 0; i < ft.length; i += 2) {
				// {0, 0, 1, 2} becomes "P0 != 0 || P1 != 2", which is false only for a test
				// matching the whole tuple.
				text += (i > 0 ? " || " : "") + "P" + ft[i] + " != " + ft[i + 1];
			}
			manager.addConstraint(new Constraint(text, new ArrayList<Parameter>()));
		}
		return sut;
	}

	@Test
	public void coversAllValidPairsWithTheSolver() {
		SUT sut = solverSystem(new ArrayList<Parameter>());
		// A strength-2 relation over all six parameters.
		sut.addDefaultRelation(2);
		IPOG ipog = new IPOG(sut, sut.getConstraintManager());
		ipog.build();
		int n = assertCovers(rows(ipog.getTestSet()), DOMAINS, FORBIDDEN, 2, new int[] { 0, 1, 2, 3, 4, 5 });
		assertEquals(n, ipog.getNumberOfCoveredCombos());
		// (P0=0, P2=1) is forbidden only through P1
		assertFalse(sut.getConstraintManager().isValid(new int[] { 0, -1, 1, -1, -1, -1 }));
	}

	@Test
	public void coversOverlappingThreeWayRelationsBesideTheDefault() {
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		SUT sut = solverSystem(params);
		sut.addDefaultRelation(2);
		// The two 3-way relations share P1 and P3. Each relation is checked with its columns in
		// ascending order, whatever order it was given.
		sut.addRelation(new Relation(3, new ArrayList<Parameter>(Arrays.asList(params.get(4), params.get(1), params.get(3)))));
		sut.addRelation(new Relation(3, new ArrayList<Parameter>(Arrays.asList(params.get(0), params.get(1), params.get(3)))));
		IPOG ipog = new IPOG(sut, sut.getConstraintManager());
		ipog.build();
		List<int[]> rows = rows(ipog.getTestSet());
		int n = assertCovers(rows, DOMAINS, FORBIDDEN, 2, new int[] { 0, 1, 2, 3, 4, 5 });
		n += assertCovers(rows, DOMAINS, FORBIDDEN, 3, new int[] { 1, 3, 4 });
		n += assertCovers(rows, DOMAINS, FORBIDDEN, 3, new int[] { 0, 1, 3 });
		// IPOG's count equals the sum over the three relations, so a pair lying inside a 3-way
		// relation counts once for the default relation and again inside each 3-way combination.
		assertEquals(n, ipog.getNumberOfCoveredCombos());
	}
}
