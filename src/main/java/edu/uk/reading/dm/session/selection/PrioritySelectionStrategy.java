package edu.uk.reading.dm.session.selection;

import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.common.collections.ElementSelectionStrategy;
import edu.uk.reading.dm.common.collections.InversePopularitySelectionStrategy;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.states.DMState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the selection strategy of the Dialogue Manager selecting one of the states
 * accepting the feedback message by means of an inverse popularity element selection strategy
 * based on the state priorities (Natural Language Processing: state selection strategy).
 */
public class PrioritySelectionStrategy implements DMSelectionStrategy  {
	/*
	 * Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(PrioritySelectionStrategy.class);
	
	/**
	 * Element selection strategy used to select elements from the available states.
	 */
	private ElementSelectionStrategy<String> elementSelectionStrategy;

	/**
	 * Creates a new priority selection strategy for a specified set of state IDs.
	 * 
	 * @param stateIds
	 *            the map of state IDs to select from.
	 */
	public PrioritySelectionStrategy(final Map<String, Double> stateIds) {
		// The element strategy keeps state between calls, so one instance per user carries that
		// user's selection history.
		this.elementSelectionStrategy = new InversePopularitySelectionStrategy<String>(stateIds);
	}

	@Override
	public DMState selectNewTask(final FeedbackMessage feedbackMessage, final Set<String> ignoreStates, final Collection<DMState> states,
			final Collection<DMState> defaultStates) {
		// Get all states which accept the feedback message.
		final Map<String, DMState> activatedStates = new HashMap<String, DMState>();
		if (states != null) {
			for (final DMState state : states) {
				if (!ignoreStates.contains(state.getStateID())
						&& (DialogueManagerUtils.accept(feedbackMessage, state) > 0)) {
					// Candidates are keyed by state ID, so two accepting states with the same ID
					// collapse to the later one.
					activatedStates.put(state.getStateID(), state);
				}
			}
		}

		logger.info("Selected states list size: " + activatedStates.size());

		String selected = null;
		if (activatedStates.size() > 0) {
			// A single candidate skips the weighted choice, but it is still recorded as the last
			// selection so the popularity history stays current.
			if (activatedStates.size() == 1) {
				final Map.Entry<String, DMState> selectedState = activatedStates.entrySet().iterator().next();
				selected = selectedState.getKey();
				elementSelectionStrategy.updateLastSelectedValue(selected);
				return selectedState.getValue();
			} else {
				// More than one states are available for selection. Select one based on the established
				// element selection strategy (selected from constructor).
				elementSelectionStrategy.updateEnabledValues(activatedStates.keySet());
				selected = elementSelectionStrategy.selectValue();
				elementSelectionStrategy.updateLastSelectedValue(selected);
			}
		} else {
			// no states available for selection.
			elementSelectionStrategy.updateLastSelectedValue(null);
		}

		if (selected != null) {
			return activatedStates.get(selected);
		} else {
			// no matching state returned in the above step. Find a default
			// state from the list of default states.
			if (defaultStates != null) {
				// As in the max strategy, the first accepting default state in iteration order is
				// returned.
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
