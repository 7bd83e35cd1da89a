/*
 * Picks a uniformly random candidate with a per-instance Random, and returns null for a null or
 * empty list.
 */
package edu.uk.reading.dm.nlg.selection;

import edu.uk.reading.dm.nlg.NlgDecoratedResult;

import java.util.List;
import java.util.Random;

public class RandomNlgSelectionStrategy implements NlgSelectionStrategy {

	private Random random = new Random();
	
	@Override
	public NlgDecoratedResult selectResult(List<NlgDecoratedResult> decoratedResults) {
		if(decoratedResults != null && !decoratedResults.isEmpty()) {
			// nextInt(size) yields 0 to size-1; for example, size 3 gives index 0, 1 or 2.
			return decoratedResults.get(random.nextInt(decoratedResults.size()));
		} else {
			return null;
		}
	}

}
