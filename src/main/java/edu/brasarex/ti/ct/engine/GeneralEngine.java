/*
 * Entry point whose main method is empty, so running it does nothing.
 */
package edu.brasarex.ti.ct.engine;

public class GeneralEngine {
	
	public static void main(String[] args) {
	}

}
