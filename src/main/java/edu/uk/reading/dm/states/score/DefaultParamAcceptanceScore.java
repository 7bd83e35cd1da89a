/*
 * Scores how well a given set of parameters matches a required set, once for inputs and once for
 * outputs. Both methods return 1 when neither set has entries, 1/|given| when nothing is required,
 * and 0 when something is required but nothing is given.
 */
package edu.uk.reading.dm.states.score;

import edu.uk.reading.dm.common.param.Param;

import java.util.HashSet;
import java.util.Set;

/**
 * Default {@link ParamAcceptanceScore} implementation.
 */
public class DefaultParamAcceptanceScore implements ParamAcceptanceScore {

	@Override
	public double getInputAcceptanceScore(final Set<Param> required, final Set<Param> given) {
		if (required==null || required.isEmpty()) {
			if (given==null || given.isEmpty()) {
				return 1;
			}
			return 1.0 / given.size();
		} else if (given==null || given.isEmpty()) {
			return 0;
		}
		
		final Set<Param> diffSet = new HashSet<Param>(required);
		diffSet.removeAll(given);
		// The numerator counts required params found in given; e.g. required {a,b,c} and given
		// {a,b,x,y} score 2/4 = 0.5.
		return Math.max(0, required.size()-diffSet.size())/(double)given.size();
	}

	@Override
	public double getOutputAcceptanceScore(final Set<Param> required, final Set<Param> given) {
		if (required==null || required.isEmpty()) {
			if (given==null || given.isEmpty()) {
				return 1;
			}
			return 1.0 / given.size();
		} else if (given==null || given.isEmpty()) {
			return 0;
		}
		
		final Set<Param> diffSet = new HashSet<Param>(required);
		diffSet.removeAll(given);
		// Any missing required param scores 0; otherwise required {a,b} with given {a,b} gives
		// (2+1)/2 = 1.5.
		if (diffSet.size()>0) {
			return 0.0;
		}
		return (required.size() + 1) /(double)given.size();
	}

}
