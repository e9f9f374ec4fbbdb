/*
 * Represents a custom server attribute under the fixed name held in NAME whose value is free-form
 * text. The string constructor hands the value to the superclass and then runs a check that
 * accepts anything. The nested value class keeps its own copy of the string for getValue to
 * return.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import java.io.Serializable;

public class KeyValueLocationSimulation extends CustomServer implements Serializable
{

	private static final long serialVersionUID = 5117907272182304314L;
	private static final String NAME = "y-KeyValueLocation";

    public KeyValueLocationSimulation()
    {
        super(NAME);
    }

	public KeyValueLocationSimulation(String value)
	{
		super(NAME, value);
		validateValue(value);
	}

	/**
	 * The location is a free-form String, so no validation is performed.
	 * 
	 * @param booleanValue
	 *            String value.
	 */
	private void validateValue(String booleanValue)
	{
	}
	public static class KeyValueLocationSimulationValue extends Custom.CustomValue
	{

		private static final long serialVersionUID = -6428467611916656639L;
		final String value_S;

		public KeyValueLocationSimulationValue(String value)
		{
			super(value);
			this.value_S = value;
		}

		/**
		 * 
		 * @return Returns the value.
		 */
		@Override
		public String getValue()
		{
			return value_S;
		}
	}
}
