/*
 * Writes a system under test's test set as CSV, an Excel sheet, a NIST-style text report or a grid
 * of numeric indices, and reads a CSV file back into a test set. Every export walks the same grid:
 * for each test row and each input parameter, the parameter's ID is mapped to a column with
 * getColumnID and a value index is read, where -1 means don't care. The String and no-argument
 * overloads open a file or wrap System.out and hand a PrintWriter to the overload that does the
 * work. readTestSet replaces the held test set and registers it on the SUT as its existing set.
 */
package edu.torvilio.cse.fireeye.common;

import edu.torvilio.cse.fireeye.service.exception.OperationServiceException;
import edu.torvilio.cse.fireeye.util.CSVPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class TestSetWrapper {
	
	/**
	 * Matched with equalsIgnoreCase in readTestSet; any other import type is read as CSV-R, with
	 * no row-number column.
	 */
	public static final String CSV_RC_FORMAT = "CSV-RC format";
	
	public static final String CSV_R_FORMAT = "CSV-R format";
	
	/**
	 * Replaced by readTestSet once a header is parsed; every export reads whichever set is
	 * current.
	 */
	private TestSet ts;
	private SUT sut;
	
	public TestSetWrapper(SUT sut){
		this.sut = sut;		
		// Built from the SUT's input parameters only, without the output parameters that
		// readTestSet also passes.
		ts = new TestSet(sut.getParams());
	}
	
	public TestSetWrapper(TestSet ts, SUT sut){
		this.ts = ts;
		this.sut = sut;
	}

	
	/**
	 * Output test cases to the default console.
	 */
	public void outputInCSVFormat()
	{
		PrintWriter writer = new PrintWriter(System.out);
		outputInCSVFormat(writer);
	}
	
	public void outputInCSVFormat(String fn){
		try	{
			File file = new File(fn);
			// PrintWriter(File) creates or truncates the file; its FileNotFoundException is an
			// IOException, so it is caught below and only printed.
			PrintWriter writer = new PrintWriter(file);
			outputInCSVFormat(writer);	
			// Closing flushes the buffered text; the export catches its own exceptions, so this
			// line is reached even if it stops partway.
			writer.close();
		}
		catch (IOException ex)	{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Exports test cases in CSV format.
	 * @param writer Print writer
	 */
	private void outputInCSVFormat(PrintWriter writer){	
		// Any exception is printed and ends output partway, leaving the rows already written.
		try {
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();
		
		/**
		 * Printing of comment lines.
		 */
		CSVPrinter printer = new CSVPrinter(writer);
		printer.printlnComment("ACTS Test Suite Generation: " + new Date());
		printer.printlnComment(" * represents don't care value ");
		printer.writeln();
		printer.printlnComment("Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
		printer.printlnComment("Number of parameters: " + ts.getNumOfParams());
		printer.printlnComment("Maximum number of values per parameter: " + sut.getMaxDomainSize());
		
		    printer.printlnComment("Number of configurations: " + ts.getNumOfTests());
		    if (sut.getExistingTestSet() != null && 
		    		sut.getExistingTestSet().getNumOfTests() > 0)
		    {
		    	// Counts rows beyond the existing set, e.g. 12 configurations against an existing
		    	// set of 8 prints 4.
		    	printer.printlnComment("Number of extended configurations: " + (ts.getNumOfTests() - sut.getExistingTestSet().getNumOfTests()));
		    }
		    printer.printlnComment("****************************************************");

			/**
			 * Printing of parameter names in the first line (CSV header)
			 */
			for (Parameter pa : sut.getParams()) {
				printer.write(pa.getName());
			}

			printer.writeln();
			
			/**
			 * Printing of parameter values (i.e. one line for each test case)
			 */
			for (int i = 0; i < numOfTests; i++){
				for (int j = 0; j < numOfParams; j++){
					Parameter param = sut.getParam(j);
					// Test-set columns need not follow SUT order, so each parameter's ID is mapped
					// to its column first.
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					// -1 prints as *, the don't care mark announced in the comment lines above.
					if (value != -1)
					{
						if (param.getParamType() == Parameter.PARAM_TYPE_STRING)
						{
							// Quoting is forced for this one string cell and turned off right
							// after, so numeric cells stay unquoted.
							printer.setAlwaysQuote(true);
							printer.write(param.getValue(value));
							printer.setAlwaysQuote(false);
						}
						else
						{
							printer.write(param.getValue(value));
						}
					}
					else 
					{
						printer.write("*");
					}
				}
				printer.writeln();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Exports test cases in Excel format.
	 * @param fn File name
	 */
	public void outputInExcelFormat(String fn)
	{
		String name = sut.getName();
		WritableWorkbook workbook = null;
		try 
		{
			// Cells are gathered in the workbook and stored by write() at the end, followed by
			// close().
			workbook = Workbook.createWorkbook(new File(fn));
			WritableSheet sheet = workbook.createSheet(name + "-Test Set", 0);
			int numOfTests = ts.getNumOfTests();
			int numOfParams = ts.getNumOfParams();
			
			/**
			 * Printing of parameter names in the first line
			 */
			Label label = new Label(0,0,"Test Case#");
			sheet.addCell(label);
			for (int j = 0; j < numOfParams; j++)
			{
				Parameter param = sut.getParam(j);
				label = new Label(j+1,0,param.getName());
				sheet.addCell(label);
			}
			
			/**
			 * Printing of parameter values (i.e., one line for each test case)
			 */
			for (int i = 0; i < numOfTests; i++){
				// Test numbers here start at 0, while the NIST report numbers configurations from
				// 1.
				label = new Label(0,i+1, i + "");
				sheet.addCell(label);
				for (int j = 0; j < numOfParams; j++){
					Parameter param = sut.getParam(j);
					int col = ts.getColumnID(param.getID());
					int value = ts.getValue(i, col);
					if (value != -1)
					{
						label = new Label(j+1, i+1, param.getValue(value));
						sheet.addCell(label);
					}
					else 
					{
						label = new Label(j+1, i+1, "*");
						sheet.addCell(label);
					}
				}
			}
			// An exception before this point is printed and skips both write and close.
			workbook.write();
			workbook.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}		
	
	
	public void outputInNistFormat()
	{
		PrintWriter writer = new PrintWriter(System.out);
		outputInNistFormat(writer);
		// Flushed, not closed: closing it would also close System.out.
		writer.flush();
	}
	
	public void outputInNistFormat(String fn){
		try	{
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInNistFormat(writer);	
			writer.close();
		}
		catch (IOException ex)	{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Exports test set in a format used by NIST.
	 * @param writer Print writer
	 */
	
	private void outputInNistFormat(PrintWriter writer)
	{
		// This method flushes the writer it is given; the file export closes its own.
		writer.println();
		writer.println("Default degree of interaction coverage: " + TestGenProfile.instance().getDOI());		
		writer.println("Number of parameters: " + ts.getNumOfParams());
		writer.println("Number of configurations: " + ts.getNumOfTests());
		writer.println();		
		writer.println("Parameters:");
		// Parameters are listed from ts, while the rows below fetch them from the SUT by position.
		for (Parameter parameter: ts.getParams())
		{
			writer.println(parameter.getName() + ":" + parameter.getValues());
		}		
		writer.println();
		writer.println("Output parameters: ");
		for(Parameter parameter:ts.getOutputParams())
		{
			writer.println(parameter.getOutputParamname()+ ":" + parameter.getValues());
		}
		writer.println();
		writer.println("Relations :");
		for(Relation relation: sut.getRelations())
			writer.println("["+ relation.getStrength()+","+"("+relation.getParamNames()+")"+"]");
		writer.println();
		// The Constraints heading appears only when at least one constraint exists, unlike the
		// Relations heading.
		if(sut.getConstraintManager().getConstraints().size() > 0){			
			 writer.println("Constraints :");
			 for(Constraint constraint:sut.getConstraintManager().getConstraints()){
				 writer.println(constraint.getText());
			  }
		   }			
		writer.println();
		writer.println("------------Test Cases--------------");
		writer.println();
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();
		int numOfOutputParams = ts.getOutputParams().size();
		for (int i = 0; i < numOfTests; i++){
			writer.println("Configuration #" + (i+1) + ":");
			writer.println();
			for (int j = 0; j < numOfParams; j++){
				Parameter param = sut.getParam(j);
				int col = ts.getColumnID(param.getID());
				int value = ts.getValue(i, col);
				if (value != -1)
				{					
						// Lines are numbered from 1 within each configuration, e.g. j = 0 prints
						// as "1 = name=value".
						writer.println((j+1) + " = "+param.getName()+ "="  + 
			        						param.getValue(value));
				}
				else 
					writer.println((j+1) + " = "+"(don't care)");
			}
			
			for(int k=0; k < numOfOutputParams; k++){
				Parameter opParam = sut.getOutputParam(k);
				// Output values sit after all input columns, at numOfParams + k, read without a
				// getColumnID lookup.
				int opValue = ts.getValue(i, numOfParams + k);
				if(opValue != -1){
					// 1000000000 prints the name with an empty value instead of looking one up,
					// and -1 omits the line.
					if(opValue == 1000000000)
						writer.println((numOfParams+k+1) + " = "+opParam.getOutputParamname()+"=");
					else
						writer.println((numOfParams+k+1) + " = "+opParam.getOutputParamname()+"="+opParam.getValue(opValue));
				}
			}
			
			
			writer.println();
			writer.println("-------------------------------------");
			writer.println();
		}
		writer.flush();
	}
	
	public void outputInNumericFormat()
	{
		PrintWriter writer = new PrintWriter(System.out);
		outputInNumericFormat(writer);
	}
	
	public void outputInNumericFormat(String fn){
		try	{
			File file = new File(fn);
			PrintWriter writer = new PrintWriter(file);
			outputInNumericFormat(writer);
			writer.close();
		}
		catch (IOException ex)	{
			ex.printStackTrace();
		}
	}
	
	public void outputInNumericFormat(PrintWriter writer)
	{
		// Prints value indices, not the values, one space-separated line per test with output
		// values after the inputs.
		int numOfOutputParams = ts.getOutputParams().size();
		writer.println();
		writer.println("Degree of interaction coverage: " + TestGenProfile.instance().getDOI());
		writer.println("Number of parameters: " + sut.getNumOfParams());
		writer.println("Number of tests: " + ts.getNumOfTests());
		writer.println("Number of output parameters: "+numOfOutputParams);
		writer.println();
		writer.println("-------------------------------------");
		writer.println();
		int numOfTests = ts.getNumOfTests();
		int numOfParams = ts.getNumOfParams();
		for (int i = 0; i < numOfTests; i++){
			for (int j = 0; j < numOfParams; j++){
				Parameter param = sut.getParam(j);
				int col = ts.getColumnID(param.getID());
				int value = ts.getValue(i, col);
				if (value == -1)
				{					
					writer.print("* ");
				}
				else
					writer.print(value+" ");
			}
			for(int k=0; k < numOfOutputParams; k++){
				sut.getOutputParam(k);
				int opValue = ts.getValue(i, numOfParams + k);
				// Only 1000000000 is special here: it prints as a lone space, while -1 prints as
				// -1.
				if(opValue == 1000000000)
					writer.print(" ");
				else
				   writer.print(opValue+ " ");
			}
			writer.println();
		}
		// Flushed, not closed: the console export writes to System.out.
		writer.flush();
	}
	
	/**
	 * The first non-empty line names the columns and each later non-empty line is one test. Throws
	 * OperationServiceException on an empty or unknown name, a row whose cell count differs from
	 * the header, an unknown value or a read error.
	 */
	public TestSet readTestSet(String path, String importType) throws OperationServiceException
	{		
		BufferedReader reader = null;
		try 
		{
			reader = new BufferedReader(new FileReader(path));
			String line = null;
			boolean header = true;
			int[] columnIDs = null;
			// Starts at -1 so the header counts as row 0 and the first test row as 1, the number
			// quoted in value errors; blank lines are skipped before counting.
			int rowCount = -1;
			ArrayList<Parameter> headerParams = new ArrayList<Parameter>();
			
			while ((line = reader.readLine()) != null)
			{
				if (line.length() == 0) continue;
				rowCount++;
				
				/**
				 * Reading header. Needs to deal with two different formats:
				 * (1) CSV-RC format (i.e., CSV with headers and numbered rows)
				 * (2) CSV-R format (i.e., CSV with headers and non-numbered rows)
				 */
				if (header)
				{
					// split drops trailing empty strings, so a comma at the end of the header is
					// not caught, while two commas in a row give an empty name and throw.
					String[] names = line.split(",");
					String[] paramNames = null;
					if (importType.equalsIgnoreCase(CSV_RC_FORMAT))
					{
						// The first cell heads the row-number column and is dropped.
						paramNames = Arrays.copyOfRange(names, 1, names.length);
					}
					else
					{
						paramNames = names;
					}

					// columnIDs[k] is the test-set column for the k-th header name, and
					// headerParams holds that name's Parameter at the same position.
					columnIDs = new int[paramNames.length];
					
					int colIndex = 0;
					for (String name: paramNames)
					{
						Parameter param = null;
						if (name.isEmpty())
						{
							throw new OperationServiceException("There is an empty parameter name. Please make sure there is no extra commas.");
						}
						else if ((param = sut.getParam(name.trim())) != null)
						{
							// Input names are tried before output names, so a name found in both
							// resolves as an input.
							columnIDs[colIndex++] = ts.getColumnID(param.getID());
						}
						/*
						 * Check if this param is an output param.
						 */
						else if((param = sut.getOutputParam(name.trim())) != null){
							columnIDs[colIndex++] = ts.getOutputParamColumnID(param.getID());
							param.setChangedDuringImport(false);
						}
						else
						{
							throw new OperationServiceException("Parameter " + name +" does not exist in system configuration.");
						}
						headerParams.add(param);
					}
					
					// The new set, built with input and output parameters, receives every row;
					// columnIDs were looked up on the previous ts before this replacement.
					ts = new TestSet(sut.getParams(),sut.getOutputParameters());
					System.out.println(ts);
					header = false;
				}
				/**
				 * Reading values
				 */
				else
				{
					// Trailing empty cells vanish here too, e.g. "a,b," gives 2 cells, so with 3
					// header names the length check below throws.
					String[] values = line.split(",");
					String[] paramValues = null;
					if (importType.equalsIgnoreCase(CSV_RC_FORMAT))
					{
						paramValues = Arrays.copyOfRange(values, 1, values.length);
					}
					else
					{
						paramValues = values;
					}
					
					if (paramValues.length != columnIDs.length)
					{
						throw new OperationServiceException("# of values in each row does not match # of params in the Test Set section");
					}					
					
					
		            
		            int numOfParams = sut.getNumOfParams();
		            int numOfOutputParams = sut.getNumOfOutputParams();
		            
		            // One slot per input and output parameter, all -1 (don't care) until a cell
		            // sets it; parameters missing from the header stay -1.
		            int[] row = new int[numOfParams + numOfOutputParams];
		            
		            Arrays.fill(row, -1);

		            for (int j = 0; j < paramValues.length; j++)
		            {
		            	// Cells are trimmed, so " *" is a don't care too.
		            	if (!paramValues[j].trim().isEmpty() && !paramValues[j].trim().equals("*"))
		            	{
			            	// Convert String values into integer index
			            	int index = headerParams.get(j).getIndex(paramValues[j].trim());
			            	// Any negative index means the value string is unknown and aborts the
			            	// whole import, quoting the row number.
			            	if (index >= 0)
			            	{
			            		row[columnIDs[j]] = index;
			            	}
			            	else 
			            	{
			            		throw new OperationServiceException("Invalid parameter value: " + paramValues[j].trim() + " for parameter " + headerParams.get(j).getName() + " in line " + rowCount + ".");
			            	}
		            	}
		            }
					ts.addTest(row);
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			// The read error is printed, then reported as an OperationServiceException with a
			// fixed message.
			throw new OperationServiceException("An error occurred when reading the input file.");
		}
		finally
		{
			// Closed on every path, a failed validation included.
			try { if (reader != null) reader.close(); } catch (IOException e) { }
		}
		// Reached only after a full read; for a file with no non-empty lines, ts is left unchanged
		// and still registered.
		sut.setExistingTestSet(ts);
		return ts;
	}
	
	/**
	 * Counts every line, blank ones included, by reading the file to its end.
	 */
	private int getFileLength(String path) throws Exception
	{
		int noOfLines = 0;
		BufferedReader reader = new BufferedReader(new FileReader(path));
		while (reader.readLine() != null)
		{
			noOfLines++;
		}
		return noOfLines;
	}
	
	
	
}
