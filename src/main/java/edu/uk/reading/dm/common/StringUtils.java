/*
 * Turns NLG answers into HTML form fields and fills "$" placeholders from output parameters. An
 * answer's options come either from its own list or from the values of a named output parameter.
 * Visible text is HTML-escaped and then the letters in charMap are replaced with numeric
 * references.
 */
package edu.uk.reading.dm.common;

import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.common.param.ParamValue;
import edu.uk.reading.dm.nlg.NlgAnswer;
import edu.uk.reading.dm.nlg.NlgAnswerOption;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringUtils {
	
	/**
	 * Marker returned by decorateAnswerString for answers that are not rendered.
	 */
	public static final String ignoreString = "-+-";

	/**
	 * HTML 3 escaping runs first, then Romanian letters get numeric references. Reversing the
	 * order would escape each reference's '&' into "&amp;".
	 */
	public static String encodeHtml(String string) {
		return encodeRomanianCharacters(StringEscapeUtils.escapeHtml3(string));
	}

	/**
	 * Maps each letter to a numeric character reference, some written in decimal and some in
	 * hexadecimal.
	 */
	private static final Map<String, String> charMap = new HashMap<String, String>();

	static {
		charMap.put("Â","&#194;");
		charMap.put("â","&#226;");
		charMap.put("Î","&#206;"); 
		charMap.put("î","&#238;"); 
		charMap.put("Ă","&#258;"); 
		charMap.put("ă","&#259;"); 
		charMap.put("Ş","&#350;"); 
		charMap.put("ş","&#351;"); 
		charMap.put("Ș","&#x218;");
		charMap.put("ș","&#x219;");
		charMap.put("Ţ","&#354;"); 
		charMap.put("ţ","&#355;"); 
		charMap.put("Ț","&#538;"); 
		charMap.put("ț","&#539;"); 
	};

	private static String encodeRomanianCharacters(String input) {
		if (input == null || input.length() == 0)
			return input;

		for (Map.Entry<String, String> element : charMap.entrySet()) {
			// replaceAll reads each key as a regex, which works because every key is a single
			// plain letter. HashMap order does not matter, since no reference contains a key
			// letter.
			input = input.replaceAll(element.getKey(), element.getValue());

		}

		return input;
	}

	public static String encodeHtmlAnswerForm(NlgAnswer nlgAnswer, Set<Param> outputParams, LanguageCode languageCode) {
		StringBuilder sb = new StringBuilder();

		String options = "";
		// nlgAnswer and its type must be non-null, because switching on a null enum throws
		// NullPointerException; the one-argument overload guards against this.
		switch (nlgAnswer.getType()) {
		// With no break, multiple falls through into single, so both build the same select and
		// differ only in the attribute. For example, param "mood" gives <select name="mood[]"
		// multiple>.
		case multiple:
			options = "multiple";
		case single:
			sb.append("<select name=\"").append(nlgAnswer.getParamName())
					.append("[]\" ").append(options).append(">");

			for (NlgAnswerOption option : decorateOptions(nlgAnswer,
					outputParams)) {
				// Option titles get their "$" placeholders filled from outputParams before HTML
				// encoding. Values are escaped with HTML 4 rules for both the name and the value
				// attributes.
				String optionDesc = encodeHtml(edu.uk.reading.dm.common.util.StringUtils.replaceAllInString(
						option.getTitle(), "$", outputParams, languageCode));
				String optionValue = StringEscapeUtils.escapeHtml4(option.getValue());
				sb.append("<option name=\"").append(nlgAnswer.getParamName())
						.append("-").append(optionValue).append("\" ")
						.append("value=\"").append(optionValue)
						.append("\">").append(optionDesc).append("</option>");
			}
			sb.append("</select>");
			break;
		case freeInput:
			sb.append("<input type=\"text\" name=\"")
					.append(nlgAnswer.getParamName()).append("\">");
			break;
		default:
			break;
		}

		return sb.toString();
	}

	public static String decorateAllAnswerStrings(List<NlgAnswer> answers) {
		// The output opens with a break and ends each answer with one. For example, "<br/>A
		// form1<br/>form2<br/>" comes out when only the first of two answers has description A.
		StringBuilder sb = new StringBuilder().append("<br/>");
		for (NlgAnswer answer : answers) {
			if (answer.getDescription() != null) {
				sb.append(answer.getDescription()).append(" ");
			}
			sb.append(encodeHtmlAnswerForm(answer)).append("<br/>");
		}
		return sb.toString();
	}

	public static String encodeHtmlAnswerForm(NlgAnswer answer) {
		if (answer == null || answer.getType() == null)
			return "";

		StringBuilder sb = new StringBuilder();

		String options = "";
		switch (answer.getType()) {
		case multiple:
			options = "multiple";
		case single:
			sb.append("<select name=\"").append(answer.getParamName())
					.append("[]\" ").append(options).append(">");

			// With null output params, an answer that has a source param gets a single option
			// built from that param's name. A null title falls back to the option's value.
			for (NlgAnswerOption option : decorateOptions(answer, null)) {
				String optionDesc = encodeHtml(option.getTitle() == null ? option.getValue()
						: option.getTitle());
				String optionValue = StringEscapeUtils.escapeHtml4(option.getValue());
				sb.append("<option name=\"").append(answer.getParamName())
						.append("-").append(optionValue).append("\" ")
						.append("value=\"").append(optionValue)
						.append("\">").append(optionDesc).append("</option>");
			}
			sb.append("</select>");
			break;
		case freeInput:
			sb.append("<input type=\"text\" name=\"")
					.append(answer.getParamName()).append("\">");
			break;
		default:
			break;
		}

		return sb.toString();
	}
	

	public static String decoratePattern(String pattern, Set<Param> outputParams, LanguageCode languageCode) {
		return edu.uk.reading.dm.common.util.StringUtils.replaceAllInString(pattern, "$", outputParams, languageCode);
	}

	public static String decorateAnswerString(NlgAnswer answer,
			Set<Param> inputParams, Set<Param> outputParams, LanguageCode languageCode) {
		boolean decorateParam = false;

		// The labeled break stops the search at the first input param whose name matches the
		// answer's param. A null inputParams means every answer is decorated.
		findParam: if (inputParams != null) {
			for (Param param : inputParams) {
				if (param.getName().equals(answer.getParamName())) {
					decorateParam = true;
					break findParam;
				}
			}
		} else
			decorateParam = true;

		if (!decorateParam)
			return ignoreString;

		if(answer.getDescription()!=null){
			String result = edu.uk.reading.dm.common.util.StringUtils.replaceAllInString(answer.getDescription(), "$", outputParams, languageCode);
			// A null result from substituting into the description also suppresses the answer.
			if(result!=null){
				return result + " " + encodeHtmlAnswerForm(answer, outputParams, languageCode);
			}
			return ignoreString;
		}else {
			return encodeHtmlAnswerForm(answer, outputParams, languageCode);
		}
	}

	
	/**
	 * Returns the first param with the given name, or null for a null name, a null or empty set,
	 * or no match.
	 */
	private static Param lookupParam(Set<Param> paramSet, String paramName) {
		if (paramName == null || paramSet == null || paramSet.isEmpty())
			return null;
		for (Param param : paramSet) {
			if (param.getName().equals(paramName))
				return param;
		}
		return null;
	}
	
	private static List<NlgAnswerOption> decorateOptions(NlgAnswer answer,
			Set<Param> outputParams) {
		// Options come from the values of the named output param, each titled by its own title or
		// else by its value. If that param is absent, the source param's name becomes the only
		// option. Without a source param, the answer's fixed options are used.
		if (answer.getSourceParam() != null) {
			List<NlgAnswerOption> result = new LinkedList<NlgAnswerOption>();
			Param param = lookupParam(outputParams, answer.getSourceParam());

			if (param == null)
				result.add(new NlgAnswerOption(answer.getSourceParam()));
			else
				for (ParamValue value : param.getValue()) {
					if (value.getTitle() != null)
						result.add(new NlgAnswerOption(value.getValue(), value.getTitle()));
					else
						result.add(new NlgAnswerOption(value.getValue(), value.getValue()));
				}

			return result;
		} else
			return answer.getOptions();
	}

}
