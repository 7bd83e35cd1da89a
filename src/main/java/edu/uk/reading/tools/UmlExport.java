/*
 * Draws the dialogue model as a PlantUML state diagram and renders it to an image. For each
 * language, main loads the dialogue model files and, if loading gives no errors, generateDiagram
 * writes a .pu file of state descriptions, start and end arrows and transitions labelled with
 * compacted conditions. executePlantUML then runs PlantUML on that file, and both steps build the
 * file name from the language code the same way. printedStates is static state shared across the
 * walk and cleared by generateDiagram, so diagrams must be generated one at a time.
 */
package edu.uk.reading.tools;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.model.ParseException;
import edu.uk.reading.dm.states.DMState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UmlExport {

	/**
	 * The command that runs PlantUML, from the system property plantuml.path (by default a Windows
	 * batch script); the diagram file path is appended as its last argument.
	 */
	private static final String PLANT_UML_PATH = System.getProperty("plantuml.path", "c:\\bin\\plantuml.bat");
	private static final String LANG_PATTERN = "Intuitel.RR.feedback.model.%s.pu";
	private static final String START_PATTERN = "[*] ------> %s %s";
	private static final String END_PATTERN = "%s ------> [*]";
	private static final String TRANSITION_PATTERN = "%s ------> %s %s";
	private static final String STATE_PATTERN = "%s : %s";

	public static void main(String[] args) {
		File[] dialogueModels = new File[]{
				new File("inform-dialogue-model.xml"),
				new File("request-dialogue-model.xml")
			};
		// Only English is drawn; warnings are printed but do not block the diagram, while any
		// reported error or a ParseException does.
		LanguageCode[] availableLanguages = new LanguageCode[] { LanguageCode.EN };
		for (LanguageCode language: availableLanguages) {
			ModelLoader.ParseResult parseResult = null;
			boolean hasErrors = false;
			try {
				parseResult = ModelLoader.load(language, dialogueModels);
				
				for (String warning: parseResult.getWarnings()) {
					System.err.println("Warning: " + warning);
				}
				for (String error: parseResult.getErrors()) {
					System.err.println("Error: " + error);
					hasErrors = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				hasErrors = true;
			}
			if (!hasErrors) {
				// Generate diagram
				generateDiagram(language, parseResult);
				// Export diagram as image
				executePlantUML(language);
			}
		}
	}
	
	public static boolean generateDiagram(LanguageCode languageCode, ModelLoader.ParseResult parseResult) {
		File outputFile = new File(String.format(LANG_PATTERN, languageCode));
		// Cleared so that states already described in an earlier language's diagram are printed
		// again in this one.
		printedStates.clear();
		try (PrintWriter output = new PrintWriter(outputFile)) {
			printHeader(output);
			createDoc(output, parseResult);
			printFooter(output);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean executePlantUML(LanguageCode languageCode) {
		File outputFile = new File(String.format(LANG_PATTERN, languageCode));
		try {
			// Standard output is read to its end before standard error; any line on standard error
			// makes the result false, as does any exception.
			Process p = Runtime.getRuntime().exec(PLANT_UML_PATH + " " + outputFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				System.out.println(line);
			}
			in.close();

			boolean error = false;
			in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((line = in.readLine()) != null) {
				System.err.println(line);
				error = true;
			}
			in.close();
			return !error;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}

	private static void createDoc(PrintWriter output, ModelLoader.ParseResult... parseResults) {
		for (ModelLoader.ParseResult parseResult: parseResults) {
			printDMStates(parseResult.getDialogueModel().getStates(), output);
		}
	}

	private static void printHeader(PrintWriter out) {
		out.println("@startuml");
	}

	private static void printFooter(PrintWriter out) {
		out.println("@enduml");
	}

	/**
	 * Walks the state graph depth first. A state is printed, with its start, end and transition
	 * lines, on its first visit only, so a state reached along several paths or a loop is walked
	 * once.
	 */
	private static void printDMStates(List<DMState> states, PrintWriter out) {
		if (states != null) {
			for (DMState state : states) {
				if (printedStates.contains(state.getStateID())) {
					continue;
				}
				out.println(String.format(STATE_PATTERN, state.getStateID(), decorateParams(state)));
				printedStates.add(state.getStateID());
				if (state.isStart()) {
					out.println(String.format(START_PATTERN, state.getStateID(), stripExpression(state)));
				}
				if (state.isFinal()) {
					out.println(String.format(END_PATTERN, state.getStateID()));
				}
				// Recurses only when the state has a non-empty next list or any default list; each
				// list's transition lines are printed before its targets are walked, so a state's
				// arrows come ahead of the states they lead to.
				if ((state.getNextStates() != null && !state.getNextStates().isEmpty())
						|| (state.getDefaultNextStates() != null)) {
					if (state.getNextStates() != null) {
						for (DMState nextState : state.getNextStates()) {
							out.println(String.format(TRANSITION_PATTERN, state.getStateID(),
									nextState.getStateID(),
									stripExpression(nextState)));
						}
					}
					printDMStates(state.getNextStates(), out);
					if (state.getDefaultNextStates() != null) {
						if (!state.getDefaultNextStates().isEmpty()) {
							for (DMState defState : state.getDefaultNextStates()) {
								out.println(String.format(TRANSITION_PATTERN, state.getStateID(),
										defState.getStateID(),
										stripExpression(defState)));
							}
						}
					}
					printDMStates(state.getDefaultNextStates(), out);
				}
			}
		}
	}

	/**
	 * The states described so far in the diagram being generated.
	 */
	private static final Set<String> printedStates = new HashSet<String>();
	
	private static String decorateParams(DMState state) {
		StringBuilder sb = new StringBuilder();
		if (state.getInputParams() != null) {
			for (Param param: state.getInputParams()) {
				if (sb.length() > 0) {
					// Appends a literal backslash-n, which PlantUML reads as a line break; for
					// example input a and output b give "(in) a\n(out) b".
					sb.append("\\n");
				}
				sb.append("(in) ").append(param.getName());
			}
		}
		if (state.getOutputParams() != null) {
			for (Param param: state.getOutputParams()) {
				if (sb.length() > 0) {
					sb.append("\\n");
				}
				sb.append("(out) ").append(param.getName());
			}
		}
		if (state.getOptionalParams() != null) {
			for (Param param: state.getOptionalParams()) {
				if (sb.length() > 0) {
					sb.append("\\n");
				}
				sb.append("(opt) ").append(param.getName());
			}
		}
		return sb.toString();
	}

	public static String stripExpression(DMState state) {
		if (state != null && state.getEvaluator() != null) {
			// The evaluator's text is stripped against the union of input, output and optional
			// params; a null state or one without an evaluator gets an empty label.
			return stripExpression(state.getEvaluator().toString(),
					joinSets(state.getInputParams(), state.getOutputParams(), state.getOptionalParams()));
		}
		return "";
	}

	/**
	 * Strips the "nameValue_" prefix of each parameter from the condition and compacts it, as
	 * DocumentationExport does, giving the PlantUML label (": condition") that ends a start or
	 * transition line.
	 */
	public static String stripExpression(String condition, Set<Param> params) {
		for (Param param : params) {
			condition = condition.replaceAll(param.getName() + "Value_", "");
		}
		return ": " + compactExpression(condition, params);
	}

	/**
	 * Rewrites the first parenthesised group of a condition containing "||" as set membership and
	 * recurses on the text after it. Example: "a && (x == 1 || x == 2)" with param x gives
	 * preCondition "a && (" and local part "x == 1 || x == 2". The local part becomes "$x ∈ { 1 ,
	 * 2 }", then ")" is added, giving "a && ($x ∈ { 1 , 2 })". Without "||" the text is returned
	 * unchanged.
	 */
	public static String compactExpression(String condition, Set<Param> params) {
		if (condition.contains("||")) {
			int opening = condition.indexOf('(');
			int closing = condition.indexOf(')', Math.max(0, opening));
			// With no '(' opening is -1, so the local part starts at index 0; with no ')' it runs
			// to the end and no closing parenthesis is appended.
			if (closing < 0) {
				closing = condition.length();
			}
			String preCondition = "";
			if (opening >= 0) {
				preCondition = condition.substring(0, opening + 1);
			}
			String localCondition = condition.substring(opening + 1, closing);
			String otherCondition = "";
			if ((closing + 1) < condition.length()) {
				otherCondition = compactExpression(condition.substring(closing + 1), params);
			}
			return preCondition + compactCondition(localCondition,
					getContainingParamName(localCondition, params)) + ((closing < condition.length()) ? ")" : "")
					+ otherCondition;
		} else {
			return condition;
		}
	}

	private static String compactCondition(String expression, String paramName) {
		if (paramName != null) {
			if (expression.contains("||")) {
				// Removes each comparison prefix of the parameter, "name ==" with or without a
				// leading $, leaving only the compared values, then turns each "||" into a comma.
				expression = expression.replaceAll("[$]?" + paramName + "[ ]*==[ ]*", "");
				expression = expression.replaceAll("[|][|]", ",");
				return "$" + paramName + " \u2208 { " + expression + " }";
			}
		}
		return expression;
	}

	private static String getContainingParamName(String condition, Set<Param> params) {
		for (Param param : params) {
			// Matches by substring and returns the first hit in the set's iteration order, or null
			// when no parameter name occurs in the condition.
			if (condition.contains(param.getName())) {
				return param.getName();
			}
		}
		return null;
	}

	/**
	 * Null sets are skipped, so the result is an empty set, not null, when all three are null.
	 */
	public static <T> Set<T> joinSets(Set<T> set1, Set<T> set2, Set<T> set3) {
		Set<T> result = new HashSet<T>();
		if (set1 != null)
			result.addAll(set1);
		if (set2 != null)
			result.addAll(set2);
		if (set3 != null)
			result.addAll(set3);
		return result;
	}

}
