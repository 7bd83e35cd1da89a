/*
 * Keeps the patterns of one or more NLG files in a single list, which ModelLoader appends to, and
 * finds patterns by id with a linear scan.
 */
package edu.uk.reading.dm.nlg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The NLG patterns of one language, looked up by their id.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NlgModel {

	@XmlElement(name = "nlgPattern")
	private List<NlgPattern> nlgPatterns = new ArrayList<NlgPattern>();

	public List<NlgPattern> getNlgPatterns() {
		return nlgPatterns;
	}

	public void addNlgPatterns(List<NlgPattern> patterns) {
		nlgPatterns.addAll(patterns);
	}

	/**
	 * All patterns with the given id, in model order.
	 */
	public List<NlgPattern> lookup(String id) {
		List<NlgPattern> result = new LinkedList<NlgPattern>();
		for (NlgPattern pattern : nlgPatterns) {
			// Several patterns may share an id, and each match is returned. Every pattern needs an
			// id, because equals is called on it.
			if (pattern.getPatternID().equals(id))
				result.add(pattern);
		}
		return result;
	}

	public List<NlgPattern> lookup(List<String> ids) {
		// Results follow the order of the ids and, within each id, model order. A null list gives
		// an empty result, and an id listed twice gives its patterns twice.
		List<NlgPattern> result = new LinkedList<NlgPattern>();
		if (ids != null) {
			for (String id : ids) {
				result.addAll(lookup(id));
			}
		}
		return result;
	}
}
