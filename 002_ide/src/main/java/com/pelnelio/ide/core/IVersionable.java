/*
 * Exposes a version both as a string and as an OSGi Version.
 */
package com.pelnelio.ide.core;

import org.osgi.framework.Version;

public interface IVersionable {

    String getVersionString();

    Version getVersion();

}
