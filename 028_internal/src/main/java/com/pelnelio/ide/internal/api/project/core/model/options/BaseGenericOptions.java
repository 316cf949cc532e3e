/*
 * Declares an empty public class with no members or behavior.
 */
package com.pelnelio.ide.internal.api.project.core.model.options;

public class BaseGenericOptions
{
}
