/*
 * Package-private interface for objects that can supply a label string.
 */
package com.pelnelio.ide.tcf.services;

interface ILabeled {
    public String getLabel();
}
