/*
 * Declares a class with no fields or methods, only an empty constructor.
 */
package edu.brasarex.ti.ct.ctalgorithm;

public class CTTestReqOptimizer {

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	CTTestReqOptimizer() {

	}
}
