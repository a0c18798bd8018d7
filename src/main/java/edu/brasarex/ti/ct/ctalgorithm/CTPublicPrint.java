/*
 * Writes readable dumps of test sets, test cases and parameter combinations to standard output.
 * Parameter indexes held by a test set or combination are turned into names, values and domain
 * sizes through the global parameter set held by DataManager. The test-set printers print a header
 * with the set name and parameter names, then one line per test case. A pair whose value index
 * equals MacroDef.DontCare prints as "*". The combination printers print the combination's
 * parameter names, then each tuple from getAllMissingTuples as a row, and every item is followed
 * by a separator, including the last on a line.
 */
package edu.brasarex.ti.ct.ctalgorithm;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParaCombo;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.util.List;

/**
 * 测试辅助模块，主要实现各种控制台打印功能，负责控制台打印各种信息。
 */
public class CTPublicPrint {
	/**
	 * Prints the set's own test cases and lists the parameter names twice: first in the order of
	 * the sorted global-index array, then, under "------test set-----", in the order of the
	 * current parameter list, followed by the value rows.
	 */
	public static void printtestSetAndCases(CTTestSet ts, DataManager dMgr) {
		// print names of all paras in test set
		{
			System.out.println("");
			System.out.println("test set " + ts.getSetName());
		}
		System.out.println("------parameters in test set-----");
		for (int i = 0; i < ts.getSortedParaSet().length; i++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getSortedParaSet()[i])+ ", ");
		}
		System.out.println("");
		System.out.println("------test set-----");
		for (int j = 0; j < ts.getCurParaSet().size(); j++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getCurParaSet().get(j)) + ", ");
		}
		System.out.println("");
		for (CTTestCase tc : ts.getTestCases()) {
			List<CTPVPair> pairs = tc.getAllPairs();
			for (int i = 0; i < pairs.size(); i++) {
				// Pairs marked MacroDef.DontCare are printed as "*" rather than looked up, so each
				// row still shows one entry per pair.
				if (pairs.get(i).getVIndex()!=MacroDef.DontCare)
					System.out.print(dMgr.getGParaSet().getParaValue(pairs.get(i)) + ", ");
				else 
					System.out.print("*" + ", ");
			}
			System.out.println("");
		}
	}
	
	/**
	 * Uses the same layout as printtestSetAndCases, but the rows come from the testCases list
	 * passed in rather than from ts, and that list is not checked against ts.
	 */
	public static void printtestCases(CTTestSet ts, List<CTTestCase> testCases, DataManager dMgr) {
		// print names of all paras in test set
		{
			System.out.println("");
			System.out.println("test set " + ts.getSetName());
		}
		System.out.println("------parameters in test set-----");
		for (int i = 0; i < ts.getSortedParaSet().length; i++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getSortedParaSet()[i])+ ", ");
		}
		System.out.println("");
		System.out.println("------test cases-----");
		for (int j = 0; j < ts.getCurParaSet().size(); j++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getCurParaSet().get(j)) + ", ");
		}
		System.out.println("");
		for (CTTestCase tc : testCases) {
			List<CTPVPair> pairs = tc.getAllPairs();
			for (int i = 0; i < pairs.size(); i++) {
				if (pairs.get(i).getVIndex()!=MacroDef.DontCare)
					System.out.print(dMgr.getGParaSet().getParaValue(pairs.get(i)) + ", ");
				else 
					System.out.print("*" + ", ");
			}
			System.out.println("");
		}
	}
	

	/**
	 * Uses the same layout for a single test case; the block after the alias prints its pairs as
	 * one row.
	 */
	public static void printtestCase(CTTestSet ts, CTTestCase testCase, DataManager dMgr) {
		// print names of all paras in test set
		{
			System.out.println("");
			System.out.println("test set " + ts.getSetName());
		}
		System.out.println("------parameters in test set-----");
		for (int i = 0; i < ts.getSortedParaSet().length; i++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getSortedParaSet()[i])+ ", ");
		}
		System.out.println("");
		System.out.println("------test case-----");
		for (int j = 0; j < ts.getCurParaSet().size(); j++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getCurParaSet().get(j)) + ", ");
		}
		System.out.println("");
		CTTestCase tc = testCase;
		{
			List<CTPVPair> pairs = tc.getAllPairs();
			for (int i = 0; i < pairs.size(); i++) {
				if (pairs.get(i).getVIndex()!=MacroDef.DontCare)
					System.out.print(dMgr.getGParaSet().getParaValue(pairs.get(i)) + ", ");
				else 
					System.out.print("*" + ", ");
			}
			System.out.println("");
		}
	}

	
	/**
	 * Takes the header names straight from the parameter objects in ts.getParaSet(), not through
	 * the global parameter set, and prints no sorted-index header; values are still resolved
	 * globally.
	 */
	public static void printTestSetFromFiles(CTTestSet ts, DataManager dMgr) {
		// print names of all paras in test set
		{
			System.out.println("");
			System.out.println("test set: " + ts.getSetName());
		}
		System.out.println("------test case-----");
		for (int j = 0; j < ts.getParaSet().size(); j++) {
			System.out.print(ts.getParaSet().get(j).getName() + ", ");
		}
		System.out.println("");
		for (CTTestCase tc : ts.getTestCases()) {
			List<CTPVPair> pairs = tc.getAllPairs();
			for (int i = 0; i < pairs.size(); i++) {
				if (pairs.get(i).getVIndex()!=MacroDef.DontCare)
					System.out.print(dMgr.getGParaSet().getParaValue(pairs.get(i)) + ", ");
				else 
					System.out.print("*" + ", ");
			}
			System.out.println("");
		}
	}


	/**
	 * Prints two aligned rows, parameter names and the size of each value domain, both read from
	 * the same position of the sorted global-index array, so column i of both rows is one
	 * parameter; the column count is ts.getParaSet().size().
	 */
	public static void printtestSetParameters(CTTestSet ts, DataManager dMgr) {
		System.out.println("------parameter & domian size in test set-----");
		for (int i = 0; i < ts.getParaSet().size(); i++) {
			System.out.print(dMgr.getGParaSet().getParaName(ts.getSortedParaSet()[i])+ ", ");
		}
		System.out.println("");
		for (int i = 0; i < ts.getParaSet().size(); i++) {
			System.out.print(dMgr.getGParaSet().getParaValueSetSize(ts.getSortedParaSet()[i])+ ", ");
		}
		System.out.println("");
	}
	
	public static void printCombination(CTParaCombo combo, DataManager dMgr) {
		// paraNum is the number of parameters in the combination, so a combination of two
		// parameters gives paraNum 2 and two tab-separated header columns.
		int paraNum = combo.getListOfParaGlobalIndex().length;
		System.out.println("");
		for (int j = 0; j < paraNum; j++) {
			System.out.print(dMgr.getGParaSet().getParaName(combo.getListOfParaGlobalIndex()[j]) + ",\t");
		}
		System.out.println("");
		// Each tuple from getAllMissingTuples becomes one row with values in the order of its
		// pairs; unlike the test-case printers, no DontCare check is made.
		List<CTTuple> tuples =combo.getAllMissingTuples();
		for (CTTuple tuple : tuples) {
			for(int j = 0; j < tuple.getTupleSize(); j++){
				System.out.print(dMgr.getGParaSet().getParaValue(tuple.getPair(j)) + ",\t");
			}
			System.out.println("");
		}
	}


	/**
	 * Prints exactly what printCombination prints: a blank line, the tab-separated names, then one
	 * row per missing tuple.
	 */
	public static void printComboAndMissingTuples(CTParaCombo combo, DataManager dMgr) {
		int paraNum = combo.getListOfParaGlobalIndex().length;
		System.out.println("");
		for (int j = 0; j < paraNum; j++) {
			System.out.print(dMgr.getGParaSet().getParaName(combo.getListOfParaGlobalIndex()[j]) + ",\t");
		}
		System.out.println("");
		List<CTTuple> tuples =combo.getAllMissingTuples();
		for (CTTuple tuple : tuples) {
			for(int j = 0; j < tuple.getTupleSize(); j++){
				System.out.print(dMgr.getGParaSet().getParaValue(tuple.getPair(j)) + ",\t");
			}
			System.out.println("");
		}
	}

	/**
	 * Prints only the names, with no newline before or after, so the output stays on the current
	 * line.
	 */
	public static void printCombinationName(CTParaCombo combo, DataManager dMgr) {
		int paraNum = combo.getListOfParaGlobalIndex().length;
		for (int j = 0; j < paraNum; j++) {
			System.out.print(dMgr.getGParaSet().getParaName(combo.getListOfParaGlobalIndex()[j]) + ",\t");
		}
	}

	/**
	 * Prints the missing-tuple rows without the name header, separating values with ", " instead
	 * of tabs.
	 */
	public static void printCombinationValues(CTParaCombo combo, DataManager dMgr) {
		List<CTTuple> tuples =combo.getAllMissingTuples();
		for (CTTuple tuple : tuples) {
			for(int j = 0; j < tuple.getTupleSize(); j++){
				System.out.print(dMgr.getGParaSet().getParaValue(tuple.getPair(j)) + ", ");
			}
			System.out.println("");
		}
	}
	
}
