package edu.uk.reading.dm.states;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The states of one or more dialogue model files. Iterates over all states.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DialogueModel implements Iterable<DMState> {

	@XmlElement(name = "state")
	private List<DMState> allStates = new ArrayList<DMState>();

	/**
	 * The start states, from which a new task is selected.
	 */
	public List<DMState> getStates() {
		List<DMState> result = new LinkedList<DMState>();
		for (DMState state : allStates) {
			if (state.isStart())
				result.add(state);
		}
		return result;
	}

	/**
	 * The states selected when no start state accepts a message.
	 */
	public List<DMState> getDefaultStates() {
		List<DMState> result = new LinkedList<DMState>();
		for (DMState state : allStates) {
			if (state.isDefault())
				result.add(state);
		}
		return result;
	}

	public List<DMState> getAllStates() {
		return allStates;
	}

	@Override
	public Iterator<DMState> iterator() {
		return allStates.iterator();
	}
}
