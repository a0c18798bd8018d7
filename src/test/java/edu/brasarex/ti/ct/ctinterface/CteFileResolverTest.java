package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * These tests print results and make no assertions. They pass unless an exception is thrown, and
 * they read files from fixed local folders.
 */
public class CteFileResolverTest {
/**
 * These test cases check whether the data reading mechanism works or not.
 * 
 */
	int t;
	String path,fileName;
	                                      
	@Before
	public void setUp() throws Exception {
		// Every test builds its CteFileResolver with this value. The path below ends in a
		// separator so file names can be appended directly.
		t = 2;
		/* the data path */
		path = "C:\\Users\\tester\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\iosched\\Coverage4-IPOGM\\";
	}

	/**
	 * After Method
	 * @throws Exception
	 */
	@After
	public void tearDown() throws Exception {
		
	}

	/**
	 * To verify whether we can read the information of Elements
	 * To read CTE file
	 */
	@Test
	public void testReadElements() {
		CteFileResolver r = new CteFileResolver(t);
		fileName = "p40.cte";
		fileName = path+fileName;
		r.readElements(fileName, 0);
	}
	
	/**
	 * To verify whether we can get all the .cte file of the paths
	 */
	@Test
	public void testFindFiles(){
		CteFileResolver resolver = new CteFileResolver(t);
		// findFiles returns the number of files found, and getCteFilesNames then lists them.
		int pathNum = resolver.findFiles(path);
		System.out.println(pathNum);
		
		for(String str : resolver.getCteFilesNames()){
			System.out.println(str);
		}
	}
	
	/**
	 * To count all test cases number in folder
	 */
	@Test
	public void testCountAllTestCaseNum(){
		CteFileResolver resolver = new CteFileResolver(t);
		resolver.findFiles(path);
		int testCaseNum = resolver.countAllTestCaseNum(path);
		System.out.println("In "+path);
		System.out.println("There are totally "+testCaseNum + " test cases");
	}

	/**
	 * To verify whether we can construct test input models with test cases
	 */
	@Test
	public void testConstructTestSet(){
		CteFileResolver resolver = new CteFileResolver(t);
		resolver.findFiles(path);
		String[] strs = resolver.getCteFilesNames();
		// strs[3] needs at least four files found, otherwise this throws
		// ArrayIndexOutOfBoundsException.
		CTTestSet ts = resolver.constructCTInputSet(path+strs[3], 0);
		
		List<CTParameter> paras = ts.getParaSet();
		System.out.println("Test set: "+ts.getSetName());
		for(CTParameter para : paras){
			System.out.println("Input Event: "+para.getName());
			List<String> pValues = para.getValueSet();
			for(String pValue : pValues){
				System.out.println("Values: "+pValue);
			}
			System.out.println("----------");
		}
	}
	
	/**
	 * To verify whether we can construct multi-test input models with multi-test cases
	 * @throws IOException 
	 */
	@Test
	public void testConstructInputSets() throws IOException{
		/* Be carefull about sut and the coverage for each experimental run!! */
		String sut = "k9mail";
		// sut and Coverage pick both the input folder and the output name. Here the output is
		// "k9mail_Coverage21.csv" under twayTesting\k9mail\.
		String Coverage = "Coverage21";
		String inFatherPath = "C:\\Users\\tester\\Desktop\\WorkingApps\\CTOptimization\\TestCmp\\output\\";
		
		String outFatherPath = "C:\\Users\\tester\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Multiple_idm\\";
		
		/* The files preparation */
		String inFileFolder = inFatherPath+"twayTesting"+"\\sut\\"+sut+"\\"+Coverage+"\\";
		String outFileFolder = outFatherPath+"twayTesting"+"\\"+sut+"\\";
		String outFileName = sut+"_"+Coverage+".csv";

		/* the inputs for assigning values to the object */
		CteFileResolver resolver = new CteFileResolver(t);
		AppFileReader modelFileWriter = new AppFileReader(); 
		
		/* The major body */
		path = inFileFolder;
		resolver.findFiles(path); 
		List<CTTestSet> testSets = resolver.constructInputSets(path);
		
		List<CTParameter> params = resolver.getAllParams();
		
		/* The outputs routines */
		modelFileWriter.importExternTestSets(testSets);
		modelFileWriter.importExternParams(params);
		modelFileWriter.writeCTInputFile(outFileFolder, outFileName);
		
		/* Print some information */
		outFileName = "Information_"+Coverage+".csv";
		// minParamNum starts at 99999 so that the first model lowers it.
		int paramNumInModel = 0, maxParamNum = 0, minParamNum = 99999;
		double averParamNum = 0;
		for(CTTestSet ts: testSets){
			paramNumInModel = ts.getParamsNum();
			
			if(paramNumInModel > maxParamNum){
				maxParamNum = paramNumInModel;
			}
			if(paramNumInModel < minParamNum){
				minParamNum = paramNumInModel;
			}
			averParamNum += paramNumInModel;
		}
		// With no test sets this is 0.0 divided by 0, which gives NaN for a double.
		averParamNum /= testSets.size();
		
		System.out.println("");
		System.out.println("Total # of Params:"+params.size());
		System.out.println("Total # of Input Models:"+testSets.size());
		System.out.println("Max size of a model: "+maxParamNum);
		System.out.println("Min size of a model: "+minParamNum);
		System.out.println("Average size of a model: "+averParamNum);
	}
	
	/**
	 * Reads one .cte file into an input set and prints its parameters and test cases
	 */
	@Test
	public void testConstructOpInputSet(){
		CteFileResolver r = new CteFileResolver(t);
		fileName = "p6.cte";
		fileName = path+fileName;
		// Reads p6.cte from path with the same second argument 0 used by the other single-file
		// tests.
		CTTestSet ts = r.constructOpInputSet(fileName,0);
		List<CTParameter> params = ts.getParaSet();
		List<CTTestCase> tcs = ts.getTestCases();
		
		System.out.println("In "+ts.getSetName() + " Parameters: ");
		for(CTParameter p : params){
			System.out.print(p.getName()+": ");
			List<String> pvalues = p.getValueSet();
			for(String str : pvalues){
				System.out.print(str+", ");
			}
			System.out.println("");
		}
		
		System.out.println("test case");
		for(CTTestCase tc : tcs){
			int[] values = tc.getAllVules();
			for(int vIndex : values){
				System.out.print(vIndex+", ");
			}
			System.out.println("");
		}
	}
	
	/**
	 * Reads all .cte files of the path into input sets and prints their parameters and test cases
	 */
	@Test
	public void testConstructOPInputSets(){
		CteFileResolver r = new CteFileResolver(t);
		// Unlike testConstructInputSets, this test does not call findFiles before building the
		// sets.
		List<CTTestSet> list_ts = r.constructOPInputSets(path);
		
		System.out.println("Totally "+list_ts.size()+" test sets");
		for(CTTestSet ts : list_ts){
			List<CTParameter> params = ts.getParaSet();
			List<CTTestCase> tcs = ts.getTestCases();
			
			System.out.println("");
			System.out.println("In "+ts.getSetName() + " Parameters: ");
			for(CTParameter p : params){
				System.out.print(p.getName()+": ");
				List<String> pvalues = p.getValueSet();
				for(String str : pvalues){
					System.out.print(str+", ");
				}
				System.out.println("");
			}
			
			System.out.println("test case");
			for(CTTestCase tc : tcs){
				int[] values = tc.getAllVules();
				for(int vIndex : values){
					System.out.print(vIndex+", ");
				}
				System.out.println("");
			}
		}
	}
	
	/**
	 * Writes a sample XML document with pretty-print format
	 */
	@Test
	public void testOutputFile(){
		// Builds a small document in memory and writes it pretty-printed to a fixed file path.
		Document doc = DocumentHelper.createDocument();
		doc.addComment("这里是注释");
		
		Element root = doc.addElement("students");
		Element stuEle = root.addElement("student");
		stuEle.addAttribute("id", "101");
		
		Element nameEle = stuEle.addElement("name");
		nameEle.setText("张三");
		
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("utf-8");
		// An IOException from the writer is caught and printed, so a failed write does not fail
		// the test.
		try {
			Writer out = new FileWriter("C://xml//new.xml");
			XMLWriter writer = new XMLWriter(out,format);
			writer.write(doc);
			// Closing the XMLWriter flushes the output to the file.
			writer.close();
			System.out.print("生成XML文件成功");
		} catch (IOException e) {
			System.out.print("生成XML文件失败");
			e.printStackTrace();
		}
	}
}
