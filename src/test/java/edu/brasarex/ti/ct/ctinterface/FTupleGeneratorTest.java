package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctalgorithm.CTTestCaseGenerator;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.ConstraintManager;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FTupleGeneratorTest {

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    /**
     * Reads the coverage CSV from a fixed local Windows folder, so the test runs only where that
     * folder exists.
     */
    @Test
    public void testGenRandFTuples() throws IOException {
        int t = 2;
        String sut = "k9mail";
        String Coverage = "Coverage21";
        String experiment = "group5";
        String fatherPath = "C:\\Users\\testuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Multiple_idm\\";
        String inFileFolder = fatherPath + "twayTesting\\" + sut +"\\";
        String outFileFolder = fatherPath + "constrainedTesting\\"+sut+"\\"+experiment+"\\";
        DataManager dMgr = new DataManager(t);
        CTTestCaseGenerator gen = new CTTestCaseGenerator();
        String fileName = sut + "_" + Coverage + ".csv";
        AppFileReader reader = new AppFileReader();
        reader.readCTInputFile(inFileFolder, fileName);
        List<CTTestSet> testSets = reader.getTestSets();
        FTupleGenerator ftGen = new FTupleGenerator();
        gen.initTest(testSets, dMgr, reader.getParams());
        // Stays empty; generated tuples are stored in the test sets through addLocalFTuples, not
        // in this list.
        List<CTTuple> fTuples = new ArrayList<CTTuple>();
        ftGen.genRandFTuples(testSets, dMgr.getStrength());

        ConstraintManager cMgr = new ConstraintManager(dMgr,fTuples);
        // The output file is written only when the constrained sets are solvable; otherwise the
        // test fails.
        if(cMgr.checkIsSolvable(testSets)){
            fileName = experiment+"_"+fileName;
            reader.writeCTInputFile(outFileFolder,fileName);
        }else
            Assert.fail("Test Sets are not solvable");

    }

}
