package edu.brasarex.ti.ct.ctalgorithm;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * IPOG核心算法的测试方法
 */
public class CTIPOGCoreTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testCoverTuple() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testCoverTupleUsingExistingTestCase() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testCoverComboWithPriority() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testVerticalExtensionWithPriority() {
		Assert.fail("Not yet implemented");
	}

}
