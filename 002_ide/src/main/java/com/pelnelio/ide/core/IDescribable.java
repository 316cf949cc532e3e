package com.pelnelio.ide.core;

/**
 * Base parent for objects that describe themselves with an id, a name,
 * a label and a free form description.
 */
@ScriptReferenced
public interface IDescribable {

    String getId();
    String getName();
    String getLabel();
    String getDescription();
    /**
     * Implementations compare by id alone, so hashCode must derive from the id only.
     */
    boolean equals(Object o); // should compare the id
    int hashCode(); // should return hashcode of the id
    String toString();

}
