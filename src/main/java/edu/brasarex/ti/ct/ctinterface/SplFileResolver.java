/*
 * Converts CSV lookup tables into input models and test suites, and writes them out as CSV. In
 * these tables a cell reading false puts that column into the row's model or test. The static path
 * maps lookup rows to global parameter values through a DataManager, groups them into test sets
 * and writes two summary files; writeTestSets dumps the DataManager's own sets. The instance path
 * keeps state across calls: readLookUpFile fills paramsInModels and inputModels, readPCFile fills
 * params and constraints, and writeInputModels combines them, so both reads must run before it.
 */
package edu.brasarex.ti.ct.ctinterface;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import edu.brasarex.ti.ct.ctalgorithm.CTCombFinder;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SplFileResolver {

    /**
     * Holds one array of parameter names per lookup row, filled by readLookUpFile.
     */
    List<String[]> inputModels;
    /**
     * Holds the lookup file's header row. It is null until readLookUpFile runs, and
     * writeInputModels dereferences it.
     */
    String[] paramsInModels = null;
    /**
     * Holds the raw rows of the parameter file, each a name followed by values. writeInputModels
     * appends missing parameters here, so the list grows across calls.
     */
    List<String> params;
    List<String> constraints;

    public SplFileResolver() {
        inputModels = new ArrayList<String[]>();
        params = new ArrayList<String>();
        constraints = new ArrayList<String>();
    }

    /**
     * Writes fileName + _TestSuites.csv with, per set, a bracketed name row, a parameter-name row,
     * one row per test case and a blank row. It then writes fileName +
     * _inputModelsWithNoMandatory.csv with one row per set, listing only that set's non-mandatory
     * parameter names.
     */
    public static void rwLookupTestsFile(String path, String fileName, DataManager dMgr) throws IOException {
        List<CTTestSet> testSets = transformLookupTests(path, fileName, dMgr);

        String fileName1 = fileName + "_TestSuites.csv";
        CsvWriter csvWriter = new CsvWriter(path + fileName1);
        String[] values;
        String[] blankLine = {""};

        List<CTParameter> params;
        String[] paramNames;
        String[] setName = {""};
        List<String> cells = new ArrayList<String>();

        List<CTTestCase> tests;
        for (CTTestSet ts : testSets) {
            setName[0] = "[" + ts.getSetName() + "]";
            csvWriter.writeRecord(setName);

            params = ts.getParaSet();
            for (CTParameter p : params) {
                cells.add(p.getName());
            }
            paramNames = cells.toArray(new String[0]);
            csvWriter.writeRecord(paramNames);
            // cells is reused for every set, so it must be emptied after each name row.
            cells.clear();

            tests = ts.getTestCases();
            for (CTTestCase tc : tests) {
                values = tc.toPureStringWithValues(dMgr).split(",");
                csvWriter.writeRecord(values);
            }
            csvWriter.writeRecord(blankLine);
        }
        csvWriter.close();

        String fileName2 = fileName + "_inputModelsWithNoMandatory.csv";
        csvWriter = new CsvWriter(path + fileName2);

        // count in how many test sets each parameter occurs
        int[] pCoverTimes = new int[dMgr.getGParaSet().getParaTotalNum()];
        Arrays.fill(pCoverTimes, 0);
        List<CTParameter> paramsInSet;
        CTParameter p;
        for (CTTestSet ts : testSets) {
            paramsInSet = ts.getParaSet();
            for (int i = 0; i < paramsInSet.size(); i++) {
                p = paramsInSet.get(i);
                // Every global index must be below getParaTotalNum, or this increment goes out of
                // bounds.
                pCoverTimes[p.getParaGlobalIndex()]++;
            }
        }

        // parameters present in every test set are mandatory and left out
        int testSetNum = testSets.size();
        List<String> pNamesInSet;
        String[] pNames;
        for (CTTestSet ts : testSets) {
            pNamesInSet = new ArrayList<String>();
            paramsInSet = ts.getParaSet();
            for (int i = 0; i < paramsInSet.size(); i++) {
                p = paramsInSet.get(i);
                // Example: with 3 sets, a parameter counted 3 times is left out and one counted 2
                // times is kept.
                if (pCoverTimes[p.getParaGlobalIndex()] < testSetNum) {
                    pNamesInSet.add(p.getName());
                }
            }
            pNames = pNamesInSet.toArray(new String[0]);
            csvWriter.writeRecord(pNames);
        }

        csvWriter.close();

    }

    /**
     * Reads test rows from a lookup file and groups them into test sets by the key CTCombFinder
     * derives from each row's parameters, so rows with equal keys share a set.
     */
    public static List<CTTestSet> transformLookupTests(String path, String fileName, DataManager dMgr) throws IOException {
        List<CTTestSet> testSets = new ArrayList<CTTestSet>();
        HashMap<Integer,CTTestSet> keySets = new HashMap<Integer,CTTestSet>();
        CsvReader reader = new CsvReader(path + fileName);
        for (int i = 0; i < 8; i++) {
            reader.skipRecord();
        }
        String strRow = reader.getRawRecord();
        String[] pValues = strRow.split(",");
        int[] pIndicesMap = new int[pValues.length];
        int totalParaNum = pValues.length;
        Arrays.fill(pIndicesMap, -1);
        // A header column first maps to a parameter that owns that text as a value, which also
        // lowers totalParaNum. Otherwise it maps to a parameter of that name, but only if that
        // parameter has a single value. Failing both it stays -1 and its cells are ignored.
        for (int i = 0; i < pValues.length; i++) {
            String pValue = pValues[i];
            int pIndex = dMgr.findPIndexByValue(pValue);
            if (-1 != pIndex) {
                pIndicesMap[i] = pIndex;
                totalParaNum--;
            }else{
                pIndex = dMgr.findPIndex(pValue);
                if(-1 != pIndex && dMgr.getGParaSet().getParameter(pIndex).getValueSetSize()==1){
                    pIndicesMap[i] = pIndex;
                }
            }
        }


        CTTuple test;
        String pValue;
        String[] pOccurs;
        while (reader.readRecord()) {
            test = new CTTuple();
            strRow = reader.getRawRecord();
            pOccurs = strRow.split(",");
            for (int i = 0; i < pOccurs.length; i++) {
                String pOccur = pOccurs[i];
                // Only cells reading false, ignoring case, add a pair. The value index is the
                // header text's index among the parameter's values, or 0 when the text is not one
                // of them.
                if (pOccur.equalsIgnoreCase("false")) {
                    pValue = pValues[i];
                    int vIndex;
                    CTParameter p;
                    if (-1 != pIndicesMap[i]) {
                        p = dMgr.getGParaSet().getParameter(pIndicesMap[i]);
                        vIndex = p.getValueIndex(pValue);
                        if (-1 == vIndex) vIndex = 0;
                        test.addPair(pIndicesMap[i], vIndex);
                    }
                }
            }
            int[] paramsInTests = test.getAllParas();
            // totalPrime is the number of columns not mapped through a value plus the number of
            // parameters in this row; it is passed with the row's parameter indices to build the
            // key.
            int totalPrime = totalParaNum+paramsInTests.length;
            int key = CTCombFinder.findSharedComboKey(paramsInTests,totalPrime);
            CTTestCase tc = new CTTestCase(test);
            if(keySets.containsKey(key)){
                CTTestSet ts = keySets.get(key);
                ts.addTestCase(tc);
            }else{
                // Sets are numbered by how many already exist, starting at Test_Suite_0. The calls
                // below configure the new set from the row's parameters, in this order, before its
                // first test case is added.
                String setName = "Test_Suite_"+keySets.size();
                CTTestSet ts = new CTTestSet(setName,dMgr.getStrength());
                List<CTParameter> paramsInSet = dMgr.getGParaSet().getParams(paramsInTests);
                ts.addParams(paramsInSet);
                ts.initTestCaseSet();
                ts.sortPara(dMgr.getGParaSet());
                ts.initCurParaSet();
                ts.addAllCurParam(tc.getAllParas());
                ts.addTestCase(tc);
                keySets.put(key,ts);
            }
        }
        reader.close();
        // The result follows HashMap key iteration order, which need not match the order of rows
        // in the file.
        Set<Integer> keys = keySets.keySet();
        for(Integer key: keys){
            testSets.add(keySets.get(key));
        }


        return testSets;
    }

    /**
     * Clears earlier state and skips seven records, then takes the next record as the header. For
     * each later row it stores the header names whose cell reads false.
     */
    public void readLookUpFile(String path, String fileName) throws IOException {
        CsvReader reader = new CsvReader(path + fileName);
        boolean isReadingData = false;
        paramsInModels = null;
        inputModels.clear();
        for (int i = 0; i < 7; i++) {
            reader.skipRecord();
        }
        String strRow;
        String[] pOccurs;
        while (reader.readRecord()) {
            strRow = reader.getRawRecord();
            if (!isReadingData) {
                paramsInModels = strRow.split(",");
                isReadingData = true;
                continue;
            }
            pOccurs = strRow.split(",");
            // A row whose cell count differs from the header aborts the read with an IOException
            // carrying that row. The reader is closed before throwing.
            if (paramsInModels.length != pOccurs.length) {
                String str = "Unexpected Row Length: \n" + strRow;
                IOException io = new IOException(str);
                reader.close();
                throw io;
            }
            List<String> inputModel = new ArrayList<String>();
            for (int i = 0; i < pOccurs.length; i++) {
                String pOccur = pOccurs[i];
                if (pOccur.equalsIgnoreCase("false")) {
                    inputModel.add(paramsInModels[i]);
                }
            }
            String[] ipm = inputModel.toArray(new String[0]);
            inputModels.add(ipm);
        }
        reader.close();
    }


    /**
     * Rows before the [constraints] marker go to params. The marker row itself and every later row
     * go to constraints, because the flag is set before the row is filed.
     */
    public void readPCFile(String path, String fileName) throws IOException {
        params.clear();
        constraints.clear();
        String strRow;
        boolean readConstraints = false;
        CsvReader reader = new CsvReader(path + fileName);
        while (reader.readRecord()) {
            strRow = reader.getRawRecord();
            if (strRow.equalsIgnoreCase("[constraints]")) {
                readConstraints = true;
            }
            if (!readConstraints) {
                params.add(strRow);
            } else {
                constraints.add(strRow);
            }
        }
        reader.close();
    }


    /**
     * Writes sections in this order: coverage strength, parameter rows, constraint rows (including
     * the marker kept by readPCFile), then [input models] with one row per model. Each model row
     * is named M1, M2 and so on, followed by its parameter names.
     */
    public void writeInputModels(String path, String fileName, int tway) throws IOException {
        CsvWriter csvWriter = new CsvWriter(path + fileName);
        String[] strLine = {"[coverage strength]"};
        csvWriter.writeRecord(strLine);

        strLine[0] = tway + "";
        csvWriter.writeRecord(strLine);
        csvWriter.endRecord();

        String param;
        String[] pvs;

        // parameters of the models that are not declared yet get a single value
        for (int i = 0; i < paramsInModels.length; i++) {
            int j;
            for (j = 0; j < params.size(); j++) {
                pvs =params.get(j).split(",");
                // Matching compares the first field of each parameter row with the model parameter
                // name, ignoring case. An undeclared name such as X is appended as X,1.
                if (pvs[0].equalsIgnoreCase(paramsInModels[i])) {
                    break;
                }
            }
            if(j==params.size()){
                param = paramsInModels[i]+",1";
                params.add(param);
            }
        }
        for (int i = 0; i < params.size(); i++) {
            csvWriter.writeRecord(params.get(i).split(","));
        }
        csvWriter.endRecord();

        for (int i = 0; i < constraints.size(); i++) {
            strLine[0] = constraints.get(i);
            csvWriter.writeRecord(strLine);
        }
        csvWriter.endRecord();

        strLine[0] = "[input models]";
        csvWriter.writeRecord(strLine);

        int num = 1;
        for (String[] str1 : this.inputModels) {
            strLine = new String[str1.length + 1];
            strLine[0] = "M" + num;
            num++;
            for (int i = 1; i < strLine.length; i++) {
                strLine[i] = str1[i - 1];
            }
            csvWriter.writeRecord(strLine);
        }

        csvWriter.close();

    }

    /**
     * For each set, writes a [Test Suite - name] row, then the parameter names joined by commas in
     * one cell, then the test case rows or a single empty row, then two empty rows.
     */
    public static void writeTestSets(DataManager dMgr, String path, String fileName) throws IOException {
        CsvWriter csvWriter = new CsvWriter(path + fileName);
        List<CTTestSet> testSets = dMgr.getSetOfTS();
        String[] strLine = {""};
        List<CTParameter> paramsInSet;
        for (CTTestSet ts : testSets) {
            String str = ts.getSetName();
            strLine[0] = "[Test Suite - " +str+"]";
            csvWriter.writeRecord(strLine);

            paramsInSet = null;
            List<CTTestCase> tests = ts.getTestCases();
            boolean hasTests = false;
            if (tests == null) {
                paramsInSet = ts.getParaSet();
            } else {
                // When the set has tests, names come from getCurParaSet mapped through the global
                // parameter set. A null or empty test list falls back to getParaSet.
                if (tests.size() != 0) {
                    List<Integer> params = ts.getCurParaSet();
                    paramsInSet = new ArrayList<CTParameter>();
                    for (Integer p : params) {
                        paramsInSet.add(dMgr.getGParaSet().getParameter(p));
                    }
                    hasTests = true;
                } else {
                    paramsInSet = ts.getParaSet();
                }
            }

            strLine[0] = "";
            for (CTParameter p : paramsInSet) {
                strLine[0] += p.getName() + ",";
            }
            // Drops the trailing comma. The set needs at least one parameter, since on an empty
            // string the substring end would be -1 and throw.
            strLine[0] = strLine[0].substring(0, strLine[0].length() - 1);
            csvWriter.writeRecord(strLine);
            if(hasTests){
                for (CTTestCase tc : tests) {
                    strLine[0] = tc.toPureStringWithValues(dMgr);
                    csvWriter.writeRecord(strLine);
                }
            }else{
                strLine[0] = "";
                csvWriter.writeRecord(strLine);
            }

            strLine[0] = "";
            csvWriter.writeRecord(strLine);
            csvWriter.writeRecord(strLine);
        }

        csvWriter.close();
    }


}
