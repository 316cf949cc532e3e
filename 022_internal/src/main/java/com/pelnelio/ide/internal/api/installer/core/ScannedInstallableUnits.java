/*
 * Holds the result of scanning installable units: a map from each unit to its provided
 * capabilities, plus a map from feature units to a compatibility string. The capability map is
 * copied on construction; it can be narrowed with a filter or widened by merging another instance.
 * The sorted id array is built lazily and cleared whenever either of those changes it. The
 * compatibility map is stored as given and never altered by this class.
 */
package com.pelnelio.ide.internal.api.installer.core;

import com.pelnelio.ide.core.ITypedFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;

public class ScannedInstallableUnits {

  // Mapping of IInstallableUnit -> Collection of provided capabilities
  private Map<IInstallableUnit, Collection<IProvidedCapability>> iuToCapability;

  // Mapping of feature IU -> compatibility string
  private Map<IInstallableUnit, String> featureToCompatibility;

  // Sorted IU ids, reset whenever units are removed
  private String[] cachedIUs;

  /**
   * Only the capability map is copied, so filtering or merging never touches the caller's map; the
   * compatibility map stays shared with the caller.
   */
  public ScannedInstallableUnits(Map<IInstallableUnit, Collection<IProvidedCapability>> iuToCapability, Map<IInstallableUnit, String> featureToCompatibility) {
    this.featureToCompatibility = featureToCompatibility;
    this.iuToCapability = new HashMap<IInstallableUnit, Collection<IProvidedCapability>>(iuToCapability);
    cachedIUs = null;
  }

  public ScannedInstallableUnits() {
    this(Collections.<IInstallableUnit, Collection<IProvidedCapability>>emptyMap(), Collections.<IInstallableUnit, String>emptyMap());
  }

  public String toString() {
    return "iuToCapability=" + iuToCapability + "; featureToCompatibility=" + featureToCompatibility;
  }

  @Override
  public ScannedInstallableUnits clone() {
    // Both maps are copied, so the clone no longer shares the compatibility map, but the
    // capability collections themselves are still shared.
    return new ScannedInstallableUnits(new HashMap<IInstallableUnit, Collection<IProvidedCapability>>(iuToCapability),
                                        new HashMap<IInstallableUnit, String>(featureToCompatibility));
  }

  public Map<IInstallableUnit, Collection<IProvidedCapability>> getIUToCapability() {
    return Collections.unmodifiableMap(iuToCapability);
  }

  public Map<IInstallableUnit, String> getFeatureToCompatibility() {
    return Collections.unmodifiableMap(featureToCompatibility);
  }

  public IInstallableUnit[] getInstallableUnits() {
    Set<IInstallableUnit> ius = new HashSet<IInstallableUnit>();
    for (Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent : iuToCapability.entrySet()) {
      ius.add(ent.getKey());
    }

    return ius.toArray(new IInstallableUnit[ius.size()]);
  }

  /**
   * Built on the first call and reused until a removal or merge; distinct units with the same id
   * give one entry. The cached array itself is returned, so a caller that edits it alters later
   * results.
   */
  public String[] getInstallableUnitIds() {
    if (cachedIUs == null) {
      Set<String> ius = new HashSet<String>();
      for (Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent : iuToCapability.entrySet()) {
        ius.add(ent.getKey().getId());
      }

      String[] arr = ius.toArray(new String[ius.size()]);
      Arrays.sort(arr);
      cachedIUs = arr;
    }

    return cachedIUs;
  }

  public void retainAccepted(ITypedFilter<Map.Entry<IInstallableUnit, Collection<IProvidedCapability>>> filter) {
    for (Iterator<Map.Entry<IInstallableUnit, Collection<IProvidedCapability>>> iterator = iuToCapability.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<IInstallableUnit, Collection<IProvidedCapability>> ent = iterator.next();
      // The cache is cleared only when an entry is actually removed.
      if (!filter.accept(ent)) {
        iterator.remove();
        cachedIUs = null;
      }
    }
  }

  public void merge(ScannedInstallableUnits other) {
    // Units already present are overwritten by the other's capabilities; the other's compatibility
    // map is not merged.
    iuToCapability.putAll(other.iuToCapability);
    cachedIUs = null;
  }

}
