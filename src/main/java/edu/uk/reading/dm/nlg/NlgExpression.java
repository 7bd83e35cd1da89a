package edu.uk.reading.dm.nlg;

import edu.uk.reading.dm.common.ConditionEvaluator;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.param.Param;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A text with an optional condition: in an NLG pattern the sentence to show, in a dialogue state
 * the id of an NLG pattern.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NlgExpression {

	@XmlValue
	private String pattern;

	@XmlAttribute
	@XmlJavaTypeAdapter(ConditionEvaluator.Adapter.class)
	private ConditionEvaluator condition;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getCondition() {
		return condition == null ? null : condition.toString();
	}

	/**
	 * True when there is no condition.
	 */
	public boolean evaluateCondition(Set<Param> params, LanguageCode languageCode) {
		return condition == null || condition.evaluate(params, languageCode);
	}

	@Override
	public String toString() {
		return condition == null ? pattern : pattern + " [" + condition + "]";
	}
}
