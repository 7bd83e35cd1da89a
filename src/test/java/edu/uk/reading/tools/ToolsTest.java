/*
 * Tests the model tools UmlExport, DocumentationExport and EmptyNlgCreator. Each runs as a program
 * on a copy of the bundled models made by Programs.modelCopy, and the test reads back the files it
 * writes. The condition helpers stripExpression and compactExpression are called directly.
 * PLANT_UML passes a system property that holds the command line used to render the .pu diagram as
 * a .png.
 */
package edu.uk.reading.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.uk.reading.Programs;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.model.ModelLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.Test;

public class ToolsTest {

	/**
	 * The property value is a whole command: the java binary, the test class path and PlantUML's
	 * Run class.
	 */
	private static final String PLANT_UML = "-Dplantuml.path=" + Programs.JAVA + " -cp " + Programs.CLASSPATH
			+ " net.sourceforge.plantuml.Run";

	/**
	 * Only the param names matter to the condition helpers; the values are null.
	 */
	private static final Set<Param> PARAMS = CommonUtils.tset(new Param("x", null), new Param("activity", null));

	@Test
	public void umlExportWritesTheDiagramWithConditionLabelsAndRendersIt() throws Exception {
		File folder = Programs.modelCopy("inform-dialogue-model.xml", "inform-nlg-model.en.xml",
				"request-dialogue-model.xml", "request-nlg-model.en.xml");
		Path model = new File(folder, "inform-dialogue-model.xml").toPath();
		// Adds a second nextState to the state that uses the activityPlan pattern, pointing back
		// to activityLow. The diagram must then hold that loop edge exactly once.
		Files.writeString(model, Files.readString(model).replace("<nlgPattern>activityPlan</nlgPattern>",
				"<nlgPattern>activityPlan</nlgPattern><nextState>activityLow</nextState>"));
		Programs.run(0, folder, UmlExport.class, PLANT_UML);
		String diagram = Programs.read(folder, "Intuitel.RR.feedback.model.EN.pu");
		assertTrue(diagram, diagram.startsWith("@startuml\n"));
		// Each state is listed with its input and output params, joined by the literal \n that
		// PlantUML reads as a line break.
		assertTrue(diagram, diagram.contains("\nactivityLow : (in) indicator\\n(in) activity\\n(out) CC1\\n(out) CC2\n"));
		// Edges from the start carry the target state's stripped condition. An or-list of values
		// of one param is shown as set membership with ∈.
		assertTrue(diagram, diagram.contains("\n[*] ------> activityLow : $indicator == activity && $activity == low\n"));
		assertTrue(diagram, diagram.contains("\nactivityLow ------> activityPlan : ($activity \u2208 { medium , high })\n"));
		assertTrue(diagram, diagram.contains("\nactivityLow ------> activityClosing \n"));
		String loop = "\nactivityPlan ------> activityLow : $indicator == activity && $activity == low\n";
		assertTrue(diagram, diagram.contains(loop) && diagram.indexOf(loop) == diagram.lastIndexOf(loop));
		assertTrue(diagram, diagram.contains("\nquestion ------> [*]\n"));
		assertTrue(new File(folder, "Intuitel.RR.feedback.model.EN.png").length() > 0);
	}

	@Test
	public void conditionsAreStrippedAndCompacted() {
		// stripExpression turns activityValue_low into low and merges the bracketed or-list on x
		// into a set. UmlExport's version adds ": " to form an edge label; DocumentationExport's
		// version does not.
		assertEquals(": $activity == low && ($x \u2208 { a , b })",
				UmlExport.stripExpression("$activity == activityValue_low && ($x == xValue_a || $x == xValue_b)", PARAMS));
		assertEquals("$activity == low && ($x \u2208 { a , b })", DocumentationExport
				.stripExpression("$activity == activityValue_low && ($x == xValue_a || $x == xValue_b)", PARAMS));
		// A bracketed or-list of equalities on one param becomes "$param ∈ { ... }", and so does
		// an unbracketed one that is the whole expression. A single bracketed equality, or a plain
		// && chain, is left as it is.
		assertEquals("($x \u2208 { a , b }) && ($activity \u2208 { low , high })", UmlExport.compactExpression(
				"($x == a || $x == b) && ($activity == low || $activity == high)", PARAMS));
		assertEquals("($x == a) && ($x \u2208 { b , c })",
				DocumentationExport.compactExpression("($x == a) && ($x == b || $x == c)", PARAMS));
		assertEquals("$x == a && $activity == low", UmlExport.compactExpression("$x == a && $activity == low", PARAMS));
		assertEquals("$x \u2208 { a , b }", DocumentationExport.compactExpression("$x == a || $x == b", PARAMS));
	}

	@Test
	public void documentationExportWritesACleanAndAnAnnotatedPagePerLanguage() throws Exception {
		File folder = Programs.modelCopy("inform-dialogue-model.xml", "request-dialogue-model.xml",
				"inform-nlg-model.en.xml", "request-nlg-model.en.xml", "inform-nlg-model.de.xml",
				"request-nlg-model.de.xml", "inform-nlg-model.es.xml", "request-nlg-model.es.xml",
				"inform-nlg-model.ro.xml", "request-nlg-model.ro.xml");
		// One run writes two pages for each of the four languages: a clean one, and an annotated
		// one that shows pattern conditions in red. It also writes a .pu diagram that the pages'
		// image refers to.
		Programs.run(0, folder, DocumentationExport.class, PLANT_UML);
		for (String language : new String[] { "EN", "DE", "ES", "RO" }) {
			String clean = Programs.read(folder, "Intuitel.RR.feedback.model.clean." + language + ".html");
			String annotated = Programs.read(folder, "Intuitel.RR.feedback.model." + language + ".html");
			for (String page : new String[] { clean, annotated }) {
				assertTrue(page.contains("<img src=\"Intuitel.RR.feedback.model." + language + ".png\""));
				assertTrue(page.contains("<h2>Request Type: INFORM</h2>"));
				assertTrue(page.contains("<h2>Request Type: REQUEST</h2>"));
				assertTrue(page.contains("<b>Next Task:</b> activityPlan"));
				assertTrue(page.contains("<b>Default Task:</b> activityClosing"));
				assertTrue(page.contains("<li>indicator = <i>{some value}</i>"));
				assertTrue(page.contains("<select name=\"choice[]\" multiple><option name=\"choice-LO\" value=\"LO\">LO</option>"));
				assertTrue(page.contains("<input type=\"text\" name=\"question\">"));
			}
			assertFalse(clean.contains("color: red"));
			assertTrue(annotated.contains("<span style=\"color: red;\">[$activity == high]</span> "));
		}
		assertTrue(Programs.read(folder, "Intuitel.RR.feedback.model.DE.pu").contains("\nactivityLow : (in) indicator"));
		String annotated = Programs.read(folder, "Intuitel.RR.feedback.model.RO.html");
		// The Romanian text appears in the page as HTML character references.
		assertTrue(annotated, annotated.contains("<span style=\"color: red;\">[$activity == high]</span> &#538;ine-o tot a&#x219;a!"));
	}

	@Test
	public void emptyNlgCreatorWritesABlankModelThatLoadsBack() throws Exception {
		// Only the inform model is copied, without NLG files. EmptyNlgCreator writes an NLG model
		// that loads back with no errors or warnings, has 6 patterns and holds a single space as
		// the activityPraise text.
		File folder = Programs.modelCopy("inform-dialogue-model.xml");
		Programs.run(0, folder, EmptyNlgCreator.class);
		ModelLoader.ParseResult result = ModelLoader.load(LanguageCode.DEFAULT, new File(folder, "inform-dialogue-model.xml"));
		assertEquals(result.getErrors().toString(), 0, result.getErrors().size());
		assertEquals(result.getWarnings().toString(), 0, result.getWarnings().size());
		assertEquals(6, result.getNlgModel().getNlgPatterns().size());
		assertEquals(" ", result.getNlgModel().lookup("activityPraise").get(0).getNlgPattern().get(0).getPattern());
	}
}
