package edu.uk.reading.dm.nlg;

import java.util.List;

/**
 * A sentence with its params filled, and the HTML answer forms shown with it.
 */
public class NlgDecoratedResult {

	private final String pattern;

	private final List<String> answers;

	public NlgDecoratedResult(String pattern, List<String> answers) {
		this.pattern = pattern;
		this.answers = answers;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(pattern);
		for (String answer : answers) {
			sb.append("\n").append(answer);
		}
		return sb.toString();
	}
}
