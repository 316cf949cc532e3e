package com.pelnelio.ide.internal.api.installer.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * This interface allows several ways to check installation states
 * 
 */
public interface IInstallationProfileInfo {

	/**
	 * returns the profile id of the installation profile this object represents.
	 */
	String getProfileId();

	/**
	 * The implementations here also report true for the running profile when no p2 profile object
	 * was found.
	 */
	boolean exists();

	/**
	 * Returns true if a given IU is installed in this profile.
	 * 
	 * @param iu the IU id
	 * @return the install state
	 */
	boolean isInstalled(String iu);

	/**
	 * Returns a list of installed IUs i.e. of informed IUs that returned true via
	 * {@link #isInstalled(String)}.
	 * 
	 * @return a collection of installed IUs.
	 */
	Collection<IInstallableUnit> getInstalledIUs();

	/**
	 * Returns a map containing mappings from IU IDs to known IU objects
	 */
	Map<String, IInstallableUnit> getIdToIUMap();
	
	/**
	 * Find all dependencies of the given IInstallableUnit.
	 * 
	 * @param iu
	 * @return a set of dependencies
	 */
	Set<IInstallableUnit> findAllDependenciesOf(IInstallableUnit iu);

}
