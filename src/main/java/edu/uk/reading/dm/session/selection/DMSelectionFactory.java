package edu.uk.reading.dm.session.selection;

import edu.uk.reading.dm.states.DMState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory class to create and access selection strategies ({@link DMSelectionStrategy}).
 */
public  class DMSelectionFactory {
	/**
	 * Default selection strategy implementation.
	 */
	private static DMSelectionStrategy defaultStrategy = new MaxSelectionStrategy();

	/**
	 * Returns the default selection strategy.
	 * 
	 * @return the default selection strategy
	 */
	public static DMSelectionStrategy getDefaultStrategy() {
		return defaultStrategy;
	}

	/**
	 * Map containing the user specific selection strategies.
	 */
	private static final Map<String, DMSelectionStrategy> selectionStrategies = new HashMap<String, DMSelectionStrategy>();

	/**
	 * Creates a new selection strategy for a user with a list of available states.
	 * 
	 * @param userID
	 *            the user ID
	 * @param allStates
	 *            the list of states available to the user
	 */
	public static void createPriorityStrategy(final String userID, final List<DMState> allStates) {
		// The map is a plain HashMap, so every read and write locks on it. A second call for the
		// same userID replaces that user's strategy and its selection history.
		synchronized (selectionStrategies) {
			final PrioritySelectionStrategy selectionStrategy = new PrioritySelectionStrategy(convertStates(allStates));
			selectionStrategies.put(userID, selectionStrategy);
		}
	}

	/**
	 * Converts a list of states to a map using the state ID as key and priority as values.
	 * 
	 * @param allStates
	 *            the list of states
	 * @return a map of state IDs and priorities
	 */
	private static Map<String, Double> convertStates(final List<DMState> allStates) {
		final Map<String, Double> result = new HashMap<String, Double>();
		for (final DMState item : allStates) {
			// If two states share an ID, the priority of the later one in the list wins.
			result.put(item.getStateID(), item.getPriority());
		}
		return result;
	}

	/**
	 * Returns the priority based selection strategy for a user.
	 * 
	 * @param userID
	 *            the ID of the user.
	 * @return a strategy for the user if a strategy is set up for a specific user (ID provided) or the default
	 *         strategy otherwise
	 */
	public static DMSelectionStrategy getPriorityStrategy(final String userID) {
		synchronized (selectionStrategies) {
			// Users without their own strategy get the single shared default (max-score) instance,
			// not a copy.
			if (selectionStrategies.containsKey(userID)) {
				return selectionStrategies.get(userID);
			}
			return getDefaultStrategy();
		}
	}
}
