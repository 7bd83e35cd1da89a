/*
 * Tests how NlgManager turns the reply of an activated dialogue state into Romanian text: it picks
 * a pattern whose condition holds, fills its $params from the message and appends an HTML answer
 * form. loadModels reads the models once for RO. decorate builds a message with the
 * UserManagerTest helpers, finds the state by ID, activates it through
 * DialogueManagerUtils.activateState and decorates the ReplyMessage. Where two patterns qualify,
 * the tests accept either one. StringUtils.replaceAllInString is also checked on its own.
 */
package edu.uk.reading.dm.nlg;

import static edu.uk.reading.dm.manager.UserManagerTest.message;
import static edu.uk.reading.dm.manager.UserManagerTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.common.util.StringUtils;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.states.DMState;
import edu.uk.reading.tools.CommonUtils;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class NlgManagerTest {

	/**
	 * Shared by all tests and filled once in loadModels before any test runs.
	 */
	private static ModelLoader.ParseResult parseResult;

	private static NlgManager nlgManager;

	@BeforeClass
	public static void loadModels() throws Exception {
		parseResult = ModelLoader.load(LanguageCode.RO,
				CommonUtils.files("models/inform-dialogue-model.xml", "models/request-dialogue-model.xml"));
		nlgManager = new NlgManager(parseResult.getNlgModel());
	}

	/**
	 * The reply that activating the state gives for the message, decorated.
	 */
	private static String decorate(String stateID, Set<Param> inputParams, Set<Param> outputParams) {
		// The message's language is set to RO so that it matches the loaded NLG model.
		FeedbackMessage message = message("user", RequestType.inform, inputParams, outputParams);
		message.setLanguageCode(LanguageCode.RO);
		for (DMState state : parseResult.getDialogueModel()) {
			if (state.getStateID().equals(stateID)) {
				NlgDecoratedResult result = nlgManager
						.decorateMessage((ReplyMessage) DialogueManagerUtils.activateState(state, "task", message));
				// Both cases give null: an unknown state ID, and a reply for which decorateMessage
				// finds no usable pattern. patternsWithAnUnfilledParamAreSkipped relies on this.
				return result == null ? null : result.toString();
			}
		}
		return null;
	}

	@Test
	public void decoratesTheReplyWithItsParamsAndAnswerForm() {
		String result = decorate("activityLow", params("indicator", "activity", "activity", "low"),
				params("CC1", "Maths", "CC2", "Physics"));
		// The first line can come from either of two patterns, so only the part from the first
		// newline on is compared exactly. That part is the question with $CC2 filled as Physics,
		// then a select with one option per activity value, whose titles are HTML entities as the
		// model writes them.
		assertEquals("\nCât de activ plănuiești să fii în Physics? <select name=\"activity[]\" >"
				+ "<option name=\"activity-low\" value=\"low\">Ca &icirc;nainte</option>"
				+ "<option name=\"activity-medium\" value=\"medium\">Pu&#539;in mai mult</option>"
				+ "<option name=\"activity-high\" value=\"high\">Mult mai mult</option></select>",
				result.substring(result.indexOf('\n')));
		assertEquals(true, result.startsWith("Activitatea ta în Maths a fost scăzută în ultima vreme.\n")
				|| result.startsWith("Nu ai fost foarte activ în Maths în ultima vreme.\n"));
	}

	@Test
	public void onlyPatternsWhoseConditionHoldsAreUsed() {
		// With activity medium only this pattern's condition holds. With high, either this pattern
		// or the other one may be chosen.
		assertEquals("Bravo, ai fost activ în Maths.",
				decorate("activityHigh", params("indicator", "activity", "activity", "medium"), params("CC1", "Maths")));
		String result = decorate("activityHigh", params("indicator", "activity", "activity", "high"),
				params("CC1", "Maths"));
		assertEquals(true, "Bravo, ai fost activ în Maths.".equals(result) || "Ține-o tot așa!".equals(result));
	}

	@Test
	public void answerFormsTakeTheirOptionsFromASourceParamOrAreFreeInput() {
		// The recommendation select takes its options from the LO output param, splitting "a,b"
		// into two options, and allows several choices. The question state instead gets a free
		// text input.
		assertEquals("Aceste obiecte de învățare se potrivesc cu ce faci acum.\n"
				+ "Pe care ai vrea să îl deschizi? <select name=\"choice[]\" multiple>"
				+ "<option name=\"choice-a\" value=\"a\">a</option><option name=\"choice-b\" value=\"b\">b</option></select>",
				decorate("recommendation", params("request", "recommendation", "choice", null), params("LO", "a,b")));
		assertEquals("Ce ai vrea să îl întrebi pe tutorele tău?\n<input type=\"text\" name=\"question\">",
				decorate("question", params("request", "question", "question", null), params()));
		// an answer for a param that the message doesn't carry is left out
		assertEquals("Ce ai vrea să îl întrebi pe tutorele tău?",
				decorate("question", params("request", "question"), params()));
	}

	@Test
	public void patternsWithAnUnfilledParamAreSkipped() {
		// Without CC1 no activityLow pattern can be filled, so decorate gives null.
		assertNull(decorate("activityLow", params("indicator", "activity", "activity", "low"), params("CC2", "Physics")));
		// A comma-separated value is listed: "a,b" becomes "a, b". A null value, or a $name that
		// is not among the params, makes the whole result null.
		assertEquals("a, b and c", StringUtils.replaceAllInString("$x and $y", "$", params("x", "a,b", "y", "c"),
				LanguageCode.EN));
		assertNull(StringUtils.replaceAllInString("$x and $y", "$", params("x", "a", "y", null), LanguageCode.EN));
		assertNull(StringUtils.replaceAllInString("$z", "$", params("x", "a"), LanguageCode.EN));
	}
}
