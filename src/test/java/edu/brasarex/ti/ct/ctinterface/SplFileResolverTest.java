package edu.brasarex.ti.ct.ctinterface;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;

/**
 * Reads a lookup file and its parameter-constraint file beside this test, writes the combined
 * input model and loads it back with readCTInputFile.
 */
public class SplFileResolverTest {
	String filePath;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		filePath = new File(getClass().getResource("spl_lookup.csv").getFile()).getParent() + "/";
	}

	@Test
	public void testWriteInputModels() throws IOException {
		int tway = 3;
		SplFileResolver r = new SplFileResolver();
		String outFileName = "default_sut_1_" + tway + "way.csv";
		r.readLookUpFile(filePath, "spl_lookup.csv");
		r.readPCFile(filePath, "spl_pc.csv");
		r.writeInputModels(tmp.getRoot() + "/", outFileName, tway);

		AppFileReader back = new AppFileReader();
		back.readCTInputFile(tmp.getRoot() + "/", outFileName);
		Assert.assertEquals(tway, back.getStrength());
		// M3 (Base, Search) lies in M1 and is dropped; Search or ~Cash forbids Cash where Search
		// is absent, ~Search or ~Card forbids Card where it is present.
		String models = "";
		for (CTTestSet ts : back.getTestSets()) {
			models += ts.getSetName() + ":";
			for (int i = 0; i < ts.getParaSet().size(); i++)
				models += ts.getParaSet().get(i).getName() + ts.getParaSet().get(i).getValueSet() + " ";
			models += ts.getLocalTuples().get(0).toLogicalExpression(back.getParams()) + ts.getLocalTuples().size() + ";";
		}
		Assert.assertEquals("M1:Base[1] Search[1] Payment[Card, Cash] Payment!=Card1;"
				+ "M2:Base[1] Wish[1] Payment[Card, Cash] Payment!=Cash1;", models);
	}

}
