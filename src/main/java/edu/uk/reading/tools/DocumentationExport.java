/*
 * Writes HTML feedback-model guides. For each of four languages, a clean and an annotated page are
 * made from the two dialogue model files. The model is loaded anew for each page, warnings and
 * errors go to standard error, and a page is written only if no error or ParseException occurred.
 * Each page has a header with an optional diagram image, then states grouped by request type, each
 * with parameters, next and default states, and NLG patterns. createDoc sets the shared static
 * topicMap and nlgModel before printDMStates and printNLG read them, so that order must be kept.
 */
package edu.uk.reading.tools;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.StringUtils;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.model.ParseException;
import edu.uk.reading.dm.nlg.NlgExpression;
import edu.uk.reading.dm.nlg.NlgModel;
import edu.uk.reading.dm.nlg.NlgPattern;
import edu.uk.reading.dm.states.DMState;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentationExport {
	/**
	 * Maps request-type name to its states; as a HashMap, the order of the request-type sections
	 * is unspecified.
	 */
	private static Map<String, List<DMState>> topicMap = new HashMap<String, List<DMState>>();
	private static NlgModel nlgModel;
	private static final String LANG_PATTERN = "Intuitel.RR.feedback.model.%s.html";
	private static final String LANG_PATTERN_CLEAN = "Intuitel.RR.feedback.model.clean.%s.html";
	private static final String IMG_PATTERN = "Intuitel.RR.feedback.model.%s.png";

	public static void main(final String[] args) {
		// Relative names, so files are read from, and pages written to, the working directory.
		final File[] dialogueModels = CommonUtils.files("inform-dialogue-model.xml", "request-dialogue-model.xml");
		final LanguageCode[] availableLanguages = CommonUtils.ttuple(LanguageCode.EN, LanguageCode.DE, LanguageCode.ES,
				LanguageCode.RO);
		for (final LanguageCode language : availableLanguages) {
			
			// true comes first, so the clean page of each language is written before the annotated
			// one.
			for (final boolean cleanOutput : CommonUtils.ttuple(true, false)) {

				final File outputFile = CommonUtils.file(
						cleanOutput ? LANG_PATTERN_CLEAN : LANG_PATTERN,
						language);

				ModelLoader.ParseResult parseResult = null;
				
	            // load dialogue and NLG files.
                boolean hasErrors = false;
                try {
                    parseResult = ModelLoader.load(language, dialogueModels);
                    for (final String error : parseResult.getWarnings()) {
                        System.err.println("Warning: " + error);
                    }
                    for (final String error : parseResult.getErrors()) {
                        System.err.println("Error: " + error);
                        hasErrors = true;
                    }
                } catch (final ParseException e) {
                    e.printStackTrace();
                    hasErrors = true;
                }

                // parseResult is non-null here, because a thrown ParseException sets hasErrors.
                if (!hasErrors) {
    				// Try-with-resources closes the writer even if printing throws; the File plus
    				// Charset constructor writes UTF-8, matching the meta tag.
    				try (final PrintWriter output = new PrintWriter(outputFile, StandardCharsets.UTF_8)) {
    					printHeader(language, parseResult, output);
    					createDoc(output, cleanOutput, parseResult);
    					printFooter(output);
    				} catch (final IOException e) {
    					e.printStackTrace();
    				}
                }
			}
		}
	}

	private static void createDoc(final PrintWriter output, final boolean cleanOutput,
			final ModelLoader.ParseResult... parseResults) {
		for (final ModelLoader.ParseResult parseResult : parseResults) {
			nlgModel = parseResult.getNlgModel();
			indexTopics(parseResult.getDialogueModel().getStates());

			for (final Map.Entry<String, List<DMState>> requestType : topicMap.entrySet()) {
				output.println("<h2>Request Type: " + requestType.getKey().toUpperCase() + "</h2>");
				printDMStates(requestType.getValue(), output, cleanOutput);
			}
		}
	}

	private static void indexTopics(final List<DMState> states) {
		// Cleared so that states from an earlier parse result do not leak into the next one's
		// sections.
		topicMap.clear();
		for (final DMState state : states) {
			// LinkedList keeps the model's state order within each request-type group.
			List<DMState> list = topicMap.get(state.getRequestType().name());
			if (list == null) {
				list = new LinkedList<DMState>();
				topicMap.put(state.getRequestType().name(), list);
			}
			list.add(state);
		}
	}

	private static void printHeader(LanguageCode languageCode, ModelLoader.ParseResult parseResult, final PrintWriter out) {
		out.println("<html>\n\t<head><title>INTUITEL TUG Function Guide</title></head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8 \">");
		out.println("<body>");
		out.println("<h1>INTUITEL TUG Function Guide </h1>");
		
		final File imgFile = new File(String.format(IMG_PATTERN, languageCode));
		// If the image cannot be read, the diagram is generated and PlantUML run, then readability
		// is checked again; only then is the image embedded, linked by bare file name, so it must
		// sit beside the HTML page.
		if (!imgFile.canRead()) {
		    UmlExport.generateDiagram(languageCode, parseResult);
		    UmlExport.executePlantUML(languageCode);
		}
		if (imgFile.canRead()) {
            out.println(String.format("<a href=\"%s\"><img src=\"%s\" width=\"1000\"></a>",
                    imgFile.getName(), imgFile.getName()));
		}
	}

	private static void printFooter(final PrintWriter out) {
		out.println("</body>");
		out.println("</html>");
	}

	private static void printDMStates(final List<DMState> states, final PrintWriter out, final boolean cleanOutput) {
		out.println("<ul>");
		for (final DMState state : states) {
			out.println("<li>");
			printDMState("Task", state, out, cleanOutput);
			// A nested list opens if next states are non-empty, or if a default list exists even
			// when it is empty.
			if ((state.getNextStates() != null && !state.getNextStates().isEmpty())
					|| (state.getDefaultNextStates() != null)) {
				out.println("<ul>");
				if (state.getNextStates() != null) {
					for (final DMState nextState : state.getNextStates()) {
						out.println("<li>");
						printDMState("Next Task", nextState, out, cleanOutput);
						out.println("</li>");
					}
				}
				if (state.getDefaultNextStates() != null && !state.getDefaultNextStates().isEmpty()) {
					for (final DMState defState : state.getDefaultNextStates()) {
						out.println("<li>");
						printDMState("Default Task", defState, out, cleanOutput);
						out.println("</li>");
					}
				}
				out.println("</ul>");
			}
			out.println("</li>");
		}
		out.println("</ul>");
	}

	private static void printDMState(final String label, final DMState state, final PrintWriter out,
			final boolean cleanOutput) {
		out.println("<b>" + label + ":</b> " + state.getStateID());
		out.println("<ul>");
		out.println("<li><b>Parameters:</b>");
		out.println("<ul>");
		// The char tags pick the rendering in printParams: 'i' and 'o' print the name with a
		// placeholder value, and '?' adds a bold (optional) prefix.
		printParams('i', state.getInputParams(), out);
		printParams('o', state.getOutputParams(), out);
		printParams('?', state.getOptionalParams(), out);
		out.println("</ul>");
		out.println("</li>");
		out.println("<li><b>Natural Language Pattern(s):</b>");
		out.println("<ul>");
		// Conditions are stripped against the union of the state's input, output and optional
		// params; joinSets skips null sets.
		printNLG(state.getNlgPatterns(), out, cleanOutput,
				joinSets(state.getInputParams(), state.getOutputParams(), state.getOptionalParams()));
		out.println("</ul>");
		out.println("</li>");
		out.println("</ul>");
	}

	private static void printParams(final char paramType, final Set<Param> params, final PrintWriter out) {
		if (params != null && !params.isEmpty()) {
			for (final Param param : params) {
				out.print("<li>");
				switch (paramType) {
				case 'o':
				case '?':
					if (paramType == '?') {
						out.print("<b>(optional)</b> ");
					}
					out.print(param.getName() + " = <i>{some value}</i>");
					break;
				case 'i':
					out.print(param.getName());
					out.print(" = <i>{some value}</i>");
					break;
				}
			}
		}
	}

	private static void printNLG(final List<NlgExpression> nlgIDs, final PrintWriter out, final boolean cleanOutput,
			final Set<Param> params) {
		if (nlgIDs != null && !nlgIDs.isEmpty()) {
			for (final NlgExpression expression : nlgIDs) {
				// Each expression's pattern ID is looked up in nlgModel, which createDoc must have
				// set.
				for (final NlgPattern nlgPatterns : nlgModel.lookup(expression.getPattern())) {
					int i = 0;
					for (final NlgExpression nlgPattern : nlgPatterns.getNlgPattern()) {
						out.print("<li>");
						// Annotated mode only: the outer expression's condition, then the
						// pattern's own condition, appear in red brackets before the text.
						if (!cleanOutput) {
							if (expression.getCondition() != null) {
								out.print("<span style=\"color: red;\">["
										+ StringUtils.encodeHtml(stripExpression(expression.getCondition(), params))
										+ "]</span> ");
							}

							if (nlgPattern.getCondition() != null) {
								out.print("<span style=\"color: red;\">["
										+ StringUtils.encodeHtml(stripExpression(nlgPattern.getCondition(), params))
										+ "]</span> ");
							}

						}
						out.print(StringUtils.encodeHtml(nlgPattern.getPattern()));
						if (nlgPatterns.getAnswerList() != null) {
							out.println(" " + StringUtils.decorateAllAnswerStrings(nlgPatterns.getAnswerList()));
						}
						// For 3 patterns, items 1 and 2 are closed here and item 3 after the loop;
						// an empty list prints no item at all.
						if (i < nlgPatterns.getNlgPattern().size() - 1) { //don't close list element if last is in list.
							out.println("</li>");
						}
						i++;
					}
					if (!nlgPatterns.getNlgPattern().isEmpty()) { //omit closing if list is empty.
						out.println("</li>");
					}

				}
			}
		}
	}

	// Strips the name of the parameter from a parameter condition and the underscore pattern.
	public static String stripExpression(String condition, final Set<Param> params) {
		for (final Param param : params) {
			// replaceAll reads the name as a regex; with param x, "$x == xValue_a" becomes "$x ==
			// a".
			condition = condition.replaceAll(param.getName() + "Value_", "");
		}
		return compactExpression(condition, params);
	}

	// Detects parenthesized parts of a condition containing the || operator and rewrites each of them
	// as a set membership of the contained parameter ("$param \u2208 { ... }"), with the || operators
	// replaced by commas.
	public static String compactExpression(String condition, final Set<Param> params) {
		if (condition.contains("||")) {
			// Only the first '(' and first ')' are handled here, and the text after ')' is
			// recursed. E.g. "(x == a || x == b) && y" with param x: prefix "(", local part "x ==
			// a || x == b", rest " && y", giving "($x ∈ { a , b }) && y".
			final int opening = condition.indexOf('(');
			final int closing = (condition.indexOf(')') < 0) ? condition.length() : condition.indexOf(')');
			String preCondition = "";
			if (opening >= 0) {
				preCondition = condition.substring(0, opening + 1);
			}
			// With no '(' the opening index is -1, so the local part starts at index 0 and the
			// prefix stays empty. With no ')' the local part runs to the end and no ")" is put back.
			String localCondition = condition.substring(opening + 1, closing);
			String otherCondition = "";
			if (closing + 1 < condition.length()) {
				otherCondition = compactExpression(condition.substring(closing + 1), params);
			}
			return preCondition
					+ compactCondition(localCondition, getContainingParamName(localCondition, params))
					+ ((closing < condition.length()) ? ")" : "")
					+ otherCondition;
		}
		return condition;
	}

	private static String compactCondition(String expression, final String paramName) {
		if (paramName != null && expression.contains("||")) {
			// The optional $, the name and the == with any spaces around it are removed, leaving
			// only the compared values.
			expression = expression.replaceAll("[$]?" + paramName + "[ ]*==[ ]*", "");
			expression = expression.replaceAll("[|][|]", ",");
			expression = "$" + paramName + " \u2208 { " + expression + " }";
		}

		return expression;
	}

	private static String getContainingParamName(final String condition, final Set<Param> params) {
		// Returns the first param whose name occurs as a substring; with several matches, HashSet
		// iteration order decides which one wins.
		for (final Param param : params) {
			if (condition.contains(param.getName())) {
				return param.getName();
			}
		}
		return null;
	}

	public static <T> Set<T> joinSets(final Set<T> set1, final Set<T> set2, final Set<T> set3) {
		// Null sets are skipped and duplicate params collapse, so the result is never null.
		final Set<T> result = new HashSet<T>();
		if (set1 != null) {
			result.addAll(set1);
		}
		if (set2 != null) {
			result.addAll(set2);
		}
		if (set3 != null) {
			result.addAll(set3);
		}
		return result;
	}
}
