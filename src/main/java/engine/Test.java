/*
 * Generates a combinatorial test set with IPOG for a model whose parameters have integer domain
 * sizes and whose constraints are lists of forbidden value combinations. testInternal reads the
 * domain sizes and builds parameters, then sorts them by descending domain size. It reads the
 * forbidden tuples again, remapped to those sorted positions, so the SUT, the constraint handler
 * and the tuples all share one parameter order. Solver mode turns each tuple into a
 * ConstraintManager constraint; other modes hand the tuples to an FTChecker and then check the
 * result with verify. Other entry points loop over numbered benchmark files, write PICT input
 * files and run an external pict executable, parsing its console output.
 */
package engine;

import constraint.FTChecker;
import edu.torvilio.cse.ftchecker.FTUtils;
import edu.torvilio.cse.ftchecker.Tuple;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.Relation;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;
import edu.torvilio.cse.fireeye.service.engine.IPOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;

public class Test {
	/**
	 * Returns false at the first test that still holds an unassigned value (-1), or whose full
	 * tuple covers a forbidden tuple; only the second case prints the test index. An empty test
	 * set returns true.
	 */
	public static boolean verify(TestSet ts, ArrayList<Tuple> fts) {
		for (int i = 0; i < ts.getNumOfTests(); i++) {
			int[] test = ts.getTest(i);
			for (int value : test) {
				// verify if the test is complete
				if (value == -1) {
					return false;
				}
			}
			Tuple tuple = FTUtils.makeTuple(test);
			for (Tuple ft : fts) {
				if (tuple.covers(ft)) {
					System.out.println("Invalid Test : " + i + " covers " + ft);
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Entry i is the position of original parameter i in the reordered list, or -1 if indexOf
	 * finds none; sizes 2 and 3 sorted to [P1, P0] give [1, 0].
	 */
	static private ArrayList<Integer> getOrderMap(ArrayList<Parameter> originalParams, ArrayList<Parameter> parameters) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i=0;i<originalParams.size();i++) {
			list.add(parameters.indexOf(originalParams.get(i)));
		}
		return list;
	}
	
	/**
	 * Constraint files number values globally across all parameters, and entry k names the
	 * parameter owning global value k; domains {2, 3} give [0, 0, 1, 1, 1].
	 */
	static private ArrayList<Integer> getIndexToParamMap(int[] domains) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i=0;i<domains.length;i++) {
			for (int v=0;v<domains[i];v++) {
				list.add(i);
			}
		}
		return list;
	}
	
	/**
	 * Same layout, but entry k is the value's local index; domains {2, 3} give [0, 1, 0, 1, 2].
	 */
	static private ArrayList<Integer> getIndexToValueMap(int[] domains) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i=0;i<domains.length;i++) {
			for (int v=0;v<domains[i];v++) {
				list.add(v);
			}
		}
		return list;
	}

	/**
	 * Reads a count n, then n tuples, each a length followed by that many pairs of a skipped token
	 * and a global value index. Each index becomes a (reordered parameter, value) pair, and the
	 * pairs, sorted by parameter, are flattened into [p0, v0, p1, v1, ...] for Tuple.
	 */
	static private ArrayList<Tuple> getForbiddenTuples(String file, ArrayList<Integer> paramOrderMap, ArrayList<Integer> indexToParamMap, ArrayList<Integer> indexToValueMap) {
		Scanner s;
		try {
			s = new Scanner(new File(file));
			int n = s.nextInt();
			ArrayList<Tuple> fts = new ArrayList<Tuple>(n);
			for (int i = 0; i < n; i++) {
				int len = s.nextInt();
				ArrayList<int[]> pvs = new ArrayList<int[]>();
				for (int j = 0; j < len; j++) {
					// The token before each index is read and discarded.
					s.next();
					int index = s.nextInt();
					int[] pv = new int[] { paramOrderMap.get(indexToParamMap.get(index)), indexToValueMap.get(index) };
					pvs.add(pv);
				}
				s.nextLine();
				// The order is by parameter position; two pairs on the same parameter are only
				// reported, not rejected.
				Collections.sort(pvs, new Comparator<int[]>() {
					public int compare(int[] first, int[] second) {
						if (first[0] == second[0]) {
							System.out.println("wrong tuple " + first[0] + " " + second[0]);
						}
						return first[0] - second[0];
					}
				});
				ArrayList<Integer> values = new ArrayList<Integer>();
				for (int[] pv : pvs) {
					values.add(pv[0]);
					values.add(pv[1]);
				}
				fts.add(new Tuple(values));
			}
			s.close();
			return fts;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only after a FileNotFoundException has been printed.
		throw new IllegalArgumentException("Cannot read " + file);
	}

	/**
	 * Skips the first line, then reads a parameter count followed by that many domain sizes.
	 */
	static private int[] getDomains(String file) {
		Scanner s;
		try {
			s = new Scanner(new File(file));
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
		}
		throw new IllegalArgumentException("Cannot read " + file);
	}

	/**
	 * params are positions in allParam, so with a reordered list they are positions after sorting.
	 */
	public static Relation makeRelation(ArrayList<Parameter> allParam, int t, int[] params) {
		ArrayList<Parameter> list = new ArrayList<Parameter>();
		for (int index: params) {
			list.add(allParam.get(index));
		}
		return new Relation(t, list);
	}
	
	/**
	 * Writes pict/<name>.txt with one line per parameter, such as "p0: 0, 1, 2", then a blank
	 * line. Each forbidden tuple follows as a constraint that at least one of its pairs differs,
	 * for example "[p2] <> 1 OR [p5] <> 0 ;".
	 */
	public static void genSystemForPICT(String name, ArrayList<Parameter> params, ArrayList<Tuple> fts) {
		try {
			PrintWriter pw = new PrintWriter("pict/" + name + ".txt");
			for (int i=0;i<params.size();i++) {
				Parameter p = params.get(i);
				pw.print("p" + i + ": 0");
				for (int j=1;j<p.getDomainSize();j++) {
					pw.print(", " + j);
				}
				pw.println();
			}
			pw.println();
			for (Tuple t : fts) {
				for (int i=0;i<t.size;i++) {
					pw.print("[p" + t.getParam(i) + "] <> " + t.getValue(i));
					if (i != (t.size - 1)) {
						pw.print(" OR ");
					}
					else {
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
	
	public static String test(String name, int strength, boolean constrained, String modelFile, String constraintFile, FTChecker.Mode mode) {
		long start = System.currentTimeMillis();
		IPOG ipog = testInternal(name, strength, constrained, modelFile, constraintFile, mode);
		long end = System.currentTimeMillis();
		// Tab-separated test count, elapsed seconds including file reading, and covered
		// combinations, with a trailing tab.
		return ipog.getTestSet().getNumOfTests() + "\t" + ((end - start) / 1000.0 + "\t" + ipog.getNumberOfCoveredCombos() + "\t");
	}

	public static IPOG testInternal(String name, int strength, boolean constrained, String modelFile,
			String constraintFile, FTChecker.Mode mode) {
		long start = System.currentTimeMillis();
		int[] domains = getDomains(modelFile);
		ArrayList<Parameter> parameters = new ArrayList<Parameter>();
		for (int i = 0; i < domains.length; i++) {
			Parameter p = new Parameter("P" + i);
			for (int v = 0; v < domains[i]; v++) {
				p.addValue(String.valueOf(v));
			}
			p.setID(i);
			parameters.add(p);
		}
		int[] count = new int[domains.length];
		ArrayList<Tuple> oldFts = getForbiddenTuples(constraintFile, getOrderMap(parameters, parameters), getIndexToParamMap(domains), getIndexToValueMap(domains));
		for (Tuple t : oldFts) {
			for (int i = 0; i < t.size; i++) {
				count[t.getParam(i)] += t.size;
			}
		}
		// Copy taken before sorting so that getOrderMap can map original positions to sorted ones.
		ArrayList<Parameter> originalParams = new ArrayList<Parameter>(parameters);
		// Descending domain size; the sort is stable, so equal sizes keep file order.
		Collections.sort(parameters, new Comparator<Parameter>(){
			@Override
			public int compare(Parameter t1, Parameter t2) {
				return t2.getDomainSize() - t1.getDomainSize();
			}
		});
		int[] sortedDomains = new int[domains.length];
		for (int i=0;i<parameters.size();i++) {
			sortedDomains[i] = parameters.get(i).getDomainSize();
		}
		// The index maps use the unsorted domains because global value indices follow model-file
		// order; only the parameter numbers are remapped.
		ArrayList<Tuple> fts = getForbiddenTuples(constraintFile, getOrderMap(originalParams, parameters), getIndexToParamMap(domains), getIndexToValueMap(domains));
		if (!constrained) {
			// Unconstrained runs still read the constraint file but drop its tuples.
			fts.clear();
		}
		SUT sut = new SUT(parameters);
		sut.setName(modelFile);
		sut.addDefaultRelation(strength);
		
		// Extra relations of fixed strengths over fixed positions in the sorted list.
		if (modelFile.contains("relax")) {
			sut.addRelation(makeRelation(parameters, 4, new int[]{14,15,17,25}));
			sut.addRelation(makeRelation(parameters, 4, new int[]{28,14,19,10}));
			sut.addRelation(makeRelation(parameters, 4, new int[]{28,14,19,15}));
			sut.addRelation(makeRelation(parameters, 3, new int[]{14,5,19}));
			sut.addRelation(makeRelation(parameters, 2, new int[]{1,5}));
			sut.addRelation(makeRelation(parameters, 2, new int[]{3,28}));
		}
		
		// Each tuple becomes a disjunction such as "P3 != 1 || P0 != 2", which rules out exactly
		// that combination. The tuple's parameter is a sorted position, and get(param).getName()
		// turns it back into the original "P" name.
		if (mode == FTChecker.Mode.Solver) {
			ConstraintManager manager = new ConstraintManager(sut);
			manager.init();
			for (Tuple ft: fts) {
				String constraintStr = "";
				ArrayList<Parameter> usedParams = new ArrayList<Parameter>();
				for (int i=0;i<ft.size;i++) {
					int param = ft.getParam(i);
					int value = ft.getValue(i);
					if (i > 0) {
						constraintStr += " || ";
					}
					constraintStr += parameters.get(param).getName() + " != " + value;
					usedParams.add(parameters.get(param));
				}
				Constraint newConstraint = new Constraint(constraintStr, usedParams);
				manager.addConstraint(newConstraint);
			}
			IPOG ipog = new IPOG(sut, manager);
			ipog.progressOn = true;
			ipog.build();
			return ipog;
		}
		else {
			// FTChecker gets sortedDomains, so its domains line up with the remapped tuples.
			FTChecker checker = new FTChecker(sortedDomains, fts);
			checker.mode = mode;
			checker.preprocess();
			IPOG ipog = new IPOG(sut, checker);
			ipog.progressOn = false;
			ipog.build();
			TestSet ts = ipog.getTestSet();
			boolean valid = verify(ts, fts);
			long end = System.currentTimeMillis();
			// Time counted from the start of testInternal, including verification.
			System.out.println((end - start) + "ms, validity verified: " + valid);
			return ipog;
		}
	}

	public static String testSystem(String name, int strength, boolean constrained, FTChecker.Mode mode) {
		// Paths follow the benchmarks/benchmark_<name> naming.
		String modelFile = "benchmarks/benchmark_" + name + "_2way.model";
		String constraintFile = "benchmarks/benchmark_" + name + ".constraints";
		return test(name, strength, constrained, modelFile, constraintFile, mode);
	}	
	
	
	public static String testSystem(int strength, boolean constrained, FTChecker.Mode mode) {
		String result = strength + " " + mode + "\n";
		// Benchmarks 31 to 35 run before 1 to 30; each adds one line with its index and the string
		// from test.
		for (int i=31;i<=35;i++) {
			String modelFile = "benchmarks/benchmark_" + i + "_2way.model";
			String constraintFile = "benchmarks/benchmark_" + i + ".constraints";
			String s = test(String.valueOf(i), strength, constrained, modelFile, constraintFile, mode);
			result += i + "\t" + s + "\n";
		}

		for (int i=1;i<=30;i++) {
			String modelFile = "benchmarks/benchmark_" + i + "_2way.model";
			String constraintFile = "benchmarks/benchmark_" + i + ".constraints";
			String s = test(String.valueOf(i), strength, constrained, modelFile, constraintFile, mode);
			result += i + "\t" + s + "\n";
		}
		return result;
	}	

	public static String testPict(String fileName, int strength) {
		String s = "";
		// Runs pict on pict/<fileName> with /s and the strength passed through /o.
		String cmdline = "pict/pict pict/" + fileName + " /s /o:" + strength;
		long start = System.currentTimeMillis();
		try {
		   // Create a process.
		   Process p = Runtime.getRuntime().exec (cmdline);
		   // Console output.
		   BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
		   String line;
		   while ((line = input.readLine ()) != null) {
		       // Lines are joined with ":" so that the whole output can be split into fields
		       // below.
		       s += line + ":";
		   }
		   input.close ();
		   // Waits only after the output is fully read.
		   p.waitFor();
		}
		catch (Exception err) {
		   err.printStackTrace();
		}
		long end = System.currentTimeMillis();
		// Fields are split on colons plus surrounding whitespace; with more than four, field 3 is
		// taken as the size and field 1 as the covered tuples. Otherwise the raw joined output is
		// returned.
		String[] ss = s.split("\\s*:\\s*");
		if (ss.length > 4) {
			float time = (end-start) / 1000.0f;
			String size = ss[3];
			String coveredTuples = ss[1];
			s = size + "\t" + time + "\t" + coveredTuples; 
		}
		return s;
	}
	
	/**
	 * Expects files pict/<i>.txt, in the same benchmark order as testSystem.
	 */
	public static void testPict(int strength) {
		for (int i=31;i<=35;i++) {
			String s = testPict(i + ".txt", strength);
			System.out.println(i + "\t" + s);
		}
		for (int i=1;i<=30;i++) {
			String s = testPict(i + ".txt", strength);
			System.out.println(i + "\t" + s);
		}
	}
	
	
	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("Please specify 3 or 4 arguments in order: model_file constraint_file strength(1-6) [on-demand]");
			return;
		}
		String modelFile = args[0];
		String constraintFile = args[1];
		// Integer.valueOf throws NumberFormatException on a non-numeric strength.
		int strength = Integer.valueOf(args[2]);
		FTChecker.Mode mode = FTChecker.Mode.AllFT;
		// "on-demand" in any case selects LazyFT; anything else keeps AllFT. Runs are always
		// constrained.
		if (args.length > 3 && args[3].equalsIgnoreCase("on-demand"))
			mode = FTChecker.Mode.LazyFT;
		IPOG ipog = testInternal("test", strength, true, modelFile, constraintFile, mode);
		
		TestSet ts = ipog.getTestSet();
		System.out.println("Reordered Parameters:");
		for (Parameter p : ts.getParams()) {
			// IDs are original indices from setID, printed in sorted order, so they show how the
			// columns of the test set map back to the model file.
			System.out.print(p.getID() + " ");
		}
		System.out.println("\nTest Set:");
		System.out.println(ts.toString());
	}
}
