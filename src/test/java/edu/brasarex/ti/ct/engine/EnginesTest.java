/*
 * Each test copies a sample input to the exact relative name a program reads and starts that
 * program's main in a separate JVM, with the scratch folder as working directory. It requires exit
 * code 0, then checks the files the program wrote or the counts it printed. assertCovers rereads
 * the sample model itself and checks generated rows against it: no row may hold a forbidden tuple
 * of its own model, and each valid pair must be covered. describe reduces a parsed input to one
 * comparable string.
 */
package edu.brasarex.ti.ct.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.AppFileReader;
import edu.brasarex.ti.ct.ctinterface.convertSplEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts each CSV-driven program in its own JVM in a scratch folder holding the shipped samples
 * under the names it reads, as the README does.
 */
public class EnginesTest {
	/**
	 * Folder prefix under which the SPL programs read and write. The tests copy samples to names
	 * that begin with it, inside the scratch folder.
	 */
	static final String SPL = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Feature_Models\\exp20190706\\";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String start(File dir, Class<?> main, String... args) throws Exception {
		// Class path entries are made absolute because the child JVM runs in the scratch folder,
		// where relative entries would resolve differently. The leading separator is dropped by
		// substring(1).
		String cp = "";
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp += File.pathSeparator + new File(entry).getAbsolutePath();
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				cp.substring(1), main.getName()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, and the output is read to the end before
		// waitFor. The assertion message then shows everything the program printed, and the child
		// cannot block on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static void copy(String sample, File dir, String name) throws Exception {
		Files.copy(Path.of("samples", sample), dir.toPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
	}

	static int printed(String out, String label) {
		// Finds the first occurrence of the label, an optional space and a number, parses it as a
		// double and truncates it: "Coverage rate in IPOGM: 1.0" gives 1. The test fails when the
		// label is absent.
		Matcher m = Pattern.compile(Pattern.quote(label) + " ?(-?[0-9.]+)").matcher(out);
		assertTrue(label + " missing in\n" + out, m.find());
		return (int) Double.parseDouble(m.group(1));
	}

	/** Every t-way tuple that no forbidden tuple of some model holding its parameters lies in is in a test of such a model; no test holds a forbidden tuple of its own model. */
	static void assertCovers(Map<String, List<Map<String, String>>> tests) throws Exception {
		// The models and their local forbidden tuples come from the sample input itself, read from
		// samples/. tests maps each model name to its rows, each row a map from parameter name to
		// value string.
		AppFileReader in = new AppFileReader();
		in.readCTInputFile("samples/", "ct_input.csv");
		for (CTTestSet ts : in.getTestSets())
			for (Map<String, String> row : tests.get(ts.getSetName()))
				for (CTTuple f : ts.getLocalTuples())
					assertTrue(row + " holds " + f, !holds(row, f, in));
		// Only pairs are checked, since the runs use strength 2. A pair is valid when at least one
		// model holding both parameters has no local forbidden tuple within it. It is covered when
		// some row of such a model contains both entries.
		for (CTTestSet ts : in.getTestSets())
			for (int a = 0; a < ts.getParaSet().size(); a++)
				for (int b = a + 1; b < ts.getParaSet().size(); b++)
					for (String va : ts.getParaSet().get(a).getValueSet())
						for (String vb : ts.getParaSet().get(b).getValueSet()) {
							Map<String, String> pair = new HashMap<String, String>();
							pair.put(ts.getParaSet().get(a).getName(), va);
							pair.put(ts.getParaSet().get(b).getName(), vb);
							boolean valid = false, covered = false;
							for (CTTestSet other : in.getTestSets()) {
								if (!other.getParaSet().contains(ts.getParaSet().get(a)) || !other.getParaSet().contains(ts.getParaSet().get(b)))
									continue;
								boolean ok = true;
								// row.get gives null for a parameter outside the pair, so only
								// forbidden tuples built from the two parameters can rule the pair
								// out.
								for (CTTuple f : other.getLocalTuples())
									ok &= !holds(pair, f, in);
								valid |= ok;
								for (Map<String, String> row : tests.get(other.getSetName()))
									covered |= row.entrySet().containsAll(pair.entrySet());
							}
							assertTrue(pair + " not covered", !valid || covered);
						}
	}

	/**
	 * Each pair of f is turned, through the reader's global parameter list, into a parameter name
	 * and value string and compared with the row's entry. A missing entry never matches.
	 */
	static boolean holds(Map<String, String> row, CTTuple f, AppFileReader in) {
		for (int i = 0; i < f.getTupleSize(); i++) {
			String p = in.getParams().get(f.getPair(i).getPIndex()).getName();
			if (!in.getParams().get(f.getPair(i).getPIndex()).getValue(f.getPair(i).getVIndex()).equals(row.get(p)))
				return false;
		}
		return true;
	}

	@Test
	public void constraintsEngineWritesSummaryAndCoveringTestsPerModel() throws Exception {
		// Algorithm 1 must write IPOG and IPOGPO results, and algorithm 2 must write IPOGMM
		// results plus a shared VC ratio file. Each run gets a fresh folder.
		for (String algo : new String[] { "1", "2" }) {
			File dir = tmp.newFolder();
			copy("ct_input.csv", dir, "ct\\iosched\\iosched_Coverage2.csv");
			start(dir, ConstraintsEngine.class, "ct", "2", algo, "iosched", "Coverage2", "group0");
			Path outPath = dir.toPath();
			String prefix = "ct\\iosched\\iosched_Coverage2\\";
			for (String alg : algo.equals("1") ? new String[] { "IPOG", "IPOGPO" } : new String[] { "IPOGMM" }) {
				Map<String, List<Map<String, String>>> tests = new HashMap<String, List<Map<String, String>>>();
				int n = 0;
				for (String model : new String[] { "Login", "Settings", "Sync" }) {
					// Each model file starts with the strength section and a blank line. The
					// header row names the columns, and each later line is one test, split on
					// commas by column.
					List<String> lines = Files.readAllLines(outPath.resolve(prefix + alg + "_2way_" + model + "_.csv"));
					assertEquals(Arrays.asList("[coverage strength]", "2", ""), lines.subList(0, 3));
					String[] head = lines.get(3).split(",");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (String line : lines.subList(4, lines.size())) {
						Map<String, String> row = new LinkedHashMap<String, String>();
						for (int i = 0; i < head.length; i++)
							row.put(head[i], line.split(",")[i]);
						rows.add(row);
					}
					tests.put(model, rows);
					n += rows.size();
				}
				assertCovers(tests);
				// The first summary line holds the strength in field 0 and, in field 2, the total
				// number of tests over the three models.
				String[] summary = Files.readAllLines(outPath.resolve(prefix + "summary_" + alg + "_2way.csv")).get(0).split(",");
				assertEquals("2", summary[0]);
				assertEquals(n, Integer.parseInt(summary[2]));
			}
			if (algo.equals("2")) {
				List<String> ratio = Files.readAllLines(outPath.resolve(prefix + "sharedVCRatio_2way.csv"));
				assertEquals("[shared VC Ratio]", ratio.get(0));
				double r = Double.parseDouble(ratio.get(1));
				assertTrue("shared VC ratio " + r, r > 0 && r < 1);
			}
		}
	}

	@Test
	public void twayEnginePrintsCountsOfTheGeneratedSets() throws Exception {
		File dir = tmp.getRoot();
		// TwayEngine takes no arguments and reads this fixed name.
		copy("ct_input.csv", dir, "D:\\Projects\\Inputs\\IPOGMM\\twayTesting\\iosched\\iosched_Coverage4.csv");
		String out = start(dir, TwayEngine.class);
		int n = printed(out, "IPOG-M test case number:");
		// The printed IPOG-M total must equal the sum of the per-model counts for Login, Settings
		// and Sync.
		assertEquals(n, printed(out, "Login:") + printed(out, "Settings:") + printed(out, "Sync:"));
		assertTrue(out, n >= 9);
		assertTrue(out, out.contains("Coverage rate in IPOGM: 1.0"));
	}

	@Test
	public void splEngineWritesAsManyTestsAsItPrintsAndChecksTheLookupSuite() throws Exception {
		File dir = tmp.getRoot();
		copy("spl/spl_model.csv", dir, SPL + "modified\\2way\\default_sut_1054_2way_forbdden.csv");
		copy("spl/lookup.csv", dir, SPL + "LOOKUP_EXP\\model_u1054.xml.2way.csv");
		String out = start(dir, SplEngine.class);
		assertEquals(3, printed(out, "Input models:"));
		assertTrue(out, out.contains("100 % Coverage rate by look up: "));
		int rows = 0;
		String previous = "";
		// Counting skips section headers starting with "[", the line right after each header and
		// lines made of two quote characters. What remains must equal the printed IPOG-M test
		// count.
		for (String line : Files.readAllLines(dir.toPath().resolve(SPL + "modified\\2way\\default_sut_1054_2way_forbdden_unconstrained_tests.csv"))) {
			if (!line.startsWith("[") && !previous.startsWith("[") && !line.equals("\"\""))
				rows++;
			previous = line;
		}
		assertEquals(printed(out, "IPOG-M test case number:"), rows);
	}

	@Test
	public void convertSplEngineOutputReadsBackWithTheSameModelsAndForbiddenTuples() throws Exception {
		File dir = tmp.getRoot();
		copy("spl/spl_model.csv", dir, SPL + "modified\\6way\\default_sut_960_6way.csv");
		start(dir, convertSplEngine.class);
		// The converted file is parsed again and compared with the original sample: the same
		// strength, and the same models, parameter values and forbidden tuples. It must also
		// contain the given negated expression.
		AppFileReader in = new AppFileReader(), back = new AppFileReader();
		in.readCTInputFile("samples/spl/", "spl_model.csv");
		back.readCTInputFile(dir + "/", SPL + "modified\\6way\\default_sut_960_6way_forbdden.csv");
		assertEquals(in.getStrength(), back.getStrength());
		assertEquals(describe(in), describe(back));
		assertTrue(describe(back), describe(back).contains("Payment!=Card&&Shipping!=Express"));
	}

	/**
	 * Produces one line per model: its name, each parameter with its value set, and each local
	 * forbidden tuple as a bracketed logical expression. Order is kept, so equal strings also mean
	 * the same order.
	 */
	static String describe(AppFileReader r) {
		StringBuilder s = new StringBuilder();
		for (CTTestSet ts : r.getTestSets()) {
			s.append(ts.getSetName()).append(':');
			ts.getParaSet().forEach(p -> s.append(p.getName()).append(p.getValueSet()).append(' '));
			ts.getLocalTuples().forEach(f -> s.append('[').append(f.toLogicalExpression(r.getParams())).append(']'));
			s.append('\n');
		}
		return s.toString();
	}
}
