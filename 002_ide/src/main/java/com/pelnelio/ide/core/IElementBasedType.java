/*
 * A type whose values hold elements of one element type.
 */
package com.pelnelio.ide.core;

public interface IElementBasedType extends IType {
    IType getElementType();
}
