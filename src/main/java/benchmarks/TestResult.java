/*
 * Holds one benchmark outcome. The six-argument constructor fills the test-generation fields and
 * the four-argument one fills time and numMFT; any field a constructor leaves unset stays 0.
 */
package benchmarks;

public class TestResult {

	String name = "NULL";
	int strength;
	int size;
	float time;
	int covered;
	int total;
	int numMFT;

	public TestResult(String name, int strength, int size, float time,
			int covered, int total) {
		this.name = name;
		this.strength = strength;
		this.size = size;
		this.time = time;
		this.covered = covered;
		this.total = total;
	}
	
	public TestResult(String name, int strength, float time,
			int numMFT) {
		this.name = name;
		this.strength = strength;
		this.time = time;
		this.numMFT = numMFT;
	}

	public TestResult() {

	}

	@Override
	public String toString() {
		// lastIndexOf gives -1 when there is no slash, so +1 keeps the whole name;
		// "benchmarks/x_2way.model" prints as "x_2way.model".
		int slashPosition = name.lastIndexOf('/') + 1;
		String filename = name.substring(slashPosition);
		return filename + ", " + strength + "-way, test size = " + size
				+ ", time = " + time + " s, covered = " + covered + ", total = "
				+ total + ", numMFT = " + numMFT;
	}
}
