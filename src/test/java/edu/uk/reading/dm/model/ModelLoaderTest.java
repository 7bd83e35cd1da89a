/*
 * Checks that ModelLoader.load reads dialogue model files with their NLG model for a language and
 * gathers parse errors and warnings into a ParseResult instead of stopping at the first one. The
 * first test loads the bundled models for every LanguageCode and counts their states. The second
 * writes a broken model to a temp folder. It checks the file-and-line prefix of each error, the
 * warning for a missing NLG pattern, and the ParseException thrown when the NLG file for the
 * language does not exist.
 */
package edu.uk.reading.dm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.tools.CommonUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ModelLoaderTest {

	@Test
	public void loadsBothModelsInEachLanguage() throws Exception {
		for (LanguageCode languageCode : LanguageCode.values()) {
			// DEFAULT loads only the inform model, while the other languages also load the request
			// model, so the expected counts are 5 and 2 for DEFAULT and 8 and 4 for the rest.
			File[] files = languageCode == LanguageCode.DEFAULT ? CommonUtils.files("models/inform-dialogue-model.xml")
					: CommonUtils.files("models/inform-dialogue-model.xml", "models/request-dialogue-model.xml");
			ModelLoader.ParseResult result = ModelLoader.load(languageCode, files);
			assertEquals(languageCode + ": " + result.getErrors(), 0, result.getErrors().size());
			assertEquals(languageCode + ": " + result.getWarnings(), 0, result.getWarnings().size());
			assertEquals(languageCode == LanguageCode.DEFAULT ? 5 : 8, result.getDialogueModel().getAllStates().size());
			assertEquals(languageCode == LanguageCode.DEFAULT ? 2 : 4, result.getDialogueModel().getStates().size());
		}
	}

	@Test
	public void reportsErrorsWithTheirPlaceAndMissingNlgPatternsAsWarnings() throws Exception {
		File folder = Files.createTempDirectory("models").toFile();
		File dialogueModel = new File(folder, "bad-dialogue-model.xml");
		Files.write(dialogueModel.toPath(), Arrays.asList("<dialogueModel>",
				"<state id=\"a\" requestType=\"inform\" start=\"true\" condition=\"$x == == 1\">",
				"<inputPram name=\"x\"/>", "<nextState>missing</nextState>", "<nlgPattern>none</nlgPattern>",
				"</state>", "</dialogueModel>"), StandardCharsets.UTF_8);
		Files.write(new File(folder, "bad-nlg-model.en.xml").toPath(), Arrays.asList("<nlgModel/>"),
				StandardCharsets.UTF_8);
		ModelLoader.ParseResult result = ModelLoader.load(LanguageCode.EN, dialogueModel);
		assertEquals(result.getErrors().toString(), 3, result.getErrors().size());
		assertTrue(result.getErrors().get(0), result.getErrors().get(0).startsWith("[bad-dialogue-model.xml](line = 2, column = "));
		assertTrue(result.getErrors().get(1), result.getErrors().get(1).startsWith("[bad-dialogue-model.xml](line = 3, column = "));
		assertTrue(result.getErrors().get(2), result.getErrors().get(2).matches(".*line = 4, .*missing.*"));
		assertEquals(Arrays.asList("State a: no NLG pattern none in language EN"), result.getWarnings());

		// No German NLG file was written, so DE loading must throw, and the message ends with the
		// name of the file it looked for.
		try {
			ModelLoader.load(LanguageCode.DE, dialogueModel);
			assertTrue("a missing NLG model is not read", false);
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("bad-nlg-model.de.xml"));
		}
	}
}
