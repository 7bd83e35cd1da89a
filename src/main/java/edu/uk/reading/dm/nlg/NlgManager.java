/*
 * Turns a ReplyMessage into one output utterance: decorateMessage looks up the patterns for the
 * reply's template IDs and fills each pattern's expressions and answers with the message's params
 * and language. It then pairs every decorated expression with that pattern's answer list and lets
 * the default selection strategy pick one pair. A static instance is kept for shared use and is
 * set by the first setupManager call.
 */
package edu.uk.reading.dm.nlg;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.StringUtils;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.nlg.selection.NlgSelectionManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NlgManager {
	
	private static NlgManager instance;
	
	private NlgModel nlgModel;
	
	/**
	 * Only the first model takes effect; later calls, including getInstance(model), leave the
	 * existing instance untouched.
	 */
	public static void setupManager(NlgModel nlgModel) {
		if(instance == null) {
			instance = new NlgManager(nlgModel);
		}
	}
	
	public static NlgManager getInstance(NlgModel nlgModel) {
		NlgManager.setupManager(nlgModel);
		return instance;
	}
	
	/**
	 * Returns null until setupManager or getInstance(model) has run.
	 */
	public static NlgManager getInstance() {
		return instance;
	}
	
	public NlgManager(NlgModel nlgModel) {
		this.nlgModel = nlgModel;
	}
	
	public NlgDecoratedResult decorateMessage(ReplyMessage replyMessage) {
		List<NlgDecoratedResult> validAnswerList = new LinkedList<NlgDecoratedResult>();
		List<NlgPattern> nlgPatterns = nlgModel.lookup(replyMessage.getNlgTemplateIDs());
		for(NlgPattern nlgPattern : nlgPatterns) {
			List<String> decoratedPatterns = this.getDecoratedPatterns(nlgPattern, replyMessage.getOutputParams(), replyMessage.getLanguageCode());
			List<String> decoratedAnswers = this.getDecoratedAnswers(nlgPattern,replyMessage.getInputParams(), replyMessage.getOutputParams(), replyMessage.getLanguageCode());
			// A null answer list means one answer failed to decorate, so this pattern is skipped
			// entirely. Example: two expressions passing their conditions and answers [a, b] add
			// two results, each holding [a, b].
			if(decoratedAnswers!=null) {
				for(String decoratedPattern : decoratedPatterns) {
					validAnswerList.add(new NlgDecoratedResult(decoratedPattern, decoratedAnswers));
				}	
			}
		}
		// Null when no pattern produced a result.
		return NlgSelectionManager.getDefaultSelectionStrategy().selectResult(validAnswerList);
	}
	
	public List<String> getDecoratedPatterns(NlgPattern nlgPattern, Set<Param> outputParams, LanguageCode languageCode) {
		List<String> result = new LinkedList<String>();
		if(nlgPattern!=null) {
			for(NlgExpression pattern : nlgPattern.getNlgPattern()) {
				// Expressions whose condition fails, or whose decoration returns null, contribute
				// nothing.
				if(pattern.evaluateCondition(outputParams, languageCode)) {
					String decoratedPattern = StringUtils.decoratePattern(pattern.getPattern(), outputParams, languageCode);
					if(decoratedPattern != null) {
						result.add(decoratedPattern);
					}
				}
			}
		}
		return result;
	}
	
	public List<String> getDecoratedAnswers(NlgPattern nlgPattern, Set<Param> inputParams, Set<Param> outputParams, LanguageCode languageCode) {
		List<String> result =  new LinkedList<String>();
		if(nlgPattern!=null && nlgPattern.getAnswerList() != null) {
			for(NlgAnswer nlgAnswer : nlgPattern.getAnswerList()) {
				String decoratedPattern = StringUtils.decorateAnswerString(nlgAnswer, inputParams, outputParams, languageCode);
				if(decoratedPattern != null) {
					// The ignoreString result is dropped silently rather than treated as a failure.
					if(!StringUtils.ignoreString.equals(decoratedPattern))
						result.add(decoratedPattern);
				} else {
					// One answer that cannot be decorated voids the whole list, and
					// decorateMessage reads that as rejecting the pattern; a missing answer list
					// instead gives an empty list.
					return null;
				}
			}
		}
		return result;
	}

}
