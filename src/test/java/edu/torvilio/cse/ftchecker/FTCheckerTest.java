/*
 * Tests the forbidden-tuple checkers (MFTChecker, NFTChecker, and constraint.FTChecker in AllFT
 * and LazyFT modes) together with FTGroup and Tuple. A Tuple is built from flat (parameter, value)
 * pairs. checkers builds all four implementations over the same tuples.
 * checkersAgreeOnPartialTests then sends one fixed sequence of calls through each. Some calls name
 * only the changed column or columns of a test seen before, so the order of those calls is part of
 * what is tested.
 */
package edu.torvilio.cse.ftchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import edu.torvilio.cse.fireeye.service.constraint.ConstraintManagerInterface;

public class FTCheckerTest {
	/**
	 * Three parameters with 2, 3 and 2 values.
	 */
	private static final int[] DOMAINS = { 2, 3, 2 };

	private static ArrayList<Tuple> fts(int[]... pairs) {
		ArrayList<Tuple> list = new ArrayList<Tuple>();
		for (int[] p : pairs) {
			list.add(new Tuple(p));
		}
		return list;
	}

	/** (P0=0,P1=2), (P1=0,P2=1), (P0=0,P1=1) */
	private static ArrayList<Tuple> example() {
		// These imply (P0=0, P2=1): P0=0 rules out P1=1 and P1=2, and P2=1 rules out P1=0.
		return fts(new int[] { 0, 0, 1, 2 }, new int[] { 1, 0, 2, 1 }, new int[] { 0, 0, 1, 1 });
	}

	private static constraint.FTChecker constraintChecker(int[] domains, ArrayList<Tuple> fts, constraint.FTChecker.Mode mode) {
		constraint.FTChecker checker = new constraint.FTChecker(domains.clone(), fts);
		// The mode is set before preprocess runs.
		checker.mode = mode;
		checker.preprocess();
		return checker;
	}

	/** MFT, NFT, AllFT, LazyFT over the same forbidden tuples. */
	private static ConstraintManagerInterface[] checkers(int[] domains, ArrayList<Tuple> fts) {
		// Each checker gets its own copy of the domain array.
		return new ConstraintManagerInterface[] { new MFTChecker(domains.clone(), new ArrayList<Tuple>(fts)),
				new NFTChecker(domains.clone(), new ArrayList<Tuple>(fts)),
				constraintChecker(domains, fts, constraint.FTChecker.Mode.AllFT),
				constraintChecker(domains, fts, constraint.FTChecker.Mode.LazyFT) };
	}

	private static int[] test(int... values) {
		return values;
	}

	private static ArrayList<Integer> cols(Integer... cols) {
		return new ArrayList<Integer>(Arrays.asList(cols));
	}

	@Test
	public void allMFTsAddTheDerivedTuple() {
		MFTChecker checker = new MFTChecker(DOMAINS.clone(), example());
		ArrayList<Tuple> expected = example();
		expected.add(new Tuple(new int[] { 0, 0, 2, 1 }));
		assertEquals(new HashSet<Tuple>(expected), new HashSet<Tuple>(checker.getAllMFTs()));
		// Exactly the three given tuples plus the derived one, with no duplicates.
		assertEquals(4, checker.getAllMFTs().size());
	}

	@Test
	public void checkersAgreeOnPartialTests() {
		for (ConstraintManagerInterface c : checkers(DOMAINS, example())) {
			String name = c.getClass().getSimpleName();
			// several columns, the unchanged value never checked before
			assertFalse(name, c.isValid(test(0, 2, 1), cols(2, 1)));
			// fresh partial tests
			assertFalse(name, c.isValid(test(0, -1, 1)));
			assertTrue(name, c.isValid(test(1, -1, 1)));
			assertFalse(name, c.isValid(test(0, 2, -1)));
			// one column set in a test checked before
			assertTrue(name, c.isValid(test(0, -1, -1)));
			// (0, -1, 1) holds the derived tuple (P0=0, P2=1), so setting column 2 to 1 is
			// refused.
			assertFalse(name, c.isValid(test(0, -1, 1), 2));
			assertTrue(name, c.isValid(test(0, -1, 0), 2));
			assertTrue(name, c.isValid(test(0, 0, 0), 1));
			assertTrue(name, c.isValid(test(1, -1, -1)));
			assertTrue(name, c.isValid(test(1, -1, 1), 2));
			// (1, 0, 1) holds the given tuple (P1=0, P2=1).
			assertFalse(name, c.isValid(test(1, 0, 1), 1));
			// several columns
			assertTrue(name, c.isValid(test(-1, 1, -1)));
			// (0, 1, 0) holds the given tuple (P0=0, P1=1).
			assertFalse(name, c.isValid(test(0, 1, 0), cols(0, 2)));
			assertTrue(name, c.isValid(test(1, 1, 1), cols(0, 2)));
			assertTrue(name, c.isValid(test(1, -1, -1)));
			assertFalse(name, c.isValid(test(1, 0, 1), cols(1, 2)));
			assertTrue(name, c.isValid(test(1, 2, 0), cols(1, 2)));
		}
	}

	@Test
	public void forbiddingEveryValueOfOneParameterRefusesEveryTest() {
		// Every value of P1 is forbidden, so no test, not even the empty one, can be valid.
		ArrayList<Tuple> fts = fts(new int[] { 1, 0 }, new int[] { 1, 1 }, new int[] { 1, 2 });
		MFTChecker mft = new MFTChecker(DOMAINS.clone(), fts);
		// the derived empty tuple stays, alone: every other member covers it
		assertEquals(Arrays.asList(new Tuple()), mft.getAllMFTs());
		constraint.FTChecker allFT = constraintChecker(DOMAINS, fts, constraint.FTChecker.Mode.AllFT);
		for (int[] t : new int[][] { test(-1, -1, -1), test(0, -1, -1), test(1, -1, 0), test(-1, -1, 1) }) {
			assertFalse(mft.isValid(t));
			assertFalse(allFT.isValid(t));
		}
		FTGroup group = new FTGroup(DOMAINS, fts);
		group.resetWeight(1);
		// After resetWeight(1), deriving from a test leaves the group invalid, holding only the
		// empty tuple.
		ArrayList<Tuple> derived = group.derive(new int[] { 0, 1, 0 }, false);
		assertTrue(group.isInvalid());
		assertEquals(Arrays.asList(new Tuple()), derived);
		assertEquals(1, group.size());
	}

	@Test
	public void oneValueParameterDropsOutOfItsTuples() {
		// P0 has a single value: (P0=0, P1=0) forbids P1=0
		int[] domains = { 1, 2 };
		// Because P0=0 is the only choice, only P1=0 is left as a minimal forbidden tuple.
		ArrayList<Tuple> fts = fts(new int[] { 0, 0, 1, 0 });
		assertEquals(Arrays.asList(new Tuple(new int[] { 1, 0 })), new MFTChecker(domains.clone(), fts).getAllMFTs());
		constraint.FTChecker allFT = constraintChecker(domains, fts, constraint.FTChecker.Mode.AllFT);
		assertFalse(allFT.isValid(test(-1, 0)));
		assertTrue(allFT.isValid(test(-1, 1)));
	}

	@Test
	public void groupStaysMinimal() {
		FTGroup group = new FTGroup(DOMAINS, fts(new int[] { 0, 0, 1, 1, 2, 0 }, new int[] { 1, 2, 2, 1 }));
		// The new (P0=0, P2=0) is contained in the first tuple, so adding it drops that tuple, and
		// with it the only tuple holding P1=1.
		assertTrue(group.add(new Tuple(new int[] { 0, 0, 2, 0 })));
		assertEquals(new HashSet<Tuple>(fts(new int[] { 1, 2, 2, 1 }, new int[] { 0, 0, 2, 0 })),
				new HashSet<Tuple>(group.getAllTuples()));
		assertTrue(group.getTuplesHasValue(1, 1).isEmpty());
		// Refused because its pairs already contain the member (P0=0, P2=0).
		assertFalse(group.add(new Tuple(new int[] { 0, 0, 1, 2, 2, 0 })));
		// A tuple is represented when it contains a member; the last case contains neither member.
		assertTrue(group.represents(new Tuple(new int[] { 0, 0, 1, 0, 2, 0 })));
		assertFalse(group.represents(new Tuple(new int[] { 0, 1, 1, 2, 2, 0 })));
	}

	@Test
	public void tupleRules() {
		Tuple a = new Tuple(new int[] { 0, 1, 2, 0 });
		Tuple b = new Tuple(new int[] { 1, 2, 2, 1 });
		// pairs on the resolved parameter are dropped, the rest merged in parameter order
		assertEquals(new Tuple(new int[] { 0, 1, 1, 2 }), a.combine(b, 2));
		// The result is null for this pair, where the tuples disagree on P0 and a has no pair on
		// P1.
		assertNull(a.combine(new Tuple(new int[] { 0, 0, 1, 2 }), 1));
		assertTrue(new Tuple(new int[] { 2, 0 }).combine(new Tuple(new int[] { 2, 1 }), 2).empty);
		// covers means the other tuple's pairs are all in this one, so every tuple covers itself
		// and the empty tuple.
		assertTrue(a.covers(a) && a.covers(new Tuple()) && !a.covers(b));
		Tuple c = new Tuple(a);
		c.weight = 1;
		// weight takes no part in equals or hashCode, as the set lookup also shows.
		assertEquals(a, c);
		assertTrue(new HashSet<Tuple>(Arrays.asList(a)).contains(c));
		// Removes the pair P0=1 from a, leaving (P2=0); a parameter absent from a tuple reads as
		// -1.
		assertEquals(new Tuple(new int[] { 2, 0 }), a.makeTupleByExcludingParamValue(0, 1));
		assertEquals(-1, a.getParamValue(1));
		// a tuple over every parameter is counted too
		new MFTChecker(new int[] { 2, 2 }, fts());
		// Like the constructor call above, printLength is only required to finish without an
		// exception.
		FTUtils.printLength(fts(new int[] { 0, 1, 1, 0 }));
	}
}
