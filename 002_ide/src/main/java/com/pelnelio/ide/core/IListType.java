/*
 * List type, an element-based type that adds no further methods.
 */
package com.pelnelio.ide.core;

public interface IListType extends IElementBasedType {
}
