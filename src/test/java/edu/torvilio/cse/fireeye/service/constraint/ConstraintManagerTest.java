/*
 * Checks how ConstraintManager judges tests in which -1 marks an unassigned parameter. Such a
 * partial test is valid only if some completion satisfies all constraints. The tests also cover
 * quoted string values, numeric comparison, negation and parentheses, and check that unknown names
 * or broken syntax throw IllegalArgumentException when a constraint is built or added.
 */
package edu.torvilio.cse.fireeye.service.constraint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;

public class ConstraintManagerTest {
	private static Parameter param(String name, String... values) {
		Parameter p = new Parameter(name);
		for (String v : values) {
			p.addValue(v);
		}
		return p;
	}

	private static ConstraintManager manager(ArrayList<Parameter> params, String... constraints) {
		// init runs before any constraint is added.
		ConstraintManager manager = new ConstraintManager(new SUT(params));
		manager.init();
		for (String c : constraints) {
			manager.addConstraint(new Constraint(c, params));
		}
		return manager;
	}

	private static boolean[] check(ConstraintManager m, int[]... tests) {
		boolean[] r = new boolean[tests.length];
		for (int i = 0; i < tests.length; i++) {
			r[i] = m.isValid(tests[i]);
		}
		return r;
	}

	@Test
	public void partialTestIsValidIffItCanBeCompleted() {
		// columns (P1, P0, P2): the names, not the positions, give the parameters
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		params.add(param("P1", "0", "1", "2"));
		params.add(param("P0", "0", "1"));
		params.add(param("P2", "0", "1"));
		// With P1=2 or P1=1, P0 cannot be 0; with P1=0, P2 cannot be 1. So {-1, 0, 1} has no P1
		// left, while {-1, 0, 0} can take P1=0, and {2, 0, -1} already breaks the first
		// constraint.
		ConstraintManager m = manager(params, "P1 != 2 || P0 != 0", "P1 != 0 || P2 != 1", "P1 != 1 || P0 != 0");
		assertArrayEquals(new boolean[] { false, true, true, false },
				check(m, new int[] { -1, 0, 1 }, new int[] { -1, 0, 0 }, new int[] { 0, 0, 0 }, new int[] { 2, 0, -1 }));
		assertTrue(m.isSolvable());
	}

	@Test
	public void quotedValuesNumbersNegationAndParentheses() {
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		params.add(param("Color", "red", "dark blue"));
		params.add(param("Size", "1", "2", "10"));
		// red needs Size <= 2 (compared as numbers: 10 > 2), dark blue needs Size = 10
		ConstraintManager m = manager(params, "!(Color = \"red\" && Size > 2)", "(Color != \"dark blue\") || Size >= 10");
		// Tracing: red with 10 and dark blue with 1 are refused; dark blue with Size unset can
		// pick 10, and Size=10 with Color unset can pick dark blue.
		assertArrayEquals(new boolean[] { false, true, false, true, true },
				check(m, new int[] { 0, 2 }, new int[] { 0, 1 }, new int[] { 1, 0 }, new int[] { 1, -1 },
						new int[] { -1, 2 }));
	}

	@Test
	public void unknownParameterOrBadTextIsAnError() {
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		params.add(param("A", "0", "1"));
		// The texts are, in order: an unknown name, a trailing ||, a missing operator and an
		// unclosed parenthesis.
		for (String text : new String[] { "B != 0", "A != 0 ||", "A 0", "(A = 1" }) {
			try {
				manager(params, text);
				fail(text);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
