/*
 * Contract for choosing one decorated result from the candidates NlgManager collects.
 */
package edu.uk.reading.dm.nlg.selection;

import edu.uk.reading.dm.nlg.NlgDecoratedResult;

import java.util.List;

public interface NlgSelectionStrategy {
	
	public NlgDecoratedResult selectResult( List<NlgDecoratedResult> result);

}
