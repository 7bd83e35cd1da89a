package edu.uk.reading.dm.states.score;

/**
 * One shared scoring instance. DefaultParamAcceptanceScore has no fields, so all callers can share
 * it.
 */
public class ParamAcceptanceScoreFactory {
	/**
	 * Default parameter acceptance score implementation.
	 */
	private static ParamAcceptanceScore defaultAcceptanceScore = new DefaultParamAcceptanceScore();

	/**
	 * Returns the default parameter acceptance score.
	 * 
	 * @return the default parameter acceptance score
	 */
	public static ParamAcceptanceScore getDefaultAcceptanceScore() {
		return defaultAcceptanceScore;
	}
}
