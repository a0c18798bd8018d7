package edu.brasarex.ti.ct.ctinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;
import edu.brasarex.ti.ct.datamanagement.StatisticAnalyzer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the CTE models in src/test/resources/cte: p1, p2 and p3 share Start (no classification),
 * Login and Search; p3 repeats Login; p4 lies inside p1 and its second test has a short Marks list.
 * Each model also holds hand-written tests. As for the engines on Linux, a folder string ends with
 * a backslash: it names a directory that lists the files, and each file is read from folder + name.
 */
public class CteFileResolverTest {
/**
 * These test cases check whether the data reading mechanism works or not.
 * 
 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	int t;
	String path;
	ConstraintManager cMgr;
	                                      
	@Before
	public void setUp() throws Exception {
		t = 2;
		/* the data path */
		path = tmp.getRoot() + "/cte\\";
		new File(path).mkdir();
		for (String name : new String[] {"p1.cte", "p2.cte", "p3.cte", "p4.cte"}) {
			Path data = Paths.get(getClass().getResource("/cte/" + name).toURI());
			Files.copy(data, Paths.get(path, name));
			Files.copy(data, Paths.get(path + name));
		}
	}

	/**
	 * To verify whether we can read the information of Elements
	 * To read CTE file
	 */
	@Test
	public void testReadElements() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			new CteFileResolver(t).readElements(path + "p1.cte", 0);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed.contains("Event: Sort"));
		assertTrue(printed.contains("Values: c6"));
		assertTrue(printed.contains("Number of test cases in path: 3"));
		assertTrue(printed.contains("Test case values: c6 c4 c1"));
	}
	
	/**
	 * To verify whether we can get all the .cte file of the paths
	 */
	@Test
	public void testFindFiles(){
		CteFileResolver resolver = new CteFileResolver(t);
		assertEquals(4, resolver.findFiles(path));
		List<String> names = Arrays.asList(resolver.getCteFilesNames());
		Collections.sort(names);
		assertEquals(Arrays.asList("p1.cte", "p2.cte", "p3.cte", "p4.cte"), names);
	}
	
	/**
	 * To count all test cases number in folder
	 */
	@Test
	public void testCountAllTestCaseNum(){
		assertEquals(11, new CteFileResolver(t).countAllTestCaseNum(path));
	}

	/**
	 * To verify whether we can construct test input models with test cases
	 */
	@Test
	public void testConstructTestSet(){
		CTTestSet ts = new CteFileResolver(t).constructCTInputSet(path + "p3.cte", 0);
		assertEquals("M3", ts.getSetName());
		List<CTParameter> paras = ts.getParaSet();
		assertEquals("[Start, Login, Filter, Login]", names(paras).toString());
		assertEquals(Arrays.asList("action"), paras.get(0).getValueSet());
		assertEquals(Arrays.asList("open", "closed"), paras.get(2).getValueSet());
		assertSame(paras.get(1), paras.get(3));
	}
	
	/**
	 * To verify whether we can construct multi-test input models with shared parameters
	 */
	@Test
	public void testConstructInputSets(){
		CteFileResolver resolver = new CteFileResolver(t);
		List<CTTestSet> testSets = resolver.constructInputSets(path);
		List<String> params = names(resolver.getAllParams());
		Collections.sort(params);
		assertEquals("[Export, Filter, Login, Search, Sort, Start]", params.toString());
		// p4 is a sub model of p1 and is removed
		assertEquals(3, testSets.size());
		for (CTTestSet ts : testSets) {
			assertTrue(ts.getSetName().matches("M[123]"));
			// Start and Login are one parameter object in every set
			assertSame(testSets.get(0).getParaSet().get(0), ts.getParaSet().get(0));
			assertSame(testSets.get(0).getParaSet().get(1), ts.getParaSet().get(1));
		}
	}
	
	/**
	 * Reads one .cte file into an input set with its test cases
	 */
	@Test
	public void testConstructOpInputSet(){
		CTTestSet ts = new CteFileResolver(t).constructOpInputSet(path + "p1.cte", 0);
		assertEquals("p1", ts.getSetName());
		// the event without classification is left out
		assertEquals("[Login, Search, Sort]", names(ts.getParaSet()).toString());
		assertEquals("[admin empty asc, guest word asc, admin word desc]", tests(ts).toString());
		// a test case whose Marks length differs from the model drops all tests of the file
		ts = new CteFileResolver(t).constructOpInputSet(path + "p4.cte", 0);
		assertEquals(2, ts.getParaSet().size());
		assertEquals(0, ts.getTestsNum());
	}
	
	/**
	 * The CTEngine flow: IPOG-M over the models, its tests written as CTE files cover every pair,
	 * and the hand-written tests of the models cover 18 of 24 pairs
	 */
	@Test
	public void testConstructOPInputSets() throws Exception {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = generate(resolver);
		assertEquals(1.0, new StatisticAnalyzer().analyzeCoverageRate(dMgr.getSetOfTS(), dMgr, cMgr, 2), 0);
		String out = tmp.newFolder("IPOGM") + "/";
		resolver.outputAsCTEFiles(out, 3, dMgr);
		List<String> uncovered = new ArrayList<String>();
		assertEquals(1.0, coverage(out, uncovered), 0);
		assertEquals(0, uncovered.size());

		// shared Login x Search counts once: 4 + p1 8 + p2 8 + p3 Login x Filter 4
		assertEquals(0.75, coverage(path, uncovered), 1e-9);
		Collections.sort(uncovered);
		assertEquals("[Export.pdf Login.guest, Export.pdf Search.empty, Filter.closed Login.guest, "
				+ "Login.guest Search.empty, Login.guest Sort.desc, Search.empty Sort.desc]", uncovered.toString());
	}
	
	/**
	 * The tests written by outputAsCTEFiles are read back unchanged
	 */
	@Test
	public void testOutputFile() throws Exception {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = generate(resolver);
		String out = tmp.newFolder("IPOGM") + "/";
		resolver.outputAsCTEFiles(out, 3, dMgr);
		List<CTTestSet> read = new CteFileResolver(t).constructOPInputSets(out);
		assertEquals(3, read.size());
		for (CTTestSet ts : dMgr.getSetOfTS()) {
			List<String> written = new ArrayList<String>();
			int[] pOrders = ts.getParaOrders();
			for (CTTestCase tc : ts.getTestCases()) {
				String test = "";
				for (int j = 0; j < pOrders.length; j++) {
					String v = ts.getParaSet().get(j).getValue(tc.getPair(pOrders[j]).getVIndex());
					test += v.equals("action") ? "" : " " + v;
				}
				written.add(test.trim());
			}
			int found = 0;
			for (CTTestSet back : read) {
				if (back.getSetName().endsWith("IPOGMM_2_way" + ts.getSetName())) {
					assertEquals(written, tests(back));
					found++;
				}
			}
			assertEquals(1, found);
		}
	}

	/**
	 * Forbidden tuples written by outputFTuples are read back by readFTupleFiles
	 */
	@Test
	public void testFTupleFiles() {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = new DataManager(t);
		new CTTestCaseGenerator().initTest(resolver.constructInputSets(path), dMgr, resolver.getAllParams());
		CTTuple fTuple = new CTTuple(new int[] {dMgr.findPIndex("Sort"), dMgr.findPIndex("Login")}, new int[] {1, 0});
		resolver.outputFTuples(tmp.getRoot() + "/", "ft.txt", Arrays.asList(fTuple, fTuple), dMgr);
		List<CTTuple> read = resolver.readFTupleFiles(tmp.getRoot() + "/ft.txt");
		assertEquals(2, read.size());
		assertEquals("<Sort.desc, Login.admin>", read.get(1).toString2(dMgr));
	}

	/** Each pair of a test read by the operation path names its parameter's pool position */
	@Test
	public void testOpTestCasePIndex() {
		CteFileResolver resolver = new CteFileResolver(t);
		CTTestSet ts = resolver.constructOpInputSet(path + "p1.cte", 0);
		for (int i = 0; i < ts.getParaSet().size(); i++) {
			assertEquals(resolver.getAllParams().indexOf(ts.getParaSet().get(i)), ts.getTestCases().get(0).getPair(i).getPIndex());
		}
	}

	/** A file without the Tree structure is skipped by the operation path */
	@Test
	public void testOPInputSetsSkipNoTree() throws Exception {
		new File(path, "x.cte").createNewFile();
		Files.write(Paths.get(path + "x.cte"), "<cte/>".getBytes());
		assertEquals(4, new CteFileResolver(t).constructOPInputSets(path).size());
	}

	/** A file that fails to parse counts no tests and moves no other file's tree */
	@Test
	public void testUnparsableFile() throws Exception {
		new File(path, "x.cte").createNewFile();
		Files.write(Paths.get(path + "x.cte"), "x".getBytes());
		assertEquals(11, new CteFileResolver(t).countAllTestCaseNum(path));
	}

	/** A set whose test group id is not a number is not written; the others are */
	@Test
	public void testOutputBadGroupId() throws Exception {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = generate(resolver);
		resolver.rootNodes.get(dMgr.getSetOfTS().get(0).getIndex()).element("TestGroup").element("TestGroup").addAttribute("id", "cx");
		File out = tmp.newFolder("IPOGM");
		resolver.outputAsCTEFiles(out + "/", 3, dMgr);
		assertEquals(2, out.list().length);
	}

	/** A tree without test group is written unchanged */
	@Test
	public void testOutputNoTestGroup() throws Exception {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = generate(resolver);
		Element root = resolver.rootNodes.get(dMgr.getSetOfTS().get(0).getIndex());
		root.remove(root.element("TestGroup"));
		File out = tmp.newFolder("IPOGM");
		resolver.outputAsCTEFiles(out + "/", 3, dMgr);
		assertEquals(3, out.list().length);
	}

	/** The written file is in UTF-8, as it declares, whatever the platform's charset */
	@Test
	public void testOutputUtf8() throws Exception {
		CteFileResolver resolver = new CteFileResolver(t);
		DataManager dMgr = generate(resolver);
		CTTestSet ts = dMgr.getSetOfTS().get(0);
		resolver.rootNodes.get(ts.getIndex()).element("Tree").addAttribute("name", "Caf\u00e9");
		String out = tmp.newFolder("IPOGM") + "/";
		resolver.outputAsCTEFiles(out, 3, dMgr);
		byte[] written = Files.readAllBytes(Paths.get(out + "IPOGMM_2_way" + ts.getSetName() + ".cte"));
		assertTrue(new String(written, StandardCharsets.UTF_8).contains("Caf\u00e9"));
	}

	/** IPOG-M over the models of path, as CTEngine runs it */
	private DataManager generate(CteFileResolver resolver) {
		DataManager dMgr = new DataManager(t);
		CTTestCaseGenerator gen = new CTTestCaseGenerator();
		assertTrue(gen.initTest(resolver.constructInputSets(path), dMgr, resolver.getAllParams()));
		cMgr = new ConstraintManager(dMgr, new ArrayList<CTTuple>());
		assertTrue(dMgr.createSharedComboSet(cMgr));
		assertTrue(gen.initTestSet(dMgr, cMgr));
		gen.genTestCases(dMgr, cMgr);
		return dMgr;
	}

	/** The coverage rate of the tests in folder, as CTEngine computes it; adds the uncovered tuples */
	private double coverage(String folder, List<String> uncovered) {
		CteFileResolver r = new CteFileResolver(t);
		DataManager dMgr = new DataManager(t);
		List<CTTestSet> list_ts = r.constructOPInputSets(folder);
		new CTTestCaseGenerator().initTest(list_ts, dMgr, r.getAllParams());
		assertTrue(dMgr.createSharedComboSet(cMgr));
		StatisticAnalyzer sar = new StatisticAnalyzer();
		double rate = sar.analyzeCoverageRate(list_ts, dMgr, cMgr, 1);
		List<CTTuple> tuples = new ArrayList<CTTuple>(sar.getUncoveredSharedTuples());
		tuples.addAll(sar.getUncoveredUniqueTuples());
		for (CTTuple tuple : tuples) {
			List<String> pairs = new ArrayList<String>();
			for (CTPVPair pair : tuple.getAllPairs()) {
				pairs.add(dMgr.getGParaSet().getParaName(pair) + "." + dMgr.getGParaSet().getParaValue(pair));
			}
			Collections.sort(pairs);
			uncovered.add(String.join(" ", pairs));
		}
		return rate;
	}

	private static List<String> names(List<CTParameter> params) {
		List<String> names = new ArrayList<String>();
		for (CTParameter p : params) {
			names.add(p.getName());
		}
		return names;
	}

	/** The value names of each test, in the order of the set's parameters */
	private static List<String> tests(CTTestSet ts) {
		List<String> tests = new ArrayList<String>();
		for (CTTestCase tc : ts.getTestCases()) {
			String test = "";
			for (int i = 0; i < tc.getTupleSize(); i++) {
				test += " " + ts.getParaSet().get(i).getValue(tc.getPair(i).getVIndex());
			}
			tests.add(test.trim());
		}
		return tests;
	}
}
