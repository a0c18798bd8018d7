package edu.torvilio.cse.fireeye.common;

/**
 * Settings of the last test generation, shared by the generator and the writers.
 */
public class TestGenProfile {
	private static final TestGenProfile profile = new TestGenProfile();

	private int doi;

	private TestGenProfile() {
	}

	public static TestGenProfile instance() {
		return profile;
	}

	/** The degree of interaction (strength) the last test set was generated with. */
	public int getDOI() {
		return doi;
	}

	public void setDOI(int doi) {
		this.doi = doi;
	}
}
