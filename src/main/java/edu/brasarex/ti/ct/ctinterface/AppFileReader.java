/*
 * Loads a combinatorial-testing model from a sectioned CSV file and writes models and generated
 * tests back out as CSV or as CTE XML. readCTInputFile fills params, numbering each by order of
 * appearance. It then builds input models (CTTestSet) from parameter names, turns constraint rows
 * into tuples attached to matching models, and finally drops models whose parameters all lie
 * inside another model. The write methods read either this reader's params, testSets and tway, or
 * the test sets held by a DataManager. writeCTInputFile emits the same section headers that
 * readCTInputFile recognises.
 */
package edu.brasarex.ti.ct.ctinterface;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import edu.brasarex.ti.ct.ctalgorithm.Combinatorics;
import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTPVPair;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;
import edu.brasarex.ti.ct.ctbasicdata.CTTuple;
import edu.brasarex.ti.ct.datamanagement.DataManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * State persists across calls until clear(). Reading appends to params and testSets while
 * numbering parameters from 0 again, so clear() should run before loading another file.
 */
public class AppFileReader {
	
	List<CTTuple> globalFTuples;

	List<CTTuple> localFTuples;
	/**
	 * Parameters in load order. For a file read by readCTInputFile, an element's list position
	 * equals its global index, which findPIndexByValue, findVIndex and reverseConstraint rely on.
	 */
	List<CTParameter> params;

	/**
	 * Input models. Each one's stored index is its position when it was loaded; findSetIndex
	 * returns that index and resolveForbiddenConstraints uses it as a list position.
	 */
	List<CTTestSet> testSets;
	//整个组合测试的需要达到的覆盖强度
	int tway;
	public AppFileReader(){
		globalFTuples = new ArrayList<CTTuple>();
		localFTuples = new ArrayList<CTTuple>();
		params = new ArrayList<CTParameter>();
		testSets = new ArrayList<CTTestSet>();
	}
	
	/**
	 * Empties the lists in place, so lists already handed out by the getters see the change; tway
	 * keeps its value.
	 */
	public void clear(){
		globalFTuples.clear();
		localFTuples.clear();
		params.clear();
		testSets.clear();
	}
	
	//下面开始的4个方法是用于输出CTE格式的测试结果文件
	private String fillCTEFileHead(CTTestSet ts){
		//每个输入域中都存在着一个顶根
		String content ="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
				+"<CteObject id=\"c1\">\r\n"
				+"    <Tree root=\"c3\" id=\"c2\" name=\""+ ts.getSetName() + "_tree\">\r\n"
				+"        <Composition id=\"c3\" name=\"p2\" x=\"0\" y=\"0\">\r\n"
				+"            <Composition id=\"c4\" name=\""+ts.getSetName()+"_sequence\" x=\"0\" y=\"0\">\r\n";
		return content;
	}
	
	/**
	 * Emits one Composition per parameter of the model and stores the next unused id in the
	 * model's index. fillCTETests reads that index, so this must run first.
	 */
	private String fillCTEparams(CTTestSet ts){
		// Ids c1 to c4 are taken by the header from fillCTEFileHead, so numbering starts at c5 and
		// every element below takes the next id in document order.
		int idCtrl=5;
		ts.setIndex(5);
		String contents = "";
		List<CTParameter> params = ts.getParaSet();
		for(CTParameter param : params){
			String strParam = "				<Composition id=\"c"+idCtrl+"\" name=\"";
			idCtrl++;
			// A few parameter names, matched case-insensitively, get a fixed classification tree.
			// Example: if this is the first parameter, it uses composition c5, classification c6,
			// then class/tag pairs c7/c8, c9/c10, c11/c12 and c13/c14, leaving 15 as the next free
			// id.
			if(param.getName().equalsIgnoreCase("UnifiedInbox_select_Email_list")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + idCtrl +"\" name=\"email_list_param\">\r\n";
				idCtrl++;
				strParam += "						<Class id=\"c"+ idCtrl+"\" name=\"0\" x=\"0\" y=\"0\">\r\n";
				idCtrl++;
				strParam +="							<Tag type=\"PriorityGen\" id=\"c"+idCtrl+"\">\r\n";
				idCtrl++;
				strParam +="                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.25\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="                        <Class id=\"c"+idCtrl+"\" name=\"1\" x=\"0\" y=\"0\">\r\n";
				idCtrl++;
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c" + idCtrl +"\">\r\n";
				idCtrl++;
				strParam +="                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.25\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="                        <Class id=\"c"+idCtrl+"\" name=\"2\" x=\"0\" y=\"0\">\r\n";
				idCtrl++;
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c" + idCtrl +"\">\r\n";
				idCtrl++;
				strParam +="                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.25\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="                        <Class id=\"c" +idCtrl +"\" name=\"3\" x=\"0\" y=\"0\">\r\n";
				idCtrl++;
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c" + idCtrl +"\">\r\n";
				idCtrl++;
				strParam +="                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.25\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="					</Classification>\r\n"
						+ "                </Composition>\r\n";
			}
			else if(param.getName().equalsIgnoreCase("ComposeEmail_type_To")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + (idCtrl++) +"\" name=\"email\">\r\n";
				strParam += "						<Class id=\"c"+ (idCtrl++) +"\" name=\"user@mail.example\" x=\"0\" y=\"0\">\r\n";
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c"+(idCtrl++)+"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="                        <Class id=\"c"+(idCtrl++)+"\" name=\"not an email\" x=\"0\" y=\"0\">\r\n";
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c" + (idCtrl++) +"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n";
				strParam +="					</Classification>\r\n"
						+ "                </Composition>\r\n";
			}
			else if(param.getName().equalsIgnoreCase("SearchEmail_type_Keyword")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + (idCtrl++) +"\" name=\"email\">\r\n";
				strParam += "						<Class id=\"c"+ (idCtrl++) +"\" name=\"validName\" x=\"0\" y=\"0\">\r\n"; 
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c"+(idCtrl++)+"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n"
						+"                    </Classification>\r\n"
						+"                </Composition>";
			}
			else if(param.getName().equalsIgnoreCase("ReplyEmail_type_Message_text")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + (idCtrl++) +"\" name=\"email\">\r\n";
				strParam += "						<Class id=\"c"+ (idCtrl++) +"\" name=\"validName\" x=\"0\" y=\"0\">\r\n"; 
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c"+(idCtrl++)+"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n"
						+"                    </Classification>\r\n"
						+"                </Composition>";	
			}
			else if(param.getName().equalsIgnoreCase("ComposeEmail_type_Subject")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + (idCtrl++) +"\" name=\"email\">\r\n";
				strParam += "						<Class id=\"c"+ (idCtrl++) +"\" name=\"validName\" x=\"0\" y=\"0\">\r\n";
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c"+(idCtrl++)+"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n"
						+"                    </Classification>\r\n"
						+"                </Composition>";
			}
			else if(param.getName().equalsIgnoreCase("ComposeEmail_type_Message_text")){
				strParam += param.getName()+"\" x=\"0\" y=\"0\">\r\n";//param内容
				strParam += "					<Classification x=\"0\" y=\"0\" id=\"c" + (idCtrl++) +"\" name=\"email\">\r\n";
				strParam += "						<Class id=\"c"+ (idCtrl++) +"\" name=\"validName\" x=\"0\" y=\"0\">\r\n";
				strParam +="                            <Tag type=\"PriorityGen\" id=\"c"+(idCtrl++)+"\">\r\n"
						+"                                <Content key=\"error\" value=\"-1.0\"/>\r\n"
						+"                                <Content key=\"occurrence\" value=\"0.5\"/>\r\n"
						+"                                <Content key=\"cost\" value=\"-1.0\"/>\r\n"
						+"                            </Tag>\r\n"
						+"                        </Class>\r\n"
						+"                    </Classification>\r\n"
						+"                </Composition>";
			}
			else{
				// Any other parameter becomes a self-closing Composition that uses only its one
				// id.
				strParam += param.getName()+"\" x=\"0\" y=\"0\"/>\r\n";
			}
			contents += strParam;
		}
		// Stores the first id not yet used, so the test groups continue the numbering without
		// clashing with parameter elements.
		ts.setIndex(idCtrl);
		return contents;
	}
	
	/**
	 * Closes the two Compositions and the Tree opened in fillCTEFileHead; CteObject stays open for
	 * fillCTETests to close.
	 */
	private String fillCTEFileMiddleEnd(){
		String contents = "			</Composition>\r\n"
				+"		</Composition>\r\n"
				+"	</Tree>\r\n";
		return contents;
	}
	
	/**
	 * Builds the TestGroup part and closes CteObject. Only parameters with more than one value
	 * appear in each test case's Marks. If no parameter has several values, a single empty
	 * TestGroup is written instead.
	 */
	private String fillCTETests(CTTestSet ts,DataManager dMgr){
		String strTestGroup = "";
		boolean hasMultiValues = false;
		int idCtrl = ts.getIndex();
		// Parameters come from the DataManager's global set in the order of the model's current
		// list; position i here is also used as the pair position inside each test case.
		List<CTParameter> params = dMgr.getGParaSet().getParams(ts.getCurParams());
		List<Integer> pOrderWithMultipleValues = new ArrayList<Integer>();
		for(int i=0;i < params.size();i++)
		{
			CTParameter p = params.get(i);
			if(p.getValueSetSize()>1){
				hasMultiValues = true;
				pOrderWithMultipleValues.add(i);//对于多个取值的参数进行标记
			}
		}
		if(hasMultiValues){
			
			// idCtrl+++"..." parses as idCtrl++ + "...". Two group ids are taken first: with a
			// stored index of 15, the groups get c15 and c16 and the first test case c17.
			strTestGroup = "  <TestGroup id=\"c"+idCtrl+++"\" name=\"TG\">\r\n"//idtrl代表用例测试组
					+ "\t\t<TestGroup id=\"c"+idCtrl+++"\" name=\"PW-McDowell\">\r\n";
			int count = 0;//用例个数标记
			// Test case names run tc0, tc1, ... from count, independent of their ids.
			for(CTTestCase tc : ts.getTestCases())//每条测试用例 
			{
				//idCtrl 代表参数计数器
				String strTest = "\t\t\t<TestCase id=\"c"+(idCtrl++)+"\" name=\"tc"+count+"\">\r\n";
				String strValue = "\t\t\t\t<Marks true=\"";
				for(Integer pOrder : pOrderWithMultipleValues)//针对多个取值的参数 
				{
					CTPVPair pVpair = tc.getPair(pOrder);
					// Values are joined with a trailing space each, e.g. two parameters give Marks
					// true="a b ".
					strValue += dMgr.getGParaSet().getParaValue(pVpair)+" ";
				}
				strValue += "\"/>\r\n";
				strTest += strValue+"\t\t\t</TestCase>\r\n";
				strTestGroup += strTest;//连接字符串
				count++;//用例计数加一
			}
			strTestGroup += "\t\t</TestGroup>\r\n"
					+ " </TestGroup>\r\n"
					+ "</CteObject>";
		}
		else{
			// The counter is local, so the model's stored index is not advanced by this id.
			strTestGroup  = " <TestGroup id=\"c"+idCtrl++ +"\" name=\"TG\"/>\r\n"
					+ "</CteObject>";
		}
		return strTestGroup;
	}
	
	/**
	 * Writes one UTF-8 .cte file per test set held by the DataManager. Each file is named after
	 * its set and opened at path + name, so path must end with a separator. The parts are
	 * concatenated as head, parameters, middle end, tests; that order matters because the
	 * parameter step stores the id the test step starts from.
	 */
	public void writeCTETestsFile(String path, int switchAlgo, DataManager dMgr)throws Exception{
		String fileName = "";
		String algorithm = "";
		// Side effect: the reader's strength is replaced by the DataManager's.
		tway = dMgr.getStrength();
		BufferedWriter outWriter = null;
		String contents = "";
		if(switchAlgo == 1){
			algorithm = "IPOG";
		}
		else if(switchAlgo == 2){
			algorithm = "IPOGPO";
		}
		else if(switchAlgo == 3){
			algorithm = "IPOGMM";
		}
		for(CTTestSet ts : dMgr.getSetOfTS())
		{
			// Reset for each file; fillCTEparams then overwrites it with 5 and finally with the
			// next free id.
			ts.setIndex(1);
			fileName = ts.getSetName()+".cte";
			File cteFile = new File(path+fileName);//每个输入模型一个文件
			outWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(cteFile), "UTF-8"));//可以使编码为utf-8
			contents = fillCTEFileHead(ts);
			contents += fillCTEparams(ts);
			contents += fillCTEFileMiddleEnd();
			contents += fillCTETests(ts,dMgr);//ts属于某个输入模型的内容,这个内容含有用例样本
			
			// The whole document is built in memory and written in one call.
			outWriter.write(contents);
			outWriter.flush();
			outWriter.close();
		}
	}
	
	/**
	 * Writes a one-row summary CSV, then one CSV per model in this reader's testSets (not the
	 * DataManager's). The strength is taken from dMgr and the test cases from each model.
	 */
	public void writeTestsFile(String path, double timeCost, int switchAlgo, DataManager dMgr) throws IOException {
		String fileName = "";
		String algorithm = "";
		tway = dMgr.getStrength();
		// For a switchAlgo other than 1, 2 or 3, both names stay empty. The summary then goes to
		// path itself, and with strength 2 a model named m is written to "_2way_m_.csv".
		if (switchAlgo == 1) {
			algorithm = "IPOG";
			fileName = "summary_" + algorithm + "_" + tway + "way.csv"; 
		} else if (switchAlgo == 2) {
			algorithm = "IPOGPO";
			fileName = "summary_" + algorithm + "_" + tway + "way.csv";
		} else if (switchAlgo == 3) {
			algorithm = "IPOGMM";
			fileName = "summary_" + algorithm + "_" + tway + "way.csv";
		}
		CsvWriter csvWriter = new CsvWriter(path + fileName); // summary.csv
		//写入csv文件的内容，覆盖强度-运行时间-最终测试集元素个数
		String[] strResults = new String[3];
		// Row layout is strength, elapsed time, total test-case count, e.g. 2,0.35,120.
		strResults[0] = tway + "";
		strResults[1] = timeCost + "";
		strResults[2] = dMgr.getTotalTestCasesNum() + "";
		csvWriter.writeRecord(strResults);
		csvWriter.close();
		//输出每个测试集的名字，以及覆盖强度
		for (CTTestSet ts : testSets) {
			
			// E.g. IPOG at strength 2 for a model named login gives IPOG_2way_login_.csv.
			fileName = algorithm + "_" + tway + "way_" + ts.getSetName() + "_.csv"; // 组合成文件名
			csvWriter = new CsvWriter(path + fileName);
			String[] strLine = new String[1];
			strLine[0] = "[coverage strength]";
			csvWriter.writeRecord(strLine);
			strLine[0] = tway + "";
			csvWriter.writeRecord(strLine);
			// The extra endRecord leaves an empty row after the strength, the same blank-line
			// section end that readCTInputFile expects.
			csvWriter.endRecord();
			
			//内存中先存储下测试用例，存储测试集的各个参数的名字
			String[] params = new String[ts.getCurParaSet().size()];//测试集包含的各种输入参数的
			// Header row: names of the model's current parameters, looked up by global index. The
			// local params array shadows the field here.
			for (int i = 0; i < params.length; i++) {
				Integer pIndex = ts.getCurParaSet().get(i);//获取输入参数的全局索引
				params[i] = dMgr.getGParaSet().getParaName(pIndex);
			}
			//***************针对某输入模型输入参数的名字
			csvWriter.writeRecord(params);
			
			List<CTTestCase> tests = ts.getTestCases();//specify an input model
			for (CTTestCase test : tests) 
			{
				// Each test is rendered as comma-joined values and split back into cells, so a
				// value that itself contains a comma ends up in several cells.
				String strTests = test.toPureStringWithValues(dMgr);
				String[] strTestVals = strTests.split(",");
				//***************针对某条测试用例
				csvWriter.writeRecord(strTestVals); 
			}
			csvWriter.close();
		}
	}
	
	/**
	 * Writes tway, params and testSets in the sectioned layout readCTInputFile parses, with an
	 * empty row after each section. Constraints are written only as the models' local tuples, each
	 * row prefixed with [modelName].
	 */
	public void writeCTInputFile(String path, String fileName) throws IOException {
		String strRow;

		CsvWriter csvWriter = new CsvWriter(path + fileName);
		String[] strLine = new String[1];
		strLine[0] = "[coverage strength]";
		csvWriter.writeRecord(strLine);
		strLine[0] = this.tway + "";
		csvWriter.writeRecord(strLine);

		csvWriter.endRecord();
		strLine[0] = "[parameters]";
		csvWriter.writeRecord(strLine);// 写入key-value行
		strRow = "";
		// Each row is the name followed by its values, e.g. color,red,green. Joining and
		// re-splitting on commas gives back the same cells as long as no name or value holds a
		// comma.
		for (CTParameter p : params) {
			strRow = "";
			strRow += p.getName();
			for (String str : p.getValueSet()) {
				strRow += "," + str;
			}
			String[] contents = strRow.split(",");
			csvWriter.writeRecord(contents);
		}

		csvWriter.endRecord();
		strLine[0] = "[input models]";
		csvWriter.writeRecord(strLine);
		
		
		for (CTTestSet ts : testSets) {
			strRow = "";
			strRow += ts.getSetName();
			// Shadows the params field only inside this loop; the constraint loop below uses the
			// field again.
			List<CTParameter> params = ts.getParaSet();//使用得到的是全局参数的序列
			for (CTParameter p : params) {
				strRow += "," + p.getName();
			}
			String[] contents = strRow.split(",");
			csvWriter.writeRecord(contents);
		}
		csvWriter.endRecord();

		strLine[0] = "[forbidden constraints]";
		csvWriter.writeRecord(strLine);
		for (CTTestSet ts : testSets) {
			strRow = "";
			List<CTTuple> localTuples = ts.getLocalTuples();
			for (CTTuple tuple : localTuples) {
				// The [name] prefix lets resolveForbiddenConstraints attach the tuple to that
				// model when the file is read back.
				strRow = "[" + ts.getSetName() + "]";
				// Here params is the field, the global list, since the model loop's local list is
				// out of scope.
				strRow += tuple.toLogicalExpression(params);// 存放的是索引，所以需要进行翻译
				String[] contents = strRow.split(",");
				csvWriter.writeRecord(contents);
			}
		}
		csvWriter.endRecord();
		csvWriter.close();
	}

	// 读取包含覆盖强度、参数、输入模型及约束条件的标准格式文件
	public void readCTInputFile(String path, String fileName) throws IOException {
		CsvReader reader = new CsvReader(path + fileName);
		String strRow;
		List<String> strConstraints = new ArrayList<String>();
		int paramNum = 0;
		// readFlag is a small state machine: header rows switch it, and data rows are handled
		// according to the current state.
		int readFlag = 0; // 0 表示全不读, 1表示tway, 2表示param, 3 表示ts, 4 表示约束, 5 表示禁止约束
		boolean isForbidden = false;
		int itemIndex;
		while (reader.readRecord()) {
			strRow = reader.getRawRecord(); // 读取一行
			// Rows are taken raw and compared whole, case-insensitively. An empty row returns to
			// state 0, where data rows are ignored until the next header.
			if (strRow.equalsIgnoreCase("")) // 如果读取了空行，跳过。
			{
				readFlag = 0;
				continue;
			}
			if (strRow.equalsIgnoreCase("[coverage strength]")) {
				readFlag = 1;
				continue;
			}
			if (strRow.equalsIgnoreCase("[parameters]")) {
				readFlag = 2;
				continue;
			}
			
			if (strRow.equalsIgnoreCase("[input models]")) {
				readFlag = 3;
				continue;
			}

			if (strRow.equalsIgnoreCase("[constraints]")) {
				readFlag = 4;
				continue;
			}
			
			if (strRow.equalsIgnoreCase("[forbidden constraints]")) {
				readFlag = 5;
				// Once any forbidden-constraint header is seen, every collected row goes to
				// resolveForbiddenConstraints instead of resolveConstraints, including rows from a
				// [constraints] section.
				isForbidden = true;
				continue;
			}

			if (readFlag == 1) { // 读到覆盖强度
				// parseUnsignedInt throws NumberFormatException for a negative or non-numeric row;
				// a later strength row overwrites an earlier one.
				this.tway = Integer.parseUnsignedInt(strRow);
				continue;
			}

			if (readFlag == 2) { // 读取到参数
				// Global indices run 0, 1, 2, ... in file order and equal list positions only if
				// params was empty before reading.
				CTParameter p = new CTParameter();
				p.setIsUnique(true);
				p.setParaGlobalIndex(paramNum);
				String[] items = strRow.split(",");
				p.setName(items[0]); // 参数名
				for (int i = 1; i < items.length; i++) {
					p.addValue(items[i]);
				}
				this.params.add(p);
				paramNum++;
				continue;
			}
			
			if(readFlag == 3){ 
				String[] entry= strRow.split(",");
				// The model takes the strength read so far, so the strength section must come
				// before the input models.
				CTTestSet ts = new CTTestSet(entry[0],tway);//()表示应该传入覆盖等级
				// A row holding only a model name is rejected; the reader is closed before
				// throwing.
				if(entry.length==1){
					String str = "Unexpected Size of input model: " + entry.length;
					str += "\n" + "params num: 0";
					IOException io = new IOException(str);
					reader.close();
					throw io;
				}
				else{
					for(int i = 1; i < entry.length; i++){
						String strParam = entry[i];
						itemIndex = findPIndex(strParam);
						if(-1 == itemIndex){
							String str = "Unexpected parameter: " + strParam; 
							IOException io = new IOException(str);
							reader.close();
							throw io;
						}
						// The global index is used as a list position, which holds for parameters
						// numbered by this method.
						ts.addParameter(this.getParams().get(itemIndex));
					}
					// The stored index is the model's current position. It stays a valid position
					// only until removeSubModel sorts and prunes the list.
					ts.setIndex(this.testSets.size());
					this.testSets.add(ts);
				}
			}

			if (readFlag == 4) { // 读取到约束
				// Everything up to and including the first colon is dropped; a row without a colon
				// gives indexOf -1 and is kept whole.
				itemIndex = strRow.indexOf(":");
				strRow = strRow.substring(itemIndex + 1);
				strConstraints.add(strRow);
				continue;
			}

			if (readFlag == 5) {
				strConstraints.add(strRow); 
			}
		}
		reader.close();

		System.out.println("Resolving Constraints...");
		// Constraints are resolved before sub-model removal, while each model's stored index still
		// equals its list position.
		if(!isForbidden){
			this.resolveConstraints(strConstraints, testSets);
		}
		else{
			this.resolveForbiddenConstraints(strConstraints, testSets);
		}

		//删除被其他输入模型包含的子模型
		System.out.println("Removing sub input models...");
		int originNum = testSets.size();
		// The total parameter count sizes the flag array in isSubModel, so every global index must
		// be below it.
		this.removeSubModel(this.params.size());
		int removedNum = originNum - testSets.size();
		System.out.println("# of removed input models: "+removedNum+"/"+originNum);
	}
	
	/**
	 * Does nothing without a model in testSets. A model is dropped when all of its parameters lie
	 * inside one kept model. Identical models keep only the later one after sorting.
	 */
	public void removeSubModel(int pTotalNum){
		if (testSets.isEmpty()) return;
		List<CTTestSet> uniqueModels = new ArrayList<CTTestSet>();//保存和为子集和可以组成其他输入域的模型
		// Ascending by parameter count, so the largest model ends up last.
		this.sortModelsByLength();//从输入的小到大排列。
		uniqueModels.add(testSets.get(testSets.size()-1));//参数最多的模型不可能是其他模型的子模型
		// Walking down from the end means removing index i does not shift the models still to be
		// visited. Example: {a,b}, {b,c,d}, {a,b,c,d,e}: the five-parameter model is kept, and
		// both others are removed as subsets of it.
		for(int i = testSets.size()-2; i >= 0; --i ){
			CTTestSet ts = testSets.get(i);
			if(this.isSubModel(ts, uniqueModels, pTotalNum)){
				testSets.remove(i);//把这个测试集的子集从整个集合中去除。
			}
			else{
				uniqueModels.add(ts);
			}
		}
	}

	private void sortModelsByLength() {
		testSets.sort(new Comparator<CTTestSet>() {

			// If either parameter list is null the models compare equal. List.sort is stable, so
			// models of equal size keep their load order.
			public int compare(CTTestSet o1, CTTestSet o2) {
				if (o1.getParaSet() != null && o2.getParaSet() != null) {
					Integer int1 = new Integer(o1.getParamsNum());
					Integer int2 = new Integer(o2.getParamsNum());
					return int1.compareTo(int2);
				} else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * True as soon as one kept model contains all of ts's parameters; an empty list gives false.
	 */
	public boolean isSubModel(CTTestSet ts, List<CTTestSet> uniqueModels,int pTotalNum){
		for(CTTestSet uniqueModel : uniqueModels){
			if(isSubModel(ts, uniqueModel, pTotalNum)){
				return true;
			}
		}
		return false;
	}
	
	//global index会使得每个parameter有对应的索引值。
	//global index : the global index of the param in the app
	public boolean isSubModel(CTTestSet ts1, CTTestSet ts2, int pTotalNum){//testSets是按 参数输入模型包括的参数个数 从小到大进行排列的
		// Marks ts2's global indices in a flag array, then ANDs the flags of ts1's. A model with
		// no parameters counts as a sub-model of any model. Example: ts1 {0,2} in ts2 {0,1,2}
		// gives true, while ts1 {0,3} gives false.
		boolean isSub = true;
		boolean[] paramFlag2 = new boolean[pTotalNum];
		Arrays.fill(paramFlag2, false);
		//test set的参数集合中的每个参数的index
		List<CTParameter> params1 = ts1.getParaSet();//set的参数是按照 app参数的 序列index序列编号的
		List<CTParameter> params2 = ts2.getParaSet();
		for(CTParameter p : params2){
			paramFlag2[p.getParaGlobalIndex()] =true;//获取set的某个param的index
		}
		for(CTParameter p : params1){
			isSub &= paramFlag2[p.getParaGlobalIndex()];
		}
		
		
		return isSub;
	}

	//约束的作用范围和影响的范围，都应是输入模型
	public void resolveConstraints(List<String> strConstraints, List<CTTestSet> testSets) throws IOException {

		// Each row is resolved against the full model list on its own; an IOException from one row
		// stops the rest.
		for (String strConstraint : strConstraints) {
			resolveConstraint(strConstraint, testSets);
		}
	}

	public void resolveConstraint(String strRow,
			List<CTTestSet> allTestSets) throws IOException {

		System.out.println(strRow);
		// A row is a disjunction split on " or " with the spaces. Parameter items choose which
		// models the row applies to; value items become tuples through reverseConstraint.
		String[] items =strRow.split(" or ");
		List<String> cItems = new ArrayList<String>();
		for(String str : items){
			cItems.add(str);
		}
		
		List<CTTestSet> relatedTestSets = new ArrayList<CTTestSet>();
		
		// A working copy, so the removals below leave the caller's list intact.
		for(CTTestSet ts : allTestSets)
		{
			relatedTestSets.add(ts);
		}
		List<Integer> posParams = new ArrayList<Integer>();
		List<Integer> negParams = new ArrayList<Integer>();
		checkParamsInConstraints(cItems, posParams, negParams);
		
		
		// Models containing any positive parameter item are skipped. After a removal, i is
		// decremented so the element that moved into slot i is checked next.
		for(int i=0; i < relatedTestSets.size();i++)
		{	
			
			for(Integer pIndex : posParams){
				if(relatedTestSets.get(i).containPara(pIndex)){
					relatedTestSets.remove(i);
					i--;
					break;
				}
			}
			//非操作进行时，如果进行了修改
			//i 需要前移
		}
		// Models lacking any negated parameter item are skipped too. Example: for "a or ~b or x"
		// with a and b parameters, only models that hold b but not a receive the tuples built from
		// x.
		for(int i=0; i < relatedTestSets.size();i++)
		{	
			
			for(Integer pIndex : negParams){
				if(!relatedTestSets.get(i).containPara(pIndex)){
					relatedTestSets.remove(i);
					i--;
					break;
				}
			}
			//非操作进行时，如果进行了修改
			//i 需要前移
		}

		
		// cItems now holds only value items, since checkParamsInConstraints removed the parameter
		// items.
		List<CTTuple> fTuples = reverseConstraint(cItems);
		//将global的个我表为local的
		addLocalConstraints(relatedTestSets,fTuples);

	}
	
	/**
	 * Rows have the form [model]p1!=v1&&p2!=v2. Names and values are matched case-insensitively
	 * but untrimmed, so surrounding spaces lead to an "Unexpected" IOException. Each item adds the
	 * pair (parameter global index, value index) to one tuple.
	 */
	public void resolveForbiddenConstraints(List<String> strFConstraints, List<CTTestSet> testSets) throws IOException{
		int beginIndex, endIndex,setIndex, pIndex, vIndex;
		boolean isLocalConstraint;
		String strPair;
		for (String strRow : strFConstraints) {
			isLocalConstraint = false;
			CTTuple tuple = new CTTuple();
			setIndex = -1 ;
			beginIndex = strRow.indexOf("[");
			if(-1 != beginIndex){
				endIndex = strRow.indexOf("]");
				String setName = strRow.substring(beginIndex+1, endIndex);
				// The index stored at load is used below as a position in testSets.
				setIndex = this.findSetIndex(setName);
				if(-1 == setIndex)
				{
					String str = "No such constraint-specified input model: "+setName;
					IOException io = new IOException(str);
					throw io;
				}
				strRow = strRow.substring(endIndex+1);
				isLocalConstraint = true;
			}
			String[] items = strRow.split("&&");
			for(String str : items){//get tuple
				strPair = str;
				// An item without != leaves no entries[1], and reading it throws
				// ArrayIndexOutOfBoundsException.
				String[] entries = strPair.split("!=");
				pIndex = findPIndex(entries[0]);
				if(pIndex == -1){
					IOException io = new IOException("Unexpected parameter: "+ entries[0]);
					throw io;
				}
				vIndex = findVIndex(pIndex, entries[1]);
				if(vIndex == -1){
					String str2 = "Unexpected value: "+ entries[1] + "of parameter: "+entries[0];
					IOException io = new IOException(str2);
					throw io;
				}
					
				tuple.addPair(pIndex, vIndex);
			}
			// The tuple is attached only for a row with a [model] prefix, and only if
			// containComboInIDM accepts its parameters. A row without a prefix is validated but
			// attached to no model.
			if(isLocalConstraint){//some imports might be split to all sub input models(theoretically)
					CTTestSet ts = this.testSets.get(setIndex);
					if(ts.containComboInIDM(tuple.getAllParas())){
						ts.addLocalFTuples(tuple);//re calculate set's local ftuples
				}
			}
		}
	}

	/**
	 * Moves parameter items out of cItems into negParams (when a ~ is present) or posParams, by
	 * global index. Text up to the first ~ is dropped before the lookup. Items naming no parameter
	 * stay in cItems unchanged, ~ included.
	 */
	private void checkParamsInConstraints(List<String> cItems, List<Integer> posParams, List<Integer> negParams){
		int pIndex;
		for(int i = 0; i < cItems.size(); i++)
		{
			boolean isNegative = false;
			String cItem = cItems.get(i);
			int negIndex = cItem.indexOf("~");
			if(-1 != negIndex){
				isNegative = true;
				cItem = cItem.substring(negIndex+1);//something like ~select by import file is not supported, can directly use the negative value of it.
			}
			pIndex = findPIndex(cItem);
			if(-1 != pIndex ){
				
				if(isNegative){ 
					negParams.add(pIndex);
				}
				else{
					posParams.add(pIndex);
				}
				cItems.remove(i);
				// Stepping back keeps the item that moved into slot i from being skipped.
				i--;
			}
		}
	}
	
	private void addLocalConstraints(List<CTTestSet> testSets,List<CTTuple> fTuples){
		for( CTTuple fTuple : fTuples){
			addLocalConstraint(testSets,fTuple);
		}
	}
	
	/**
	 * Adds the tuple to each given model for which containComboInIDM accepts the tuple's
	 * parameters, so a tuple may go to several models or none.
	 */
	private void addLocalConstraint(List<CTTestSet> testSets ,CTTuple fTuple){
		//get corresb input model
		for(CTTestSet ts: testSets){
			if(ts.containComboInIDM(fTuple.getAllParas())){////submodel to universal addLocaFTuple fTuple in universet input model
				ts.addLocalFTuples(fTuple);
			}
		}
	}
	
	
	/**
	 * Replaces contents in place, so lists obtained from getParams stay current; the incoming
	 * parameters keep their own global indices.
	 */
	public void importExternParams(List<CTParameter> params){
		this.params.clear();
		this.params.addAll(params);
	}
	
	public void importExternTestSets(List<CTTestSet> tSets){
		this.testSets.clear();
		this.testSets.addAll(tSets);
	}

	/**
	 * Clears only the reader's own list; tuples stored on the models stay, see
	 * removeAllLocalFtuples.
	 */
	public void clearFTuples() {
		this.localFTuples.clear();		
	}
	
	/**
	 * setIndex is a position in testSets; the tuples are appended to the model's existing ones.
	 */
	public void importExternConstraints(int setIndex,List<CTTuple> fTuples){
		CTTestSet ts = this.testSets.get(setIndex);
		for(CTTuple tuple : fTuples){
			ts.addLocalFTuples(tuple);
		}
	}
	
	
	//此处约束中的参数，无论是参数还是值，都必须是唯一的。
	private List<CTTuple> reverseConstraint(List<String> cItems) 
			throws IOException {
		
		// 首先是对所有数取反。
		List<CTTuple> tempFTuples = new ArrayList<CTTuple>();
		int pIndex, vIndex, charIndex;
		// Each value item becomes a tuple of alternatives: "~v" gives the single pair for v, and a
		// bare "v" gives pairs for every other value of v's parameter. Example: bare x of
		// A{x,x2,x3} gives {(A,1),(A,2)}, and ~y of B{y,y2} gives {(B,0)}.
		for(String vName:cItems){
			CTTuple tempTuple = new CTTuple();
			charIndex = vName.indexOf("~");
			if (charIndex != -1) {
				vName = vName.substring(charIndex + 1);
				// The first parameter holding the value wins, which is why values must be unique;
				// the index is a position in params.
				pIndex = findPIndexByValue(vName);
				if (pIndex == -1) {
					String str = "No such value " + vName
							+ "in all parameters.";
					IOException io = new IOException(str);
					throw io;
				}
				vIndex = params.get(pIndex).getValueIndex(vName);
				tempTuple.addPair(pIndex, vIndex);
				tempFTuples.add(tempTuple);
			} else {
				pIndex = findPIndexByValue(vName);
				if (pIndex == -1) {
					String str = "No such value " + vName
							+ "in all parameters.";
					IOException io = new IOException(str);
					throw io;
				}
				int negIndex = params.get(pIndex).getValueIndex(vName);

				CTParameter p = params.get(pIndex);
				for (int i = 0; i < p.getValueSetSize(); i++) {
					if (i != negIndex) {
						tempTuple.addPair(pIndex, i);
					}
				}
				tempFTuples.add(tempTuple);
			}
		}// 关于列表中的每个元素，都将其生成相应规模的参数统计。
		// Number of alternatives per item, e.g. [2,1] for the example above.
		int nCombos = tempFTuples.size();
		int[] pairNums = new int[nCombos];
		for (int i = 0; i < tempFTuples.size(); i++) {
			CTTuple tp = tempFTuples.get(i);
			pairNums[i] = tp.getTupleSize();
		}
		// 为便于发现组合，我使用了暴力破解法。
		List<int[]> pairCombos = Combinatorics.getValueCombos(pairNums); // 然后将组合方式保存到这里。
		
		//其中包括 禁止掉所选择的值。a=0 and b=1 and c=2
		List<CTTuple> fTuples = new ArrayList<CTTuple>();
		
		
		// Each combo picks one pair per item by position; in the example, combo [1,0] yields the
		// tuple {(A,2),(B,0)}.
		for (int i = 0; i < pairCombos.size(); i++) {
			//对于i中每一条数据，都按照要求组合。逐个给tuple中添加元组即可。
			int[] pairCombo = pairCombos.get(i);
			CTTuple fTuple = new CTTuple();
			for(int j = 0 ; j < pairCombo.length; j ++)
			{
				int pairIndex = pairCombo[j];
				CTPVPair pair = tempFTuples.get(j).getPair(pairIndex);
				fTuple.addPair(pair);
			}
			fTuples.add(fTuple);
		}
		return fTuples;
	}

	/**
	 * Case-insensitive first match; it returns the stored global index, not the list position.
	 */
	private int findPIndex(String pName) {
		for (CTParameter p : this.params) {
			if (p.getName().equalsIgnoreCase(pName)) {
				return p.getParaGlobalIndex();
			}
		}
		return -1;
	}

	/**
	 * Returns a list position, unlike findPIndex; matching follows CTParameter.getValueIndex.
	 */
	private int findPIndexByValue(String vName) {
		CTParameter p;
		for (int i = 0; i < params.size(); i++) {
			p = params.get(i);
			if (-1 != p.getValueIndex(vName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index stored on the model, which was set at load to its position in testSets.
	 */
	private int findSetIndex(String setName)
	{
		for(CTTestSet ts : testSets)
		{
			if(ts.getSetName().equalsIgnoreCase(setName)){
				return ts.getIndex();
			}
		}
		
		return -1;
	}
	
	/**
	 * pIndex is taken as a position in params; an out-of-range index yields -1 instead of an
	 * exception.
	 */
	private int findVIndex(int pIndex,String vName){
		if(pIndex < 0 || pIndex >= params.size()){
			return -1;
		}
		CTParameter p = params.get(pIndex);
		List<String> values = p.getValueSet();
		for(int i=0; i < values.size(); i++){
			if(values.get(i).equalsIgnoreCase(vName)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the live list, so changes made through it affect this reader.
	 */
	public List<CTTestSet> getTestSets() {
		return testSets;
	}

	public List<CTTuple> getGlobalFTuples() {
		return globalFTuples;
	}

	public List<CTParameter> getParams() {
		return params;
	}
	
	public int getStrength(){
		return tway;
	}
	
	/**
	 * Also pushes the new strength to every loaded model.
	 */
	public void changeStrength(int t){
		this.tway = t;
		for(CTTestSet ts : testSets){
			ts.setStrength(t);
		}
	}
	
	/**
	 * Clears each model's tuples through the list getLocalTuples returns; the reader's own
	 * localFTuples is left as is.
	 */
	public void removeAllLocalFtuples(){
		for(CTTestSet ts : testSets){
			ts.getLocalTuples().clear();
		}
	}

}
