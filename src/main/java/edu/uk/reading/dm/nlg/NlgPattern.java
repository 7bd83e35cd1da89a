/*
 * Maps one nlgPattern element through JAXB: the id attribute, the expression elements as candidate
 * sentences, and the answer elements as the forms shown with them.
 */
package edu.uk.reading.dm.nlg;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The sentences that may be shown for one NLG id, and the answer forms shown with them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NlgPattern {

	@XmlAttribute(name = "id")
	private String patternID;

	/**
	 * Each expression may carry its own condition. The list stays null when the element has no
	 * expression children.
	 */
	@XmlElement(name = "expression")
	private List<NlgExpression> nlgPattern;

	@XmlElement(name = "answer")
	private List<NlgAnswer> answerList;

	public String getPatternID() {
		return patternID;
	}

	public void setPatternID(String patternID) {
		this.patternID = patternID;
	}

	public List<NlgExpression> getNlgPattern() {
		return nlgPattern;
	}

	public void setNlgPattern(List<NlgExpression> nlgPattern) {
		this.nlgPattern = nlgPattern;
	}

	public List<NlgAnswer> getAnswerList() {
		return answerList;
	}
}
