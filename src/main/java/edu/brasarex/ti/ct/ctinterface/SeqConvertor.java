/*
 * Declares a class holding one private, initially empty list of ParaEdgeMap entries, and no
 * methods.
 */
package edu.brasarex.ti.ct.ctinterface;

import edu.brasarex.ti.ct.ctbasicdata.ParaEdgeMap;

import java.util.ArrayList;
import java.util.List;

public class SeqConvertor {
    private List<ParaEdgeMap> list_ParaEdgeMapSet = new ArrayList<ParaEdgeMap>();

}
