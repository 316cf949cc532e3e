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
	 * Receives the incoming value and option plus the outgoing value given when the atom was
	 * created.
	 */
	abstract public Object computeOutgoingValue( Object incomingValue,
			IProperty incomingOption, Object outgoingValue );

	abstract public Object computeIncomingValue( Object outgoingValue,
			IProperty outgoingOption );
}
