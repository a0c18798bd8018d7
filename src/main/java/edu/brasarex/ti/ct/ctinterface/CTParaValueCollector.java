/*
 * Holds no state or behaviour; its only member is a package-private constructor.
 */
package edu.brasarex.ti.ct.ctinterface;

public class CTParaValueCollector {

	/*Default constructor*/
	CTParaValueCollector(){
		
	}
	
}
