/*
 * Checks that TestSetWrapper writes one small test set as CSV, Excel, NIST and numeric text, and
 * reads CSV files back into a SUT. setUp builds a system with two inputs and two outputs. OS has
 * type 1, whose values come out quoted in CSV, and the second test holds -1 for Mem, which each
 * format must show as a don't-care. Each test writes through the wrapper to a file from the
 * TemporaryFolder rule and then inspects that file's lines, cells or parse result.
 */
package edu.torvilio.cse.fireeye.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.torvilio.cse.fireeye.service.engine.IPOG;
import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestSetWrapperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SUT sut;
	private TestSetWrapper wrapper;

	/**
	 * Values are added in argument order, so each value's index is its position among the varargs;
	 * that index is what the test arrays hold.
	 */
	private static Parameter param(String name, int id, String... values) {
		Parameter p = new Parameter(name);
		for (String v : values) {
			p.addValue(v);
		}
		p.setID(id);
		return p;
	}

	/** Inputs OS (quoted type) and Mem, outputs Verdict and Time; test 2 does not care about Mem. */
	@Before
	public void setUp() {
		Parameter os = param("OS", 0, "Linux", "Win, 11");
		os.setParamType(1);
		sut = new SUT(new ArrayList<Parameter>(Arrays.asList(os, param("Mem", 1, "4", "8"))));
		sut.setName("S");
		sut.getOutputParameters().add(param("Verdict", 2, "pass", "fail"));
		sut.getOutputParameters().add(param("Time", 3, "1s", "2s"));
		TestSet ts = new TestSet(sut.getParams(), sut.getOutputParameters());
		// Rows run over inputs, then outputs: {0, 1, 0, 1} is OS=Linux, Mem=8, Verdict=pass,
		// Time=2s, and the second row's -1 leaves Mem unassigned.
		ts.addTest(new int[] { 0, 1, 0, 1 });
		ts.addTest(new int[] { 1, -1, 1, 0 });
		wrapper = new TestSetWrapper(ts, sut);
	}

	private List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	private File write(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void csvOfGeneratedSetReadsBackAsCsvR() throws Exception {
		ArrayList<Parameter> ps = new ArrayList<Parameter>();
		for (int i = 0; i < 4; i++) {
			ps.add(param("P" + i, i, "a", "b"));
		}
		SUT s = new SUT(ps);
		// A single relation of strength 3 over all four parameters, so IPOG must cover every 3-way
		// combination.
		s.addDefaultRelation(3);
		IPOG ipog = new IPOG(s, s.getConstraintManager());
		ipog.build();
		TestSet generated = ipog.getTestSet();
		File csv = tmp.newFile();
		new TestSetWrapper(generated, s).outputInCSVFormat(csv.getPath());

		List<String> all = lines(csv);
		assertTrue(all.contains("#Degree of interaction coverage: 3"));
		// Dropping comment and blank lines leaves one header plus one row per test, which is the
		// layout CSV_R_FORMAT reads.
		List<String> rows = all.stream().filter(l -> !l.startsWith("#") && !l.isEmpty())
				.collect(Collectors.toList());
		assertEquals("P0,P1,P2,P3", rows.get(0));
		assertEquals(generated.getNumOfTests() + 1, rows.size());

		File csvR = write(String.join("\n", rows));
		TestSet read = new TestSetWrapper(s).readTestSet(csvR.getPath(), TestSetWrapper.CSV_R_FORMAT);
		// readTestSet also installs what it reads as the SUT's existing test set and returns that
		// same object.
		assertSame(read, s.getExistingTestSet());
		assertEquals(generated.getNumOfTests(), read.getNumOfTests());
		for (int i = 0; i < read.getNumOfTests(); i++) {
			assertArrayEquals(generated.getTest(i), read.getTest(i));
		}
	}

	@Test
	public void csvQuotesTypeOneValuesAndStarsDontCare() throws Exception {
		File csv = tmp.newFile();
		wrapper.outputInCSVFormat(csv.getPath());
		List<String> all = lines(csv);
		// Only the inputs appear below the header. "Win, 11" stays one cell because the type 1
		// quoting encloses its comma, and the don't-care becomes *.
		int header = all.indexOf("OS,Mem");
		assertEquals(Arrays.asList("\"Linux\",8", "\"Win, 11\",*"), all.subList(header + 1, all.size()));
	}

	@Test
	public void excelHasNumberedRowsValuesAndStars() throws Exception {
		File xls = tmp.newFile("t.xls");
		wrapper.outputInExcelFormat(xls.getPath());
		Workbook wb = Workbook.getWorkbook(xls);
		Sheet sheet = wb.getSheet(0);
		// The sheet name is the SUT name followed by "-Test Set"; its first column numbers the
		// tests from 0.
		assertEquals("S-Test Set", sheet.getName());
		String[][] expected = { { "Test Case#", "OS", "Mem" }, { "0", "Linux", "8" }, { "1", "Win, 11", "*" } };
		for (int r = 0; r < expected.length; r++) {
			for (int c = 0; c < 3; c++) {
				// jxl's getCell takes the column first, then the row.
				assertEquals(expected[r][c], sheet.getCell(c, r).getContents());
			}
		}
		wb.close();
	}

	@Test
	public void nistAndNumericWriteValuesAndDontCares() throws Exception {
		File nist = tmp.newFile();
		wrapper.outputInNistFormat(nist.getPath());
		List<String> n = lines(nist);
		// The second test's values start two lines below its header. Parameters are numbered from
		// 1, with the outputs after the inputs and -1 printed as "(don't care)".
		int second = n.indexOf("Configuration #2:");
		assertEquals(Arrays.asList("1 = OS=Win, 11", "2 = (don't care)", "3 = Verdict=fail", "4 = Time=1s"),
				n.subList(second + 2, second + 6));
		assertTrue(n.contains("Mem:[4, 8]"));

		File num = tmp.newFile();
		wrapper.outputInNumericFormat(num.getPath());
		List<String> m = lines(num);
		// Each numeric row is the raw value indices, each followed by a space, with -1 written as
		// *.
		assertEquals(Arrays.asList("0 1 0 1 ", "1 * 1 0 "), m.subList(m.size() - 2, m.size()));
	}

	@Test
	public void consoleExportsLeaveStandardOutputOpen() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buf);
		System.setOut(out);
		try {
			wrapper.outputInNistFormat();
			wrapper.outputInNumericFormat();
			System.out.print("after");
		} finally {
			// Restoring in finally keeps a failed export from leaving System.out pointed at the
			// buffer for later tests.
			System.setOut(old);
		}
		// A closed PrintStream sets its error flag on the later print, so a false here shows that
		// the console exports did not close standard output.
		assertFalse(out.checkError());
		String s = buf.toString();
		assertTrue(s.contains("4 = Time=1s") && s.contains("1 * 1 0 ") && s.endsWith("after"));
	}

	@Test
	public void readsCsvRcInHeaderOrder() throws Exception {
		// CSV-RC rows start with a row number and name their columns in any order, outputs
		// included. " OS" still matches after its leading space, the blank line is skipped, and
		// Time is absent.
		File f = write("#,Verdict,Mem, OS\n\n1,fail,4,Linux\n2,*,*,Linux\n");
		TestSet read = wrapper.readTestSet(f.getPath(), TestSetWrapper.CSV_RC_FORMAT);
		assertSame(read, sut.getExistingTestSet());
		// Row 1 maps by name to OS=Linux(0), Mem=4(0), Verdict=fail(1), with Time left at -1; row
		// 2's stars also become -1.
		assertArrayEquals(new int[] { 0, 0, 1, -1 }, read.getTest(0));
		assertArrayEquals(new int[] { 0, -1, -1, -1 }, read.getTest(1));
	}

	@Test
	public void reportsUnknownParameterAndValue() throws Exception {
		String[][] cases = { { "OS,Disk\nLinux,4\n", "Parameter Disk does not exist in system configuration." },
				{ "OS,Mem\nLinux,4\n\nLinux,16\n", "Invalid parameter value: 16 for parameter Mem in line 2." } };
		for (String[] c : cases) {
			try {
				wrapper.readTestSet(write(c[0]).getPath(), TestSetWrapper.CSV_R_FORMAT);
				fail(c[1]);
			} catch (OperationServiceException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
