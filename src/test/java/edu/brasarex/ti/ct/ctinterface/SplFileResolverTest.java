package edu.brasarex.ti.ct.ctinterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test reads one model's t-way lookup file and its parameter-constraint file, then writes the
 * combined input model into the same directory.
 */
public class SplFileResolverTest {
	String filePath;

	@Before
	public void setUp() throws Exception {
		filePath = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Feature_Models\\exp20190706\\modified\\";
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testWriteInputModels() throws IOException {
		int tway = 3;
		String[] inModels = { "model_901.xml", "model_960.xml", "model_1049.xml", "model_1054.xml", "model_1091.xml" };
		String[] outFileNames = { "default_sut_901", "default_sut_960", "default_sut_1049", "default_sut_1054",
				"default_sut_1091" };
		SplFileResolver r = new SplFileResolver();
		// The names come from the model name and the strength, e.g. "model_901.xml" with tway 3
		// gives "model_901.xml.3way.csv".
		String inFileName = inModels[0] + "." + tway + "way.csv";
		String pcFileName = inModels[0] + "." + "param_constraints.csv";
		String outFileName = outFileNames[0] + "_" + tway + "way.csv";
		// Only FileNotFoundException is caught and printed, so a missing input file does not fail
		// the test. Other IOExceptions propagate.
		try {
			r.readLookUpFile(filePath, inFileName);
			r.readPCFile(filePath, pcFileName);
			r.writeInputModels(filePath, outFileName, tway);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testWriteInputModels2() throws IOException {
		int tway = 2;
		// This replaces setUp's directory for this test only, because setUp runs again before each
		// test.
		filePath = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\ipogm_vs_lookup\\spl_vs\\modified\\";
		String inModels = "model_590.xml";
		String outFileNames = "default_sut_590";
		SplFileResolver r = new SplFileResolver();
		String inFileName = inModels + "." + tway + "way.csv";
		String pcFileName = inModels + "." + "param_constraints.csv";
		String outFileName = outFileNames + "_" + tway + "way.csv";
		try {
			r.readLookUpFile(filePath, inFileName);
			r.readPCFile(filePath, pcFileName);
			r.writeInputModels(filePath, outFileName, tway);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
