package examples;

import edu.torvilio.cse.fireeye.common.Constraint;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.common.SUT;
import edu.torvilio.cse.fireeye.common.TestSet;
import edu.torvilio.cse.fireeye.common.TestSetWrapper;
import edu.torvilio.cse.fireeye.service.constraint.ConstraintManager;
import edu.torvilio.cse.fireeye.service.engine.IPOG;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a 2-way test set for a small configuration model with one constraint, writes it with
 * TestSetWrapper as CSV, Excel, NIST and numeric text, then imports the CSV rows (without the
 * comment lines, i.e. CSV-R) back into the SUT and prints the imported set.
 * Usage: TestSetWrapperExample [output folder] (default: the working folder)
 */
public class TestSetWrapperExample {

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : ".");
		dir.mkdirs();

		String[][] model = { { "OS", "Windows", "Linux", "Mac" },
				{ "Browser", "Chrome", "Firefox", "Safari" },
				{ "Memory", "4", "8", "16" }, { "Cores", "1", "2" } };
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		for (int i = 0; i < model.length; i++) {
			Parameter p = new Parameter(model[i][0]);
			for (int v = 1; v < model[i].length; v++) {
				p.addValue(model[i][v]);
			}
			p.setID(i);
			params.add(p);
		}
		SUT sut = new SUT(params);
		sut.setName("Config");
		sut.addDefaultRelation(2);

		// 2 cores need more than 4 GB of memory.
		ConstraintManager manager = sut.getConstraintManager();
		manager.init();
		ArrayList<Parameter> used = new ArrayList<Parameter>();
		used.add(params.get(2));
		used.add(params.get(3));
		manager.addConstraint(new Constraint("Memory > 4 || Cores != 2", used));

		IPOG ipog = new IPOG(sut, manager);
		ipog.build();
		TestSet ts = ipog.getTestSet();

		TestSetWrapper wrapper = new TestSetWrapper(ts, sut);
		File csv = new File(dir, "tests.csv");
		wrapper.outputInCSVFormat(csv.getPath());
		wrapper.outputInExcelFormat(new File(dir, "tests.xls").getPath());
		wrapper.outputInNistFormat(new File(dir, "tests-nist.txt").getPath());
		wrapper.outputInNumericFormat(new File(dir, "tests-numeric.txt").getPath());
		System.out.println(ts.getNumOfTests() + " tests written to " + dir.getPath()
				+ ": tests.csv, tests.xls, tests-nist.txt, tests-numeric.txt");

		File csvR = new File(dir, "tests-r.csv");
		List<String> rows = new ArrayList<String>();
		for (String line : Files.readAllLines(csv.toPath())) {
			if (!line.startsWith("#")) {
				rows.add(line);
			}
		}
		Files.write(csvR.toPath(), rows);
		TestSet imported = new TestSetWrapper(sut).readTestSet(csvR.getPath(), TestSetWrapper.CSV_R_FORMAT);
		System.out.println("Imported " + imported.getNumOfTests() + " tests from " + csvR.getPath() + ":");
		System.out.println(imported);
	}
}
