package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.RuleInterface;

/**
 * 
 * Implements a Rule that restricts the time validity.
 * 
 * <p>This class implements a Rule that restricts the time validity of a password to lie between the maxTime and minTime members of the class.</p>
 * 
 * <p>During join(), the intersection of the Rules&#146; ValidityTimeConstraint time is computed and stored in the object for which this method is invoked.</p>
 * 
 */
public class ValidityTimeConstraint extends BehavioralRule {
    private static final long serialVersionUID = -265604815165161760L;
    public final static String INCOMPATIBLE_MAX_MIN = "com.ibm.passwordrules.ValidityTimeConstraint.INCOMPATIBLE_MAX_MIN";
    /**
     * maxTime, maximum time of validity.
     */
    private long maxTime = 100;
    /**
     * minTime, minimum time of validity.
     */
    private long minTime = 0;


    /**
     * Default constructor.
     */
    public ValidityTimeConstraint() {
        super();
    }

    /**
     * Constructor.
     *
     * @param minTime
     *            Value to set minTime to.
     * @param maxTime
     *            Value to set maxTime to.
     */
    public ValidityTimeConstraint(long minTime, long maxTime) {
        super();
        // Values are stored as given; minTime greater than maxTime is accepted here.
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    /**
     * Get maxTime.
     * 
     * @return maxTime.
     */
    public long getMaxTime() {
        return maxTime;
    }

    /**
     * Get minTime.
     * 
     * @return minTime.
     */
    public long getMinTime() {
        return minTime;
    }

    /**
     * ValidityTimeConstraint restricts the validity time.
     * 
     * @param rule
     *            rule object.
     * @return True if the rules were joined, false if the rule is not a ValidityTimeConstraint. An exception is thrown if the ranges do not overlap.
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if (rule instanceof ValidityTimeConstraint) {
            long newMaxTime = ((ValidityTimeConstraint) rule).getMaxTime();
            long newMinTime = ((ValidityTimeConstraint) rule).getMinTime();
            // Bounds are inclusive, so ranges that only touch still join. For example, [0,10] with
            // [10,20] gives [10,10].
            if ((newMaxTime < minTime) || (newMinTime > maxTime)) {
                throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_MAX_MIN);
            }
            // This object keeps the overlap of both ranges. For example, [0,100] joined with
            // [30,200] becomes [30,100].
            minTime = Math.max(minTime, newMinTime);
            maxTime = Math.min(maxTime, newMaxTime);
            return true;
        } else {
            // Other rule types are left to their own join; false means nothing was merged.
            return false;
        }
    }

}
