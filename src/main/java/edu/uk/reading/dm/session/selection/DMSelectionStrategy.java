package edu.uk.reading.dm.session.selection;

import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.states.DMState;

import java.util.Collection;
import java.util.Set;

/**
 * Interface of the Dialogue Manager task state selection strategy implementations.
 */
public interface DMSelectionStrategy {
	/**
	 * Returns the new selected state depending on the feed received from the user.
	 * 
	 * @param feedbackMessage
	 *            the feedback message received from the user
	 * @param ignoreStates
	 *            states to be ignored during selection
	 * @param states
	 *            the list of states from which the Dialogue Manager should select one state
	 * @param defaultStates
	 *            the list of default states to be used if no state accepts the feedback message
	 * @return the selected state if one state accepts the feedback message or {@code null} otherwise
	 */
	DMState selectNewTask(FeedbackMessage feedbackMessage, final Set<String> ignoreStates,
			final Collection<DMState> states, final Collection<DMState> defaultStates);
}
