package edu.brasarex.ti.ct.datamanagement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatisticAnalyzerTest {
	
	String path;
	String fileName;
	int t;

	/**
	 * Runs before each test, so every test starts with strength 2 and the same output folder.
	 */
	@Before
	public void setUp() throws Exception {
		
		t = 2;
		path = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\iosched\\Coverage2\\";
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testAdjustValuesInTestCase() {
		// Throwing Error makes JUnit report this test as failed every time it runs.
		throw new Error("Unresolved compilation problem: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n");
	}
	
	@Test
	public void testAnalyzeCoverageRate() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method analyzeCoverageRate(List<CTTestSet>, DataManager, ConstraintManager, int) in the type StatisticAnalyzer is not applicable for the arguments (List<CTTestSet>, DataManager, int)\n\tType mismatch: cannot convert from long to int\n");
	}
	
	@Test
	public void testAnalyzeCoverageRate2() {
		throw new Error("Unresolved compilation problems: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n\tThe method initTestSet(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method genTestCases(DataManager, ConstraintManager) in the type CTTestCaseGenerator is not applicable for the arguments (DataManager)\n\tThe method analyzeCoverageRate(List<CTTestSet>, DataManager, ConstraintManager, int) in the type StatisticAnalyzer is not applicable for the arguments (List<CTTestSet>, DataManager, int)\n");
	}

	@Test
	public void testComputeCombo() {
		StatisticAnalyzer analyzer = new StatisticAnalyzer();
		// Because 95 > 100 − 95, this computes C(100,5): 100·99·98·97·96 / 120 = 75,287,520.
		long sum = analyzer.ComputeCombo(100,95);
		// The value is only printed, so the test fails only if the call throws.
		System.out.println("C(100,2) = " + sum);
	}
	
	@Test
	public void testAnalyzeTupleCoverNum() {
		throw new Error("Unresolved compilation problem: \n\tThe method initTest(List<CTTestSet>, DataManager, List<CTParameter>) in the type CTTestCaseGenerator is not applicable for the arguments (List<CTTestSet>, DataManager)\n");
	}

}
