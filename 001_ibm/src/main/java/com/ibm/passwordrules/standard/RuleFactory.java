/*
 * Creates rule objects by reflection from a class name, through one lazily created factory
 * instance; a rule gets its parameter only when a non-empty one is given.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.RuleInterface;

/**
 * Builds custom rules named in a rule set. The name is the rule's class name and the parameter,
 * when one is given, is handed to the rule's setParameter.
 */
class RuleFactory {

	private static RuleFactory m_inst = null;

	private RuleFactory() {}

	public static RuleFactory getInstance() {
		if (m_inst == null)
			m_inst = new RuleFactory();
		return m_inst;
	}

	public RuleInterface createRule(String name, String parameter) {
		RuleInterface rule = null;
		try {
			Class<?> ruleClass = Class.forName(name);
			// Needs a no-argument constructor; a class that is not a RuleInterface fails this cast
			// with an unchecked ClassCastException, which the catch does not cover.
			rule = (RuleInterface)ruleClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException roe) {
			roe.printStackTrace();
			throw new RuntimeException(roe.toString());
		}
		if (parameter != null && parameter.length() > 0)
			rule.setParameter(parameter);
		return rule;
	}
}
