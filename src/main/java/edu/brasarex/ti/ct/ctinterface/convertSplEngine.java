/*
 * Reads one combinatorial-testing input CSV and writes it back under a new name in the same
 * folder; with t = 6 and the second model name it reads default_sut_960_6way.csv and writes
 * default_sut_960_6way_forbdden.csv.
 */
package edu.brasarex.ti.ct.ctinterface;

import java.io.FileNotFoundException;
import java.io.IOException;

public class convertSplEngine {
	public static void main(String[] args) throws IOException {
		int t = 6;
		String filePath = "C:\\Users\\sampleuser\\Desktop\\WorkingApps\\CTOptimization\\IOData\\Feature_Models\\exp20190706\\modified\\" + t + "way\\";
		String[] inModels = { "model_901.xml", "model_960.xml", "model_1049.xml", "model_1054.xml", "model_1091.xml" };
		String[] outFileNames = { "default_sut_901", "default_sut_960", "default_sut_1049", "default_sut_1054",
				"default_sut_1091" };
		SplFileResolver r = new SplFileResolver();
		AppFileReader arw = new AppFileReader();
		
		String infileName = outFileNames[1] + "_" + t + "way.csv";
		String outFileName = outFileNames[1] + "_" + t + "way_forbdden.csv";
		try {
			arw.readCTInputFile(filePath, infileName);
			arw.writeCTInputFile(filePath, outFileName);
			// clear runs only after a successful write; a missing file prints its stack trace,
			// while any other IOException leaves main.
			arw.clear();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
 	}
	
}
