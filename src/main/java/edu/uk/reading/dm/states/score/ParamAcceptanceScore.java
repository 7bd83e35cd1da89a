package edu.uk.reading.dm.states.score;

import edu.uk.reading.dm.common.param.Param;

import java.util.Set;

/**
 * Interface for parameter acceptance score implementations. Instances of this class calculate the
 * score for the acceptance of a set of available parameters by a set of required parameters.
 */
public interface ParamAcceptanceScore {
	/**
	 * Calculates the score for the acceptance of given parameters by an input.
	 * 
	 * @param required
	 *            the input
	 * @param given
	 *            a set of parameters
	 * @return the input acceptance score
	 */
	double getInputAcceptanceScore(final Set<Param> required, final Set<Param> given);

	/**
	 * Calculates the score for the acceptance of given parameters by an output.
	 * 
	 * @param required
	 *            the output
	 * @param given
	 *            a set of parameters
	 * @return the output acceptance score
	 */
	double getOutputAcceptanceScore(final Set<Param> required, final Set<Param> given);
}
