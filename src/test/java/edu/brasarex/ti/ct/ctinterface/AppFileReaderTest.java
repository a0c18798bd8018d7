/*
 * Writes an input file whose second input model names a parameter that is missing from
 * [parameters] and expects readCTInputFile to fail with an IOException naming that parameter.
 */
package edu.brasarex.ti.ct.ctinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppFileReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readCTInputFileReportsAnUnknownParameterOfAnInputModel() throws Exception {
		Files.writeString(tmp.getRoot().toPath().resolve("in.csv"),
				"[coverage strength]\n2\n[parameters]\nA,a1,a2\nB,b1,b2\n[input models]\nM1,A,B\nM2,A,Nope\n");
		try {
			// The reader takes a folder ending in a slash and, separately, a file name, as in the
			// engine tests.
			new AppFileReader().readCTInputFile(tmp.getRoot() + "/", "in.csv");
			fail("no error for an unknown parameter");
		} catch (IOException e) {
			assertEquals("Unexpected parameter: Nope", e.getMessage());
		}
	}
}
