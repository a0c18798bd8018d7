/*
 * Checks that getListOfEdgeMap returns the map's own list, so an index added through it is still
 * there on the next call.
 */
package edu.brasarex.ti.ct.ctbasicdata;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ParaEdgeMapTest {

	@Test
	public void testEdgeIndexesAddedThroughTheGetterAreKept() {
		ParaEdgeMap map = new ParaEdgeMap();
		map.getListOfEdgeMap().add(3);
		assertEquals(Arrays.asList(3), map.getListOfEdgeMap());
	}
}
