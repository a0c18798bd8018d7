/*
 * Reads CTE XML files from a folder with dom4j and turns the event sequence under
 * Tree/Composition/Composition of each file into a CTTestSet. The parameters of those sets come
 * from a pool shared by all files. Parsed roots, the two parameter pools and the per-set index
 * mappings are kept in fields. A run starts with clearAll and findFiles, builds sets file by file
 * with the file's position as nodeIndex, and only then writes generated test cases back into the
 * stored trees as new .cte files. Forbidden tuples are read from and written to plain text files
 * and resolved against the same pool.
 */
package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.ctinterface.data.CTEDataManager;
import edu.brasarex.ti.ct.ctinterface.data.CTEParam;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class CteFileResolver {
	/**
	 * Gets one entry per readCteFile call, null for a file that failed to parse, so a file's
	 * position in the folder listing is its index here; output looks roots up by a set's index.
	 */
	List<Element> rootNodes; //contain all paths
	// interface with specific paths
	Element Tree;
	/**
	 * These Element fields are scratch slots that each traversal overwrites, so after a call they
	 * hold elements of the last file visited.
	 */
	Element pathComposition;// parallel composition of single paths
	Element seqComposition;// sequential composition of events
	Element eventComposition;
	Element classification;
	Element eventClass;
	Element testSets;
	Element testSet;
	Element testCase;

	// attributes
	// necessary data for the application
	List<CTParameter> curParasPool;// the parameter pool for all test sets
	/**
	 * Kept parallel to curParasPool: both construct methods append to the two lists together, so
	 * index i in either names the same parameter, and containPara returns that shared index.
	 */
	List<CTEParam> curCTEParaPool;// the original parameter pool for all test
									// sets

	List<int[]> tsCTEParamMappings;// store the indexes into the CTE parameter
									// pool for each test set

	// find all files in a folder
	String[] cteFiles;
	/**
	 * Stays -1 until findFiles runs, then holds the number of folder entries.
	 */
	int inputSetNum;

	/**
	 * Passed to every new CTTestSet; outputAsCTEFiles replaces it with the DataManager strength,
	 * and it becomes part of output file names.
	 */
	int i_tway;

	// constructors
	public CteFileResolver(int tway) {
		i_tway = tway;
		cteFiles = null;
		inputSetNum = -1;

		rootNodes = new ArrayList<Element>();
		curParasPool = new ArrayList<CTParameter>();
		curCTEParaPool = new ArrayList<CTEParam>();
		tsCTEParamMappings = new ArrayList<int[]>();
	}

	/**
	 * Must run before a new folder is processed, because nodeIndex and set indexes are list
	 * positions; inputSetNum, i_tway and the scratch elements are left as they are.
	 */
	public void clearAll() {
		cteFiles = null;
		rootNodes.clear();

		curParasPool.clear();
		curCTEParaPool.clear();
		tsCTEParamMappings.clear();
	}

	public List<CTParameter> getAllParams() {
		return curParasPool;
	}

	public String[] getCteFilesNames() {
		return cteFiles;
	}

	/**
	 * File.list gives bare names, so callers build paths as folderPath + name and folderPath needs
	 * a trailing separator. File.list gives null for a path that is not a readable directory, and
	 * reading its length then throws NullPointerException.
	 */
	public int findFiles(String folderPath) {
		inputSetNum = 0;
		File cteFileFolder = new File(folderPath);
		cteFiles = cteFileFolder.list();
		inputSetNum = cteFiles.length;
		return inputSetNum;
	}

	// read and store in memory
	public void readCteFile(String filePath) {
		// A file that fails to parse adds a null root, so list positions still match file positions.
		SAXReader xmlReader = new SAXReader();
		Document doc;
		Element rootNode;
		try {
			// do not resolve external entities
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// If either setFeature call or the parse throws, control reaches the catch block,
			// which still appends an entry.
			doc = xmlReader.read(new File(filePath));
			rootNode = doc.getRootElement();
			rootNodes.add(rootNode);
		} catch (Exception e1) {
			System.err
					.println("Internal error in openning " + filePath + "");
			rootNodes.add(null);
		}
	}

	// show details for testing
	public void readElements(String filePath, int nodeIndex) {
		// The rootNodes list is emptied and then one file is read, so only nodeIndex 0 refers to
		// it.
		clearAll();
		readCteFile(filePath);

		List<Element> eventsInPath = null;
		List<Element> eventClasses = null;
		Element rootNode;

		rootNode = rootNodes.get(nodeIndex);

		// Expects the full Tree/Composition/Composition and TestGroup/TestGroup structure; nothing
		// here checks for missing elements.
		Tree = rootNode.element("Tree");
		pathComposition = Tree.element("Composition");
		seqComposition = pathComposition.element("Composition");
		eventsInPath = seqComposition.elements();
		for (Element e1 : eventsInPath) {
			System.out.println("Event: " + e1.attributeValue("name"));
			classification = e1.element("Classification");
			if (classification != null) {
				eventClasses = classification.elements();
				for (Element e2 : eventClasses) {
					System.out.println("Values: " + e2.attributeValue("id"));
				}
			}
			System.out.println("-----");
		}

		testSets = rootNode.element("TestGroup");
		testSet = testSets.element("TestGroup");

		List<Element> testCases = testSet.elements();

		System.out.print("Number of test cases in "
				+ seqComposition.attributeValue("name"));
		System.out.print(": " + testCases.size());
		System.out.println("");

		List<Element> testGroup = testSet.elements();
		for (Element testData : testGroup) {
			Element marks = testData.element("Marks");

			// The Marks "true" attribute holds the value ids of one test case separated by single
			// spaces.
			String values = marks.attributeValue("true");
			String pValues[] = values.split(" ");
			System.out.println("Test case values: " + values);
			for (String value : pValues) {
				System.out.println(value + ",");
			}
		}
	}

	/**
	 * Works only when files are read in order from index 0 after clearAll, so the root just
	 * appended sits at nodeIndex. Returns 0 for a failed parse or no outer TestGroup, 1 when the
	 * outer group has no inner group, otherwise the count of all child elements of the inner
	 * group.
	 */
	public int countTestCaseNum(String filePath, int nodeIndex) {
		readCteFile(filePath);

		int caseNum = 0;
		Element rootNode;

		rootNode = rootNodes.get(nodeIndex);

		if (rootNode != null) {
			testSets = rootNode.element("TestGroup");
			if (testSets != null) {
				testSet = testSets.element("TestGroup");

				if (testSet == null) {
					return 1;
				}

				List<Element> testCases = testSet.elements();

				caseNum = testCases.size();
			}
		}
		return caseNum;
	}

	/**
	 * Gives the same counts as the indexed overload, but appends to rootNodes only on success, so
	 * it does not keep rootNodes positions aligned with file positions.
	 */
	public int countTestCaseNum(String filePath) {
		SAXReader xmlReader = new SAXReader();

		int caseNum = 0;
		Element rootNode = null;

		try {
			// do not resolve external entities
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			Document doc = xmlReader.read(new File(filePath));
			rootNode = doc.getRootElement();
			rootNodes.add(rootNode);
		} catch (Exception e1) {
			System.err
					.println("Internal error in openning " + filePath + "");
		}

		if (rootNode != null) {
			testSets = rootNode.element("TestGroup");
			if (testSets != null) {
				testSet = testSets.element("TestGroup");

				if (testSet == null) {
					return 1;
				}

				List<Element> testCases = testSet.elements();

				caseNum = testCases.size();
			}
		}
		return caseNum;
	}

	/**
	 * Sums per-file counts; for example, files giving 3, 0 (parse failure) and 1 (no inner group)
	 * add up to 4.
	 */
	public int countAllTestCaseNum(String folderPath) {
		clearAll();
		findFiles(folderPath);
		String[] strs = getCteFilesNames();

		int testCaseNum = 0;

		for (int i = 0; i < strs.length; i++) {
			String fileName = strs[i];
			int tmpNum = countTestCaseNum(folderPath + fileName, i);
			testCaseNum += tmpNum;
		}
		return testCaseNum;
	}

	/**
	 * Entry i belongs to getCteFilesNames()[i].
	 */
	public int[] countEachTestCaseNum(String folderPath) {
		clearAll();
		findFiles(folderPath);
		String[] strs = getCteFilesNames();

		int[] testCaseNum = new int[strs.length];

		for (int i = 0; i < strs.length; i++) {
			String fileName = strs[i];
			int tmpNum = countTestCaseNum(folderPath + fileName, i);
			testCaseNum[i] = tmpNum;
		}
		return testCaseNum;
	}

	// when constructing tables
	// find whether there is such a parameter in the current pool
	private int containPara(String pName) {
		// Matches names ignoring case, so "Login" and "login" share one parameter, and returns the
		// first match; the loop bound uses curParasPool because it has the same size as
		// curCTEParaPool.
		for (int i = 0; i < curParasPool.size(); i++) {
			// pay attention to the ignore case
			if (curCTEParaPool.get(i).getParamName().equalsIgnoreCase(pName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 1. add current test set into the set pool finish adding T-Way Set in
	 * resolving files
	 */
	public CTTestSet constructCTInputSet(String filePath, int nodeIndex) {
		// The parsed root is appended here, so nodeIndex must be the position this file takes in
		// rootNodes.
		readCteFile(filePath);

		// Takes the text between the last backslash and the first ".cte": "C:\\m\\p12.cte" gives
		// "p12". With no backslash the start is 0, and with no ".cte" substring throws
		// StringIndexOutOfBoundsException.
		int beginIndex = filePath.lastIndexOf("\\");
		int endIndex = filePath.indexOf(".cte");

		String strTSName = filePath.substring(beginIndex + 1, endIndex);
		// Replaces every lowercase 'p', not just a prefix: "path1" becomes "Math1".
		strTSName = strTSName.replace('p', 'M');

		CTTestSet ts = new CTTestSet(strTSName, i_tway);

		// Holds, in event order, each event's index into curCTEParaPool; it becomes this set's
		// mapping.
		List<Integer> tmpCTEParamIndexes = new ArrayList<Integer>();

		List<Element> eventsInPath = null;
		List<Element> eventClasses = null;
		Element rootNode;

		rootNode = rootNodes.get(nodeIndex);

		if (rootNode == null) {
			return null;
		}

		Tree = rootNode.element("Tree");
		if (Tree != null) {
			pathComposition = Tree.element("Composition");

			if (pathComposition != null) {
				seqComposition = pathComposition.element("Composition");
				if (seqComposition != null) {
					eventsInPath = seqComposition.elements();
				}
			}
		}

		if (eventsInPath == null) {
			return null;
		}

		// Each event becomes one parameter; a name already in the pool reuses that entry instead
		// of adding a new one.
		for (Element e1 : eventsInPath) {
			String paraName = e1.attributeValue("name");
			int index = containPara(paraName);

			if (index == -1) {

				CTEParam ctePara = new CTEParam(paraName);
				List<String> paraValues = new ArrayList<String>();
				classification = e1.element("Classification");
				// events without classification get a single "action" value
				if (classification != null) {
					eventClasses = classification.elements();
					for (Element e2 : eventClasses) {
						String tmpId = e2.attributeValue("id");
						String tmpStrValue = e2.attributeValue("name");
						ctePara.addIdValuePair(tmpId, tmpStrValue);
						paraValues.add(tmpStrValue);
					}
				} else {
					paraValues.add("action");
				}
				// Uses the size read before the add, which is exactly the new entry's index.
				tmpCTEParamIndexes.add(curCTEParaPool.size());
				curCTEParaPool.add(ctePara);

				CTParameter p = new CTParameter(paraName);
				p.addValues(paraValues);
				// The global index equals the position in curParasPool, which isSubModel uses to
				// index its flag array.
				p.setParaGlobalIndex(curParasPool.size());

				curParasPool.add(p);
				ts.addParameter(p);
			} else {

				// A reused parameter keeps the values of the file that first added it; this
				// event's classifications are not read.
				tmpCTEParamIndexes.add(index);
				ts.addParameter(curParasPool.get(index));
			}
		}

		int ctePIndexes[] = new int[tmpCTEParamIndexes.size()];
		for (int i = 0; i < tmpCTEParamIndexes.size(); i++) {
			ctePIndexes[i] = tmpCTEParamIndexes.get(i);
		}

		// Appended at the next position, which matches nodeIndex as long as every earlier file
		// produced a set, as constructInputSets ensures by aborting on null.
		tsCTEParamMappings.add(ctePIndexes);

		return ts;
	}

	/**
	 * Returns the bare file name, not a path, compared ignoring case with setName + ".cte";
	 * findFiles must have run.
	 */
	public String getPathByName(String setName) {
		String[] strs = getCteFilesNames();

		String setFileName = setName + ".cte";
		for (String name : strs) {
			if (name.equalsIgnoreCase(setFileName)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * Any file that yields no set (parse failure or missing path structure) or a set name already
	 * seen (ignoring case) clears every pool and returns null, so a partial result is never
	 * returned.
	 */
	public List<CTTestSet> constructInputSets(String folderPath) {
		clearAll();
		List<CTTestSet> IPOGTestSets = new ArrayList<CTTestSet>();
		findFiles(folderPath);
		String[] strs = getCteFilesNames();

		for (int i = 0; i < strs.length; i++) {
			String fileName = strs[i];
			CTTestSet ts = constructCTInputSet(folderPath + fileName, i);

			if (ts == null) {
				System.err.println("Path " + folderPath + fileName
						+ "is empty");
				clearAll();
				return null;
			}

			boolean alreadyContain = false;
			for (CTTestSet set : IPOGTestSets) {
				if (set.getSetName().equalsIgnoreCase(ts.getSetName())) {
					alreadyContain = true;
					break;
				}
			}

			if (alreadyContain) {
				System.err.println("Duplicate test set" + ts.getSetName());
				clearAll();
				return null;
			} else {
				IPOGTestSets.add(ts);
			}
		}

		// remove the sub models
		removeSubPaths(IPOGTestSets);

		return IPOGTestSets;
	}

	/**
	 * Marks the global indexes of the larger set, then ANDs the marks of the smaller set's
	 * parameters. Example: ts1 {0,1,2}, ts2 {0,2} returns 2. Equal sizes take the else branch, so
	 * identical sets return 1. ts1 {0,3}, ts2 {0,1} returns 0, because 3 is unmarked.
	 */
	public int isSubModel(CTTestSet ts1, CTTestSet ts2, int pTotalNum) {
		boolean isSub = true;
		int subType = -1;

		boolean paramFlag2[] = new boolean[pTotalNum];
		Arrays.fill(paramFlag2, false);

		List<CTParameter> params1 = ts1.getParaSet();
		List<CTParameter> params2 = ts2.getParaSet();

		if (params1.size() > params2.size()) {
			for (CTParameter p : params1) {
				paramFlag2[p.getParaGlobalIndex()] = true;
			}

			for (CTParameter p : params2) {
				isSub &= paramFlag2[p.getParaGlobalIndex()];
			}
			subType = 2;
		} else {

			for (CTParameter p : params2) {
				paramFlag2[p.getParaGlobalIndex()] = true;
			}

			for (CTParameter p : params1) {
				isSub &= paramFlag2[p.getParaGlobalIndex()];
			}
			subType = 1;
		}

		if (!isSub) {
			subType = 0;
		}

		return subType;
	}

	// index should be in consistent with cte files pool
	public void removeSubPaths(List<CTTestSet> testSets) {
		// Compares each pair i<j. On 2 it drops j and steps j back so the next set is not skipped.
		// On 1 it drops i, steps i back and breaks, so the outer loop revisits position i with the
		// following set.
		int subPathNum = 0;

		// Sized by the pool so every parameter's global index fits in the flag array.
		int pTotalNum = curParasPool.size();
		for (int i = 0; i < testSets.size(); i++) {
			CTTestSet curSet = testSets.get(i);

			for (int j = i + 1; j < testSets.size(); j++) {
				CTTestSet targetSet = testSets.get(j);

				// 1 is that ti is sub model of tj
				// 2 is that tj is sub model of ti
				// 0 means they are not sub model
				int subType = isSubModel(curSet, targetSet, pTotalNum);

				if (subType != 0) {
					subPathNum++;

					if (subType == 2) {
						testSets.remove(j);
						// The lists rootNodes and tsCTEParamMappings are trimmed at the same
						// position as testSets, which keeps them aligned only if they matched
						// testSets position for position beforehand.
						rootNodes.remove(j);

						tsCTEParamMappings.remove(j);
						j--;
					} else {
						testSets.remove(i);
						rootNodes.remove(i);

						tsCTEParamMappings.remove(i);
						i--;
						break;
					}
				}
			}
		}
		System.out.println("Number of sub paths: " + subPathNum);
	}

	/**
	 * Paths with no classified event give sets without parameters, and files without the path
	 * structure give no set. These are skipped without aborting.
	 */
	public List<CTTestSet> constructOPInputSets(String folderPath) {
		clearAll();
		List<CTTestSet> opTestSets = new ArrayList<CTTestSet>();
		findFiles(folderPath);
		String strs[] = getCteFilesNames();

		for (int i = 0; i < strs.length; i++) {
			String fileName = strs[i];
			CTTestSet ts = constructOpInputSet(folderPath + fileName, i);

			// Empty or missing sets are skipped, yet their roots stay in rootNodes, so roots stay
			// aligned with file positions rather than with the returned list.
			if (ts == null || ts.getParaSet().size() == 0) {
				continue;
			}

			boolean alreadyContain = false;
			for (CTTestSet set : opTestSets) {
				if (set.getSetName().equalsIgnoreCase(ts.getSetName())) {
					alreadyContain = true;
					break;
				}
			}

			if (alreadyContain) {
				System.err.println("Duplicate test set" + ts.getSetName());
				clearAll();
				return null;
			} else {
				opTestSets.add(ts);
			}
		}
		return opTestSets;
	}

	/**
	 * Unlike constructCTInputSet, this keeps the file name unchanged and turns only events with a
	 * Classification into parameters. It also does not set a global index and does not append to
	 * tsCTEParamMappings.
	 */
	public CTTestSet constructOpInputSet(String filePath, int nodeIndex) {
		readCteFile(filePath);

		int beginIndex = filePath.lastIndexOf("\\");
		int endIndex = filePath.indexOf(".cte");

		String strTSName = filePath.substring(beginIndex + 1, endIndex);

		CTTestSet ts = new CTTestSet(strTSName, i_tway);
		// The test-case list is initialised here, before findOpTestCasesInFile's results are added
		// below.
		ts.initTestCaseSet();
		List<Element> eventsInPath = null;
		List<Element> eventClasses = null;
		Element rootNode;

		rootNode = rootNodes.get(nodeIndex);

		if (rootNode == null) {
			return null;
		}
		Tree = rootNode.element("Tree");
		if (Tree != null) {
			pathComposition = Tree.element("Composition");
			if (pathComposition != null) {
				seqComposition = pathComposition.element("Composition");
				if (seqComposition != null) {
					eventsInPath = seqComposition.elements();
				}
			}
		}

		if (eventsInPath == null) {
			return null;
		}

		for (Element e1 : eventsInPath) {
			classification = e1.element("Classification");
			if (classification != null) {

				String paraName = e1.attributeValue("name");
				int index = containPara(paraName);
				if (index == -1) {
					CTEParam ctePara = new CTEParam(paraName);
					eventClasses = classification.elements();
					for (Element e2 : eventClasses) {
						String tmpId = e2.attributeValue("id");
						String paraValueName = e2.attributeValue("name");
						// map the local id to the value name
						ctePara.addIdValuePair(tmpId, paraValueName);
					}
					curCTEParaPool.add(ctePara);

					CTParameter p = new CTParameter(paraName);
					// Values come from the CTEParam just filled, so both pools describe the same
					// classes.
					p.addValues(ctePara.getVNames());

					curParasPool.add(p);
					ts.addParameter(p);
				} else {
					// This happens before findOpTestCasesInFile runs for the same file, which
					// looks values up by the ids found in this file's Marks.
					eventClasses = classification.elements();
					for (Element e2 : eventClasses) {
						String tmpId = e2.attributeValue("id");
						String paraValueName = e2.attributeValue("name");
						// replace the local id of the existing value name
						curCTEParaPool.get(index).replaceLocalIdByVName(
								paraValueName, tmpId);
					}
					ts.addParameter(curParasPool.get(index));
				}
			}
		}

		// schedule the test cases
		if (ts.getParaSet().size() != 0) {
			List<CTTestCase> tcs = findOpTestCasesInFile(ts, rootNode);
			// A null result (missing groups or a length mismatch) leaves the set without test
			// cases, but it is still returned.
			if (tcs != null) {
				for (CTTestCase tc : tcs) {
					ts.addTestCase(tc);
				}
			}
			// need to return to do op strategies
			return ts;
		} else {
			// for the tricky case
			return ts;
		}
	}

	// This function is different from constructing files for IPO, as test
	// cases don't need transformation.
	public List<CTTestCase> findOpTestCasesInFile(CTTestSet ts, Element rootNode) {

		List<CTTestCase> tcs = new ArrayList<CTTestCase>();
		testSets = rootNode.element("TestGroup");
		// No null check is made here; constructOpInputSet only calls this after finding a Tree.
		Element pathTree = rootNode.element("Tree");
		String pathName = pathTree.attributeValue("name");

		if (testSets == null) {
			System.err.println("There is no test case in " + pathName);
			return null;
		}

		testSet = testSets.element("TestGroup");
		if (testSet == null) {
			System.err.println("There is no test case in " + pathName);
			return null;
		}

		List<Element> testGroup = testSet.elements();

		for (Element testData : testGroup) {

			// Every child of the inner group is treated as a test case and needs a Marks element
			// with a "true" attribute.
			Element marks = testData.element("Marks");

			String values = marks.attributeValue("true");
			String pValues[] = values.split(" ");
			int valueSize = pValues.length;

			// consistency of test case lengths can be checked here
			if (valueSize != ts.getParaSet().size()) {
				System.err.print("Test case length differs ");
				System.err.print("from test set parameters ");
				System.err.print("number in " + pathName);
				System.out.println("");
				return null;
			}

			// construct a tuple for each line in the test cases
			CTTuple tuple = new CTTuple();

			List<CTParameter> params = ts.getParaSet();
			for (int i = 0; i < valueSize; i++) {

				int pIndex = -1;
				int vIndex = -1;

				String cteValueName = params.get(i).getName();
				// Ids are paired in reverse: with three parameters and marks "a b c", parameter 0
				// gets "c", parameter 1 gets "b" and parameter 2 gets "a".
				String cteValueId = pValues[valueSize - i - 1];

				// determine id via strings
				int cteParamIndex = containPara(cteValueName);
				if (cteParamIndex == -1) {
					System.err.println("error in finding parameter"
							+ cteValueName + "in test set" + ts.getSetName());
					return null;
				}

				pIndex = cteParamIndex;
				CTEParam tmpPara = curCTEParaPool.get(cteParamIndex);
				vIndex = tmpPara.findValueIndexById(cteValueId);

				tuple.addPair(pIndex, vIndex);
			}

			CTTestCase tc = new CTTestCase(tuple);
			tcs.add(tc);
		}
		return tcs;
	}

	public void outputAsCTEFiles(String folderPath, int switchAlgo,
			DataManager dMgr) {
		// Each set is written on its own; sets with zero tests produce no file.
		List<CTTestSet> testSets = dMgr.getSetOfTS();
		i_tway = dMgr.getStrength();

		for (CTTestSet ts : testSets) {

			// skip test sets without generated test cases
			if (ts.getTestsNum() == 0) {
				continue;
			}

			outputAsSingleCTEFile(folderPath, switchAlgo, ts);
		}
	}

	public void outputAsSingleCTEFile(String folderPath, int switchAlgo,
			CTTestSet ts) {
		// The set index must equal its position in rootNodes and tsCTEParamMappings, which
		// removeSubPaths compacts together with the set list.
		int index = ts.getIndex();
		Element rootNode = rootNodes.get(index);

		// add each test case for the two generation classes
		// note tricky cases for operations
		// no cases when the activity is just one event
		testSets = rootNode.element("TestGroup");
		testSet = testSets == null ? null : testSets.element("TestGroup");

		List<Element> testCases = null;

		// When there is no outer or inner TestGroup, the tree is written out unchanged.
		if (testSet != null) {
			testCases = testSet.elements();
		}

		// Without an inner group the test cases are left alone and the tree is written as read.
		if (testCases != null) {
			List<Element> eventsInPath = null;

			Tree = rootNode.element("Tree");
			if (Tree != null) {
				pathComposition = Tree.element("Composition");

				if (pathComposition != null) {
					seqComposition = pathComposition.element("Composition");
					if (seqComposition != null) {
						eventsInPath = seqComposition.elements();
					}
				}
			}

			// When the path structure is missing, nothing is written for this set.
			if (eventsInPath == null) {
				return;
			}

			// if given local ids, several variables modified
			CTEDataManager.setCTEParamVLocalIds(curCTEParaPool, eventsInPath);

			// output test cases as text
			int[] pOrders = ts.getParaOrders();

			// get parameters
			int[] pCTEParamIndexes = tsCTEParamMappings.get(ts.getIndex());
			List<CTEParam> cteParams = getCTEParams(pCTEParamIndexes);
			List<String> testsWithIds = CTEDataManager
					.convertTestCaseIntoLocalId(cteParams, ts, pOrders);

			// parse id and set num in tc group
			String setId = testSet.attributeValue("id");
			String tcStartId = setId.substring(1);

			int startIdCount = 0;
			int startTCCount = 0;
			try {
				startIdCount = Integer.valueOf(tcStartId);
			} catch (Exception e) {
				System.err.println("In test set" + ts.getSetName());
				System.err.println("There is character in id of test group"
						+ setId + " after c.");
				return;
			}

			// remove existing ones
			for (Element tc : testCases) {
				testSet.remove(tc);
			}

			for (String testwithId : testsWithIds) {

				// Incremented before use, so the first new id is one past the group's number;
				// names run tc0, tc1, and so on.
				startIdCount++;
				String tcId = "c" + startIdCount;

				String tcName = "tc" + startTCCount;
				startTCCount++;

				Element testCase = testSet.addElement("TestCase");
				testCase.addAttribute("id", tcId);
				testCase.addAttribute("name", tcName);

				Element marks = testCase.addElement("Marks");
				marks.addAttribute("true", testwithId);
			}
		}

		String fileName = "";

		// Example: switchAlgo 1, strength 2 and set "M12" give "IPOG_2_wayM12.cte". Any other
		// switchAlgo leaves the name empty, and the write targets folderPath itself.
		if (switchAlgo == 1) {
			fileName = "IPOG_" + i_tway + "_way" + ts.getSetName() + ".cte";
		} else if (switchAlgo == 2) {
			fileName = "IPOGPO_" + i_tway + "_way" + ts.getSetName() + ".cte";
		} else if (switchAlgo == 3) {
			fileName = "IPOGMM_" + i_tway + "_way" + ts.getSetName() + ".cte";
		}
		// write into files
		writeCTEFile(rootNode, folderPath + fileName);
	}

	/**
	 * Errors are printed, not thrown, so callers get no sign that a write failed.
	 */
	private void writeCTEFile(Element rootNode, String pathToWrite) {
		FileWriter oStream = null;
		try {
			oStream = new FileWriter(pathToWrite, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Fails to create file " + pathToWrite);
			e.printStackTrace();
			return;
		}
		// pretty print with utf-8 encoding
		OutputFormat xmlForm = OutputFormat.createPrettyPrint();
		xmlForm.setEncoding("UTF-8");

		Document doc = DocumentHelper.createDocument();
		// An empty comment node is placed before the root element.
		doc.addComment("");

		// A detached copy is written because the stored root already belongs to the Document it
		// was parsed into.
		doc.setRootElement((Element) rootNode.clone());
		doc.setXMLEncoding("UTF-8");

		XMLWriter xWriter = new XMLWriter(oStream, xmlForm);
		try {
			xWriter.write(doc);
			xWriter.flush();
			oStream.close();
			xWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// add parameters based on given index
	private List<CTEParam> getCTEParams(int[] pIndexes) {
		// Returns the pool entries themselves, in the set's event order.
		List<CTEParam> cteParams = new ArrayList<CTEParam>();

		for (int pIndex : pIndexes) {
			cteParams.add(curCTEParaPool.get(pIndex));
		}

		return cteParams;
	}

	/**
	 * Each string such as "Pay.card, Ship.fast" is split on ", " and then at the first ".";
	 * "Pay.card" gives parameter "Pay" and value "card". A pair without "." makes substring throw.
	 */
	List<CTTuple> resolveFtuples(List<String> sftuples) {
		List<CTTuple> ftuples = new ArrayList<CTTuple>();

		// change to tuple, check whether can be matched
		for (String sftuple : sftuples) {
			CTTuple fTuple = new CTTuple();
			String[] sPVPairs = sftuple.split(", ");
			for (int i = 0; i < sPVPairs.length; i++) {
				int gapIndex = sPVPairs[i].indexOf(".");
				String pName = sPVPairs[i].substring(0, gapIndex);
				String vName = sPVPairs[i].substring(gapIndex + 1);
				// check whether matched
				int pIndex = containPara(pName);
				if (pIndex != -1) {
					CTParameter p = curParasPool.get(pIndex);
					int vIndex = p.getValueIndex(vName);
					if (vIndex != -1) {
						CTPVPair newPair = new CTPVPair(pIndex, vIndex);
						fTuple.addPair(newPair);
					} else {
						System.err.println("No such value: " + pName + "."
								+ vName);
					}
				} else {
					System.err.println("No such parameter: " + pName);
				}
			}

			// Unmatched pairs are reported and dropped, so a tuple can be kept with only part of
			// its pairs; a tuple with none is discarded.
			if (fTuple.getTupleSize() != 0) {
				ftuples.add(fTuple);
			}
		}
		return ftuples;
	}

	public List<CTTuple> readFTupleFiles(String filePath) {
		List<CTTuple> ftuples = new ArrayList<CTTuple>();

		List<String> sftuples = new ArrayList<String>();
		try (
				FileReader reader = new FileReader(filePath);
				BufferedReader br = new BufferedReader(reader);) {
			String line = br.readLine();
			// Takes the text between the first '<' and the first '>' of each line: "1: <A.x, B.y>"
			// gives "A.x, B.y". Reading stops at the first line lacking either mark.
			while (line != null && line != "") {
				final int startIndex = line.indexOf("<");
				final int endIndex = line.indexOf(">");
				if (startIndex != -1 && endIndex != -1) {
					String sftuple = line.substring(startIndex + 1, endIndex);
					sftuples.add(sftuple);
				} else {
					break;
				}
				line = br.readLine();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// A read error returns null rather than an empty list.
			return null;
		}

		ftuples = resolveFtuples(sftuples);
		return ftuples;
	}

	public void outputFTuples(String filePath, String fileName,
			List<CTTuple> ftuples, DataManager dMgr) {
		// An empty list prints a message and creates no file.
		if (ftuples.size() == 0) {
			System.err.println("No input forbidden tuples!");
			return;
		} else {
			try {
				File writeName = new File(filePath + fileName);
				writeName.createNewFile();
				try (FileWriter writer = new FileWriter(writeName);
						BufferedWriter out = new BufferedWriter(writer);) {

					String output = "";
					// Both bounds start from the first tuple; tuple sizes 2, 3 and 2 give a
					// maximum of 3, a minimum of 2 and a count of 3.
					int maxLength = ftuples.get(0).getTupleSize();
					int minLength = ftuples.get(0).getTupleSize();
					int num = ftuples.size();
					for (CTTuple ftuple : ftuples) {
						if (ftuple.getTupleSize() > maxLength) {
							maxLength = ftuple.getTupleSize();
						}
						if (ftuple.getTupleSize() < minLength) {
							minLength = ftuple.getTupleSize();
						}
						// Each tuple is written as DataManager renders it, one per CRLF line,
						// followed by the summary block.
						output += ftuple.toString2(dMgr) + "\r\n";
					}
					output += "\r\nSummary: \r\n";
					output += "Number of forbidden tuples: " + num + "\r\n";
					output += "Max Length: " + maxLength + "\r\n";
					output += "min Length: " + minLength + "\r\n";
					out.write(output);
					out.flush(); // 把缓存区内容压入文件
				}
			} catch (IOException ex) {
				// 报告设备 I/O 错误
				ex.printStackTrace();
			}
		}
	}
}
