package edu.uk.reading.dm.common;

import edu.uk.reading.dm.common.param.Param;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * A condition of a state or an NLG expression, such as
 * "$activity == activityValue_low && ($x == xValue_a || $x == xValue_b)": "$activity" stands for
 * the first value of the param activity, and "activityValue_low" for the value "low". A param
 * that is missing or unfilled is null. The text is parsed once, when the model is read.
 */
public class ConditionEvaluator {

	private static final JexlEngine engine = new JexlBuilder().strict(false).create();

	private static final Pattern valueName = Pattern.compile("\\b\\w+?Value_(\\w+)");

	private final String condition;

	private final JexlExpression expression;

	/**
	 * The value names of the condition, such as "activityValue_low", with their values.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public ConditionEvaluator(String condition) {
		this.condition = condition;
		this.expression = engine.createExpression(condition);
		Matcher matcher = valueName.matcher(condition);
		while (matcher.find()) {
			values.put(matcher.group(), matcher.group(1));
		}
	}

	public boolean evaluate(Set<Param> params, LanguageCode languageCode) {
		MapContext context = new MapContext(new HashMap<String, Object>(values));
		if (params != null) {
			for (Param param : params) {
				context.set("$" + param.getName(), param.getValue() == null || param.getValue().length == 0 ? null
						: param.getValue()[0].getValue());
			}
		}
		return Boolean.TRUE.equals(expression.evaluate(context));
	}

	@Override
	public String toString() {
		return condition;
	}

	/**
	 * Reads and writes a condition as its text in the model files; a condition that does not parse
	 * is reported where it stands.
	 */
	public static class Adapter extends XmlAdapter<String, ConditionEvaluator> {

		@Override
		public ConditionEvaluator unmarshal(String condition) {
			return new ConditionEvaluator(condition);
		}

		@Override
		public String marshal(ConditionEvaluator evaluator) {
			return evaluator == null ? null : evaluator.toString();
		}
	}
}
