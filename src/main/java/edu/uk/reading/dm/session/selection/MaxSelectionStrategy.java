package edu.uk.reading.dm.session.selection;

import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.states.DMState;

import java.util.Collection;
import java.util.Set;

/**
 * Implementation of the selection strategy of the Dialogue Manager selecting the state which
 * delivers the highest matching score but may not be the higher priority (Natural Language Processing:
 * state selection strategy).
 */
public class MaxSelectionStrategy implements DMSelectionStrategy {

	@Override
	public DMState selectNewTask(final FeedbackMessage feedbackMessage, final Set<String> ignoreStates, final Collection<DMState> states,
			final Collection<DMState> defaultStates) {
		double matchingScore = 0;
		DMState maximalState = null;
		if (states != null) {
			for (final DMState state : states) {
				if (!ignoreStates.contains(state.getStateID())) {
					final double acceptScore = DialogueManagerUtils.accept(feedbackMessage, state);
					// Strict comparison: on equal scores the first state in iteration order is
					// kept. A score of zero or less never selects a state.
					if (acceptScore > 0 && acceptScore > matchingScore) {
						matchingScore = acceptScore;
						maximalState = state;
					}
				}
			}
		}

		if (matchingScore > 0) {
			return maximalState; // states with the highest matching score.
		} else {
			// no matching score found. Return the state from the default states that accepts the
			// output.
			if (defaultStates != null) {
				// The fallback returns the first default state with a positive score in iteration
				// order, not the highest-scoring one.
				for (final DMState defaultState : defaultStates) {
					if (!ignoreStates.contains(defaultState.getStateID())) {
						if (DialogueManagerUtils.accept(feedbackMessage, defaultState) > 0) {
							return defaultState;
						}
					}
				}
			}
		}
		// No state found for the specified parameters.
		return null;
	}
}
