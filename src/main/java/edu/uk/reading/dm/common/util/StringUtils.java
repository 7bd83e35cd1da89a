package edu.uk.reading.dm.common.util;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.common.param.ParamValue;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Fills each placeholder, the prefix followed by a param name (e.g. "$CC1"), with that param's
	 * values joined by ", ". Returns null for a null text, or when a
	 * placeholder names a param that is missing or has no values.
	 */
	public static String replaceAllInString(String text, String prefix, Set<Param> params, LanguageCode languageCode) {
		if (text == null)
			return null;
		Matcher matcher = Pattern.compile(Pattern.quote(prefix) + "(\\w+)").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			Param param = null;
			if (params != null) {
				for (Param item : params) {
					if (item.getName().equals(matcher.group(1)))
						param = item;
				}
			}
			if (param == null || param.getValue() == null)
				return null;
			StringBuilder values = new StringBuilder();
			for (ParamValue value : param.getValue()) {
				if (values.length() > 0)
					values.append(", ");
				values.append(value.getValue());
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(values.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
