/*
 * Hands out one shared RandomNlgSelectionStrategy, created once when the class loads, as the
 * default strategy.
 */
package edu.uk.reading.dm.nlg.selection;

public class NlgSelectionManager {
	
	private static final NlgSelectionStrategy defaultSelectionStrategy = new RandomNlgSelectionStrategy();

	public static NlgSelectionStrategy getDefaultSelectionStrategy() {
		return defaultSelectionStrategy;
	}

}
