/*
 * Maps the values of a generated test set onto local ids read from XML classification elements.
 * setCTEParamVLocalIds first overwrites each CTEParam's ids from the XML children, and
 * convertTestCaseIntoLocalId then turns each test case into a space-separated string of those ids.
 */
package edu.brasarex.ti.ct.ctinterface.data;

import edu.brasarex.ti.ct.ctappdata.CTTestSet;
import edu.brasarex.ti.ct.ctbasicdata.CTParameter;
import edu.brasarex.ti.ct.ctbasicdata.CTTestCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class CTEDataManager {

	public CTEDataManager() {
		
	}
	
	/**
	 * Params are matched by name ignoring case and only the first match is updated; the i-th child
	 * of Classification replaces id i, so each matched CTEParam must already hold at least as many
	 * ids as there are children or List.set throws.
	 */
	public static void setCTEParamVLocalIds(List<CTEParam> cteParams, List<Element> eleParams) {
		for(Element e : eleParams) {
			String paramName = e.attributeValue("name");
			Element classification = e.element("Classification");
			
			//skip elements without a classification element
			if(classification == null)
				continue;
			
			List<Element> eleValues = classification.elements();
			for(CTEParam p : cteParams) {
				if(p.getParamName().equalsIgnoreCase(paramName)) {
					for(int i = 0; i < eleValues.size(); i++) {
						Element eValue = eleValues.get(i);
						String id = eValue.attributeValue("id");
						
						p.replaceLocalId(i, id);
					}
					break;
				}
			}
		}
	}
	
	public static List<String> convertTestCaseIntoLocalId(List<CTEParam> cteParams, CTTestSet ts, int[] pOrders) {
		List<String> testsWithIds = new ArrayList<String>();
		
		for(int i = 0; i < ts.getTestCases().size(); i++) {
			// Each id is prepended with a trailing space, so ids come out in reverse of pOrders
			// order: id0 then id2 gives "id2 id0 ", and a test whose values are all skipped stays
			// empty.
			String tmpTest = "";
			
			// Index j selects both the parameter in ts.getParaSet() and the entry in cteParams, so
			// the two lists must be aligned, while pOrders[j] picks the pair inside the test case.
			for(int j = 0; j < pOrders.length; j++) {
				int pOrder = pOrders[j];
				int vIndex = ts.getTestCases().get(i).getPair(pOrder).getVIndex();
				String vName = ts.getParaSet().get(j).getValue(vIndex); //vName = curValue3
				if(vName.equalsIgnoreCase("action"))
					continue; //values named "action" are not added to the tests
				String tmpId = cteParams.get(j).findLocalIdByName(vName);  //tmpId = id2
				tmpTest = tmpId + " " + tmpTest;  //tmpTest = id2 id4 id2 id0 
			}
			
			if(!tmpTest.equalsIgnoreCase(""))  //skip empty tests
				testsWithIds.add(tmpTest);
		}


		return testsWithIds;
	}
	
	public static List<CTEParam> findCorrespondingCTEParams(List<CTEParam> curCTEParams, CTTestSet ts) {
		List<CTEParam> cteParams = new ArrayList<CTEParam>();
		
		return cteParams;
	}

}
