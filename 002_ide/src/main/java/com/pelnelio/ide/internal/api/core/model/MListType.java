package com.pelnelio.ide.internal.api.core.model;

/**
 * A representation of the model object '<em><b>MList Type</b></em>': a type whose values are
 * lists of its element type.
 *
 * @see IDEModelPackage#getMListType()
 * @model
 * @generated
 */
public interface MListType extends MElementType {
} // MListType
