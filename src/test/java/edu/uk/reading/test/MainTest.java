/*
 * Runs Main as a program through Programs.run, expecting status 0, and checks that its histogram
 * gives 500 picks each to 8 and 9.
 */
package edu.uk.reading.test;

import static org.junit.Assert.assertTrue;

import edu.uk.reading.Programs;

import java.io.File;

import org.junit.Test;

public class MainTest {

	@Test
	public void theTwoEnabledEqualValuesAlternate() throws Exception {
		String output = Programs.run(0, new File("."), Main.class);
		assertTrue(output, output.startsWith("ID: "));
		assertTrue(output, output.endsWith("Histogram: {1=0, 2=0, 3=0, 4=0, 5=0, 6=0, 7=0, 8=500, 9=500}"));
	}
}
