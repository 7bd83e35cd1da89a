/*
 * Tests how a state is chosen for an incoming message. It covers the DMSelectionFactory
 * strategies, the acceptance score from DialogueManagerUtils.accept, ConditionEvaluator, and
 * InversePopularitySelectionStrategy. loadModel reads the inform model once for DEFAULT. The state
 * and select helpers work on that model. inform builds a message with indicator and activity as
 * inputs and CC1 and CC2 as outputs.
 */
package edu.uk.reading.dm.session.selection;

import static edu.uk.reading.dm.manager.UserManagerTest.message;
import static edu.uk.reading.dm.manager.UserManagerTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.uk.reading.dm.common.ConditionEvaluator;
import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.collections.InversePopularitySelectionStrategy;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.states.DMState;
import edu.uk.reading.dm.states.DialogueModel;
import edu.uk.reading.dm.states.score.ParamAcceptanceScore;
import edu.uk.reading.dm.states.score.ParamAcceptanceScoreFactory;
import edu.uk.reading.tools.CommonUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class StateSelectionTest {

	private static DialogueModel dialogueModel;

	@BeforeClass
	public static void loadModel() throws Exception {
		dialogueModel = ModelLoader.load(LanguageCode.DEFAULT, true, CommonUtils.files("models/inform-dialogue-model.xml"))
				.getDialogueModel();
	}

	private static DMState state(String stateID) {
		for (DMState state : dialogueModel) {
			if (state.getStateID().equals(stateID))
				return state;
		}
		// Gives null when no state has the ID; accept scores a null state as 0.
		return null;
	}

	private static FeedbackMessage inform(String indicator, String activity) {
		return message("user", RequestType.inform, params("indicator", indicator, "activity", activity),
				params("CC1", "CC1", "CC2", "CC2"));
	}

	/**
	 * Passes an empty set of IDs and the model's ordinary and default states.
	 */
	private static DMState select(DMSelectionStrategy strategy, FeedbackMessage message) {
		return strategy.selectNewTask(message, Collections.<String>emptySet(), dialogueModel.getStates(),
				dialogueModel.getDefaultStates());
	}

	@Test
	public void eachUserHasAPriorityStrategyAndOthersTheMaxScoreDefault() {
		// A priority strategy is registered under the user name. Asking for a name that was never
		// registered gives back the same default strategy object, as the assertSame below shows.
		DMSelectionFactory.createPriorityStrategy("priorityUser", dialogueModel.getAllStates());
		DMSelectionStrategy strategy = DMSelectionFactory.getPriorityStrategy("priorityUser");
		assertTrue(strategy instanceof PrioritySelectionStrategy);
		assertEquals("activityLow", select(strategy, inform("activity", "low")).getStateID());
		assertEquals("activityHigh", select(strategy, inform("activity", "high")).getStateID());
		// No specific state matches a grades message, so the default state informDefault is
		// chosen.
		assertEquals("informDefault", select(strategy, inform("grades", "low")).getStateID());

		assertSame(DMSelectionFactory.getDefaultStrategy(), DMSelectionFactory.getPriorityStrategy("nobody"));
		assertEquals("activityLow", select(DMSelectionFactory.getDefaultStrategy(), inform("activity", "low")).getStateID());
		assertEquals("informDefault",
				select(DMSelectionFactory.getDefaultStrategy(), inform("grades", "low")).getStateID());
		// With informDefault in the set passed as second argument, the grades message gets no
		// state at all.
		assertNull(DMSelectionFactory.getDefaultStrategy().selectNewTask(inform("grades", "low"),
				Collections.singleton("informDefault"), dialogueModel.getStates(), dialogueModel.getDefaultStates()));
	}

	@Test
	public void acceptanceIsTheProductOfInputAndOutputScoresUnderTheCondition() {
		// input: 2 of 2 given params are required; output: (2 required + 1) / 2 given
		assertEquals(1.5, DialogueManagerUtils.accept(inform("activity", "low"), state("activityLow")), 1e-9);
		// The activityLow condition fails for high, so the product is 0 whatever the param scores
		// are.
		assertEquals(0, DialogueManagerUtils.accept(inform("activity", "high"), state("activityLow")), 1e-9);
		assertEquals(0, DialogueManagerUtils.accept(inform("activity", "low"), null), 1e-9);
		// no condition and no required params: 1 / given on each side
		assertEquals(0.25, DialogueManagerUtils.accept(inform("grades", "low"), state("informDefault")), 1e-9);

		ParamAcceptanceScore score = ParamAcceptanceScoreFactory.getDefaultAcceptanceScore();
		// Of the four given params, a and b are among the three required ones, so the score is 2 /
		// 4 = 0.5. The required c that was not given does not lower it.
		assertEquals(0.5, score.getInputAcceptanceScore(params("a", null, "b", null, "c", null),
				params("a", "1", "b", "2", "x", "3", "y", "4")), 1e-9);
		// A null set of given params scores 0.
		assertEquals(0, score.getInputAcceptanceScore(params("a", null), null), 1e-9);
		// For output, a required param missing from the given ones makes the score 0. When all are
		// present, as in the next assert, the score is (1 + 1) / 1 = 2.
		assertEquals(0, score.getOutputAcceptanceScore(params("a", null, "b", null), params("a", "1")), 1e-9);
		assertEquals(2, score.getOutputAcceptanceScore(params("a", null), params("a", "1")), 1e-9);
	}

	@Test
	public void conditionsCompareParamValues() {
		// A $name is compared with the message's param value. The traced cases show that
		// activityValue_low matches the value low.
		ConditionEvaluator condition = new ConditionEvaluator(
				"$activity == activityValue_low && ($x == xValue_a || $x == xValue_b)");
		assertTrue(condition.evaluate(params("activity", "low", "x", "b"), LanguageCode.EN));
		assertFalse(condition.evaluate(params("activity", "low", "x", "c"), LanguageCode.EN));
		assertFalse(condition.evaluate(params("activity", "high", "x", "a"), LanguageCode.EN));
		// A null or absent param makes an == comparison false. The != check on an absent param
		// below holds.
		assertFalse(condition.evaluate(params("activity", "low", "x", null), LanguageCode.EN));
		assertFalse(condition.evaluate(params("activity", "low"), LanguageCode.EN));
		assertTrue(new ConditionEvaluator("$x != xValue_a").evaluate(params(), LanguageCode.EN));
		// The activityClosing condition holds even when no params are given.
		assertTrue(state("activityClosing").evaluateCondition(params(), LanguageCode.EN));
	}

	@Test
	public void inversePopularityLeavesOutTheLastSelectedValue() {
		Map<String, Double> weights = new LinkedHashMap<String, Double>();
		weights.put("a", 1.0);
		InversePopularitySelectionStrategy<String> strategy = new InversePopularitySelectionStrategy<String>(weights);
		// With only a enabled, a is picked. Once a is recorded as the last selected value it is
		// left out, and with nothing else enabled selectValue gives null.
		strategy.updateEnabledValues(Collections.singleton("a"));
		assertEquals("a", strategy.selectValue());
		strategy.updateLastSelectedValue("a");
		strategy.updateEnabledValues(Collections.singleton("a"));
		assertNull(strategy.selectValue());

		weights.put("b", 1.0);
		weights.put("c", 1.0);
		// A fresh strategy over a, b and c with c disabled. The first pick is a or b, and after it
		// is recorded as the last value the second pick must be the other one.
		strategy = new InversePopularitySelectionStrategy<String>(weights);
		strategy.updateDisabledValues(Collections.singleton("c"));
		String first = strategy.selectValue();
		strategy.updateLastSelectedValue(first);
		strategy.updateDisabledValues(Collections.singleton("c"));
		String second = strategy.selectValue();
		assertNotEquals(first, second);
		assertNotEquals("c", second);
	}
}
