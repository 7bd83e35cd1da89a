/*
 * Runs Main in a new JVM in the models folder, expects exit status 0, and checks the printed
 * output for the loaded states and one decorated reply with its select form.
 */
package edu.uk.reading;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class MainTest {

	@Test(timeout = 60000)
	public void printsTheStatesAndTheDecoratedReplyAndEnds() throws Exception {
		String output = Programs.run(0, new File("models"), Main.class);
		assertTrue(output, output.contains("DMState[id=activityLow, requestType=inform"));
		assertTrue(output, output.contains("DMState[id=informDefault"));
		// Either of the two sentences passes this check.
		assertTrue(output, output.contains("Your activity in CC1 has been low lately.\n")
				|| output.contains("You have not been very active in CC1 lately.\n"));
		assertTrue(output, output.contains("How active do you plan to be in CC2? <select name=\"activity[]\" >"
				+ "<option name=\"activity-low\" value=\"low\">As before</option>"));
	}
}
