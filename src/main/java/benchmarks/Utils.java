/*
 * Reads model and constraint files into a Parameter list and forbidden Tuple list, reorders
 * parameters and renumbers the tuples to match, checks generated test sets against the tuples, and
 * writes a system out as a plain-text parameter and constraint file. The loaders depend on each
 * other: loadForbiddenTuples decodes indices using the parameter layout produced by
 * loadParameters, and must run before sortParameters changes that order.
 */
package benchmarks;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.ftchecker.FTUtils;
import edu.torvilio.cse.ftchecker.OptConfig;
import edu.torvilio.cse.ftchecker.Tuple;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

public class Utils {

	/**
	 * A test fails if any entry is -1 or if it covers any forbidden tuple; the first failure is
	 * printed and stops the check, and an empty test set passes.
	 */
	public static boolean isTestSetValid(TestSet ts, ArrayList<Tuple> fts) {
		for (int i = 0; i < ts.getNumOfTests(); i++) {
			int[] test = ts.getTest(i);
			for (int j = 0; j < test.length; j++) {
				if (test[j] == -1) {
					System.out.println("Don't Care value found in [" + i + "]["
							+ j + "]");
					for (int k = 0; k < test.length; k++)
						System.out.print(test[k] + ", ");
					System.out.println();
					return false;
				}
			}

			Tuple t = FTUtils.makeTuple(test);
			for (Tuple ft : fts) {
				if (t.covers(ft)) {
					System.out.println("Test " + i + " covers " + ft + "!");

					return false;
				}
			}
		}

		return true;
	}

	public static int[] getDomains(ArrayList<Parameter> parameters) {
		int[] domains = new int[parameters.size()];
		for (int i = 0; i < domains.length; i++)
			domains[i] = parameters.get(i).getDomainSize();

		return domains;
	}

	/**
	 * Parameters are named "P0", "P1", ... with value strings "0" to "d-1", and the ID records the
	 * original position, which sortParameters uses to index its counts after the list is
	 * reordered.
	 */
	public static ArrayList<Parameter> loadParameters(String modelFile) {
		int[] domains = loadDomains(modelFile);
		ArrayList<Parameter> parameters = new ArrayList<Parameter>();
		for (int i = 0; i < domains.length; i++) {
			Parameter p = new Parameter("P" + i);
			for (int v = 0; v < domains[i]; v++) {
				p.addValue(String.valueOf(v));
			}
			p.setID(i);
			parameters.add(p);
		}
		return parameters;
	}

	public static ArrayList<Tuple> loadForbiddenTuples(
			ArrayList<Parameter> parameters, String constraintFile) {

		// The file holds a tuple count, then one line per tuple: its length and that many pairs of
		// a skipped token and a global value index. Indices count values across parameters in
		// order, so with domains [2,3] index 3 decodes to parameter 1, value 1.
		ArrayList<Integer> indexToParamMap = getIndexToParamMap(parameters);
		ArrayList<Integer> indexToValueMap = getIndexToValueMap(parameters);
		try {
			// A missing file prints a stack trace and becomes an IllegalArgumentException;
			// malformed content makes Scanner throw instead.
			Scanner s = new Scanner(new File(constraintFile));
			int n = s.nextInt();
			ArrayList<Tuple> fts = new ArrayList<Tuple>(n);
			for (int i = 0; i < n; i++) {
				int len = s.nextInt();
				ArrayList<Integer> values = new ArrayList<Integer>(len * 2);
				for (int j = 0; j < len; j++) {
					s.next();
					int index = s.nextInt();
					values.add(indexToParamMap.get(index));
					values.add(indexToValueMap.get(index));
				}
				fts.add(new Tuple(values));
				// Discards whatever remains on the tuple's line so the next read starts at the
				// next tuple.
				s.nextLine();
			}
			s.close();
			return fts;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot read " + constraintFile);
		}
	}

	private static int[] loadDomains(String file) {
		try {
			Scanner s = new Scanner(new File(file));
			// The first line is skipped whole; the parameter count and the domain sizes follow it.
			s.nextLine();
			int n = s.nextInt();
			int[] domains = new int[n];
			for (int i = 0; i < n; i++) {
				domains[i] = s.nextInt();
			}
			s.close();
			return domains;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot read " + file);
		}
	}

	/**
	 * Orders parameters by larger domain first, breaking ties by how often each appears in the
	 * tuples as OptConfig selects. Collections.sort is stable, so NO_SORT keeps the original order
	 * among ties.
	 */
	public static ArrayList<Tuple> sortParameters(
			ArrayList<Parameter> parameters, ArrayList<Tuple> fts) {
		// count the appearance of parameters
		final int[] count = new int[parameters.size()];
		// Counting happens before sorting, while tuple parameter indices still equal the IDs set
		// by loadParameters.
		for (Tuple t : fts) {
			for (int i = 0; i < t.size; i++)
				count[t.getParam(i)]++;
		}
		ArrayList<Parameter> originalParams = new ArrayList<Parameter>(
				parameters);
		Collections.sort(parameters, new Comparator<Parameter>() {
			@Override
			public int compare(Parameter t1, Parameter t2) {
				if (t2.getDomainSize() != t1.getDomainSize()) {
					return t2.getDomainSize() - t1.getDomainSize();
				}
				switch (OptConfig.getInstance().mSortParamByFT) {
				case NO_SORT:
					return 0;
				case ASCENDING:
					return count[t1.getID()] - count[t2.getID()];
				case DESCENDING:
					return count[t2.getID()] - count[t1.getID()];
				}
				return 0;
			}
		});

		// Entry i is the new position of the parameter that was at i; domains [2,3,2] sort to P1,
		// P0, P2, giving [1,0,2].
		ArrayList<Integer> oldToNewParamMap = getOrderMap(originalParams,
				parameters);
		ArrayList<Tuple> newFts = new ArrayList<Tuple>();
		for (Tuple ft : fts) {
			ArrayList<int[]> pairs = new ArrayList<int[]>(ft.size);
			for (int i = 0; i < ft.size; i++) {
				int param = ft.getParam(i);
				int value = ft.getValue(i);
				pairs.add(new int[] { oldToNewParamMap.get(param), value });
			}
			// Pairs are re-sorted by new parameter index so each tuple again lists its parameters
			// in ascending order.
			Collections.sort(pairs, new Comparator<int[]>() {
				@Override
				public int compare(int[] arg0, int[] arg1) {
					return arg0[0] - arg1[0];
				}
			});

			ArrayList<Integer> values = new ArrayList<Integer>(ft.size * 2);
			for (int[] pair : pairs) {
				values.add(pair[0]);
				values.add(pair[1]);
			}
			newFts.add(new Tuple(values));
		}

		return newFts;
	}

	private static ArrayList<Integer> getOrderMap(
			ArrayList<Parameter> originalParams, ArrayList<Parameter> parameters) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Entry i is where the i-th original parameter now sits; indexOf makes this quadratic in
		// the parameter count.
		for (int i = 0; i < originalParams.size(); i++) {
			list.add(parameters.indexOf(originalParams.get(i)));
		}
		return list;
	}

	// e.g. three binary parameters: index = [0,1,2,3,4,5] <-> param = [0,0,1,1,2,2]
	private static ArrayList<Integer> getIndexToParamMap(
			ArrayList<Parameter> parameters) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < parameters.size(); i++) {
			for (int v = 0; v < parameters.get(i).getDomainSize(); v++) {
				list.add(i);
			}
		}
		return list;
	}

	// e.g. three binary parameters: index = [0,1,2,3,4,5] <-> value = [0,1,0,1,0,1]
	private static ArrayList<Integer> getIndexToValueMap(
			ArrayList<Parameter> parameters) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Parameter parameter : parameters) {
			// Parses each value string as an integer, so it relies on the numeric value names from
			// loadParameters.
			for (String value : parameter.getValues()) {
				list.add(Integer.parseInt(value));
			}
		}
		return list;
	}

	/**
	 * Builds a strength-t Relation over the chosen positions; params {0,2} selects allParam[0] and
	 * allParam[2].
	 */
	public static Relation makeRelation(ArrayList<Parameter> allParam, int t,
			int[] params) {
		ArrayList<Parameter> list = new ArrayList<Parameter>();
		for (int paramIndex : params) {
			list.add(allParam.get(paramIndex));
		}
		return new Relation(t, list);
	}

	/**
	 * Writes each parameter as "p<i>: 0, 1, ..." up to its domain size minus one, a blank line,
	 * then each tuple as "[p0] <> 1 OR [p2] <> 0 ;". Names use list position, not getName.
	 */
	public static void genSystemForPICT(String name,
			ArrayList<Parameter> params, ArrayList<Tuple> fts) {
		try {
			PrintWriter pw = new PrintWriter("pict/"+name+".txt");
			for (int i = 0; i < params.size(); i++) {
				Parameter p = params.get(i);
				pw.print("p" + i + ": 0");
				for (int j = 1; j < p.getDomainSize(); j++) {
					pw.print(", " + j);
				}
				pw.println();
			}
			pw.println();

			for (Tuple t : fts) {
				for (int i = 0; i < t.size; i++) {
					pw.print("[p" + t.getParam(i) + "] <> " + t.getValue(i));
					if (i != t.size - 1) {
						pw.print(" OR ");
					} else {
						pw.print(" ;");
					}
				}
				pw.println();
			}
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
