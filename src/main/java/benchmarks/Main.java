/*
 * Command-line entry point. It takes a mode, a system name and a strength, builds the model and
 * constraint paths under benchmarks/, runs BenchmarkForIPOG.generate and prints the result. The
 * mode is matched ignoring case.
 */
package benchmarks;

import edu.torvilio.cse.ftchecker.FTChecker;

public class Main {

	private static TestResult testSystem(String name, int strength,
			FTChecker.Mode mode) {
		// For name "gcc" this gives "benchmarks/benchmark_gcc_2way.model" and
		// "benchmarks/benchmark_gcc.constraints".
		String modelFile = "benchmarks/benchmark_" + name + "_2way.model";
		String constraintFile = "benchmarks/benchmark_" + name
				+ ".constraints";

		TestResult result = BenchmarkForIPOG.generate(modelFile,
				constraintFile, strength, mode);

		System.out.println(result);
		System.out.println();
		
		return result;
	}

	public static void main(String[] args) {
		if(args.length < 3) {
			System.out.println("Usage: [Mode: CSP/MFT/NFT] [System Name] [Strenth: 1-6]");
			System.out.println("Example: MFT benchmark_gcc 3");
			return;
		}
		
		System.out.println();
		String mode = args[0];
		String name = args[1];
		// A non-numeric strength makes Integer.valueOf throw NumberFormatException.
		int strength = Integer.valueOf(args[2]);
		
		// Here the name is used unchanged, so the argument "benchmark_gcc" yields
		// "benchmarks/benchmark_gcc_2way.model".
		String modelFile = "benchmarks/" + name + "_2way.model";
		String constraintFile = "benchmarks/" + name
			+ ".constraints";

		// Kept when the mode matches none of the three, so the printout shows name "NULL" with all
		// counts at zero.
		TestResult result = new TestResult();
		if(mode.equalsIgnoreCase("CSP")) {
			result = BenchmarkForIPOG.generate(modelFile,
					constraintFile, strength, FTChecker.Mode.CSP);
		}
		else if(mode.equalsIgnoreCase("MFT")) {
			result = BenchmarkForIPOG.generate(modelFile,
					constraintFile, strength, FTChecker.Mode.MFT);
		}
		else if(mode.equalsIgnoreCase("NFT")) {
			result = BenchmarkForIPOG.generate(modelFile,
					constraintFile, strength, FTChecker.Mode.NFT);
		}
		
		System.out.println(result);
	}
}
