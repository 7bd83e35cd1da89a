/*
 * Maps one state element of a dialogue model through JAXB: start, final and default flags, a
 * request type and priority, three param sets, NLG ids with conditions, and links to next states.
 * The links are IDREFs, which JAXB turns into DMState objects while unmarshalling the same file.
 * The state's condition is parsed once when the file is read. evaluateCondition then tests it
 * against given params, and getNlgPatternId tests each NLG expression against them.
 */
package edu.uk.reading.dm.states;

import edu.uk.reading.dm.common.ConditionEvaluator;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.nlg.NlgExpression;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A state of a dialogue model. Start states begin a task, default states answer what no start
 * state accepts, and the next states (or, failing those, the default next states) follow once the
 * user has answered. A state accepts a message only while its condition holds; a state without a
 * condition accepts any.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DMState {

	/**
	 * The XmlID that nextState and defaultNextState elements refer to, so it must be unique within
	 * one file.
	 */
	@XmlID
	@XmlAttribute(name = "id")
	private String stateID;

	@XmlAttribute
	private RequestType requestType;

	/**
	 * Set to 1 when the attribute is absent.
	 */
	@XmlAttribute
	private double priority = 1;

	@XmlAttribute
	private boolean start;

	@XmlAttribute(name = "final")
	private boolean finalState;

	@XmlAttribute(name = "default")
	private boolean defaultState;

	@XmlAttribute
	@XmlJavaTypeAdapter(ConditionEvaluator.Adapter.class)
	private ConditionEvaluator condition;

	/**
	 * Params compare by name, so a second declared param with the same name is not added. Each set
	 * stays null when the state has no element of that kind.
	 */
	@XmlElement(name = "inputParam")
	private Set<Param> inputParams;

	@XmlElement(name = "outputParam")
	private Set<Param> outputParams;

	@XmlElement(name = "optionalParam")
	private Set<Param> optionalParams;

	@XmlElement(name = "nlgPattern")
	private List<NlgExpression> nlgPatterns;

	/**
	 * Holds the referenced DMState objects themselves, so toString prints them through ids;
	 * printing the states would recurse along a cycle of next states.
	 */
	@XmlIDREF
	@XmlElement(name = "nextState")
	private List<DMState> nextStates;

	@XmlIDREF
	@XmlElement(name = "defaultNextState")
	private List<DMState> defaultNextStates;

	public String getStateID() {
		return stateID;
	}

	public double getPriority() {
		return priority;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public boolean isStart() {
		return start;
	}

	public boolean isFinal() {
		return finalState;
	}

	/**
	 * Package-private; DialogueModel reads it to collect the default states.
	 */
	boolean isDefault() {
		return defaultState;
	}

	public Set<Param> getInputParams() {
		return inputParams;
	}

	public Set<Param> getOutputParams() {
		return outputParams;
	}

	public Set<Param> getOptionalParams() {
		return optionalParams;
	}

	public List<NlgExpression> getNlgPatterns() {
		return nlgPatterns;
	}

	public List<DMState> getNextStates() {
		return nextStates;
	}

	public List<DMState> getDefaultNextStates() {
		return defaultNextStates;
	}

	/**
	 * Null when the state has no condition.
	 */
	public ConditionEvaluator getEvaluator() {
		return condition;
	}

	/**
	 * A state without a condition accepts any params.
	 */
	public boolean evaluateCondition(Set<Param> params, LanguageCode languageCode) {
		return condition == null || condition.evaluate(params, languageCode);
	}

	/**
	 * The ids of the NLG patterns whose expression condition holds for the params.
	 */
	public List<String> getNlgPatternId(Set<Param> params, LanguageCode languageCode) {
		// Ids keep their declared order, and any expression whose condition fails is skipped, so
		// the list can be empty. With the condition "$activity == activityValue_low", params with
		// activity low keep the id, while activity high or an unfilled activity drop it.
		List<String> result = new LinkedList<String>();
		if (nlgPatterns != null) {
			for (NlgExpression expression : nlgPatterns) {
				if (expression.evaluateCondition(params, languageCode)) {
					result.add(expression.getPattern());
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "DMState[id=" + stateID + ", requestType=" + requestType + ", priority=" + priority + ", start="
				+ start + ", final=" + finalState + ", default=" + defaultState + ", condition=" + condition
				+ ", inputParams=" + inputParams + ", outputParams=" + outputParams + ", optionalParams="
				+ optionalParams + ", nlgPatterns=" + nlgPatterns + ", nextStates=" + ids(nextStates)
				+ ", defaultNextStates=" + ids(defaultNextStates) + "]";
	}

	/**
	 * A null list stays null, so the printed field tells an absent list from an empty one.
	 */
	private static List<String> ids(List<DMState> states) {
		if (states == null)
			return null;
		List<String> result = new LinkedList<String>();
		for (DMState state : states) {
			result.add(state.getStateID());
		}
		return result;
	}
}
