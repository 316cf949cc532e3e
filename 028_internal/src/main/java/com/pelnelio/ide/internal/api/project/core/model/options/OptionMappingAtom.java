package com.pelnelio.ide.internal.api.project.core.model.options;

import com.pelnelio.ide.core.IProperty;

/**
 * Links one outgoing option to conversions in both directions.
 */
abstract public class OptionMappingAtom
{
	protected IProperty outgoingOption;

	public OptionMappingAtom( IProperty outgoingOption )
	{
		this.outgoingOption = outgoingOption;
	}

	public IProperty getOutgoingOption()
	{
		return outgoingOption;
	}

	/**
	 * Receives the outgoing option's current value, the incoming option and the incoming
	 * value.
	 */
	abstract public Object computeOutgoingValue( Object currentValue,
			IProperty incomingOption, Object incomingValue );

	abstract public Object computeIncomingValue( Object currentValue,
			IProperty incomingOption );
}
