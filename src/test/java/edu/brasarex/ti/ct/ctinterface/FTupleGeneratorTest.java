/*
 * Exercises FTupleGenerator on a model read from a test resource, and on a hand-built set too
 * small to qualify.
 */
package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTupleGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a small model beside this test, adds random forbidden tuples to its input models,
     * checks that they stay solvable and that the written file loads back with the same tuples.
     */
    @Test
    public void testGenRandFTuples() throws IOException {
        int t = 2;
        // Input comes from the folder holding ftuple_input.csv on the test classpath. Output goes
        // to a temporary folder that JUnit removes after the test.
        String inFileFolder = new File(getClass().getResource("ftuple_input.csv").getFile()).getParent() + "/";
        String outFileFolder = tmp.getRoot() + "/";
        DataManager dMgr = new DataManager(t);
        CTTestCaseGenerator gen = new CTTestCaseGenerator();
        String fileName = "ftuple_input.csv";
        AppFileReader reader = new AppFileReader();
        reader.readCTInputFile(inFileFolder, fileName);
        List<CTTestSet> testSets = reader.getTestSets();
        FTupleGenerator ftGen = new FTupleGenerator();
        gen.initTest(testSets, dMgr, reader.getParams());
        List<CTTuple> fTuples = new ArrayList<CTTuple>();
        // Generation is random. The assertion below depends on the resource containing at least
        // one qualifying set and on some candidate passing validation.
        ftGen.genRandFTuples(testSets, dMgr.getStrength());
        int generated = 0;
        for (CTTestSet ts : testSets)
            generated += ts.getLocalTuples().size();
        Assert.assertTrue("no forbidden tuple generated", generated > 0);

        // fTuples stays empty here; the generated tuples are stored on the test sets themselves.
        ConstraintManager cMgr = new ConstraintManager(dMgr,fTuples);
        if(cMgr.checkIsSolvable(testSets)){
            fileName = "group5_"+fileName;
            // The file is written, under a group5_ prefix, by the same reader whose test sets
            // received the tuples, so the read-back count can be compared with the generated one.
            reader.writeCTInputFile(outFileFolder,fileName);
        }else
            Assert.fail("Test Sets are not solvable");

        AppFileReader back = new AppFileReader();
        back.readCTInputFile(outFileFolder, fileName);
        int read = 0;
        for (CTTestSet ts : back.getTestSets())
            read += ts.getLocalTuples().size();
        Assert.assertEquals(generated, read);
    }

    /** No set has more than two parameters: no set is constrained */
    @Test
    public void testNoCandidateSet() {
        // Each parameter has two values, so only the parameter count disqualifies the set.
        CTTestSet ts = new CTTestSet("M1", 2);
        for (String name : new String[] {"A", "B"}) {
            CTParameter p = new CTParameter(name);
            p.addValues(Arrays.asList("x", "y"));
            ts.addParameter(p);
        }
        new FTupleGenerator().genRandFTuples(Arrays.asList(ts), 2);
        Assert.assertEquals(0, ts.getLocalTuples().size());
    }

}
