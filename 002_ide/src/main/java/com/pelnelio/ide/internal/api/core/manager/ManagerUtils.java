/*
 * Static helpers shared by managers: a process-wide registry of managers, gathering of
 * installable-unit ids from descriptors, choice of a default entity or descriptor among
 * candidates, and renaming of descriptors so names and labels don't clash. The public
 * pickDefaultSelection overloads send versioned managers to the version-aware pickers and all
 * others to the unversioned ones. Every picker first looks for a candidate in
 * mgr.getDefaultSelection(), then uses the "preferred" property, then falls back to the first
 * candidate or the newest version. getDefaultEntityId and its part-aware variant first try a
 * direct id lookup and only otherwise parse the string as a compatibility query.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IVersionedDescriptor;
import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.core.ArrayUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

public final class ManagerUtils {

    private ManagerUtils() {
        super();
    }

    /**
     * A HashSet, so registering the same manager twice keeps one entry, and removing a manager
     * that was never registered changes nothing.
     */
    private static Set<IManager<?, ?>> allManagers = new HashSet<IManager<?, ?>>();
    private static final String UNIQUE_NUMBER_SEPARATOR = "@";

    public static void registerManager(IManager<?, ?> manager) {
        allManagers.add(manager);
    }

    public static void removeManager(IManager<?, ?> manager) {
        allManagers.remove(manager);
    }

    /**
     * Builds a new array each call, so later registrations or removals don't change an array
     * already returned.
     */
    public static IManager<?, ?>[] getAllManagers() {
        return allManagers.toArray(new IManager[allManagers.size()]);
    }

    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> String[] getInstallableUnitsFor(
            IManager<Descriptor, Entity> mgr, IDescriptor... descs) throws CoreException {
        // Each non-null descriptor's "installableUnits" list is added in turn. The linked set
        // drops duplicates but keeps first-seen order, so lists [a,b] and [b,c] yield [a,b,c].
        Set<String> ius = new LinkedHashSet<String>(); // Preserve order.

        for ( IDescriptor desc : descs ) {
            if ( desc != null ) {
                List<String> descIus = desc.gatherListProperty("installableUnits");
                ius.addAll(descIus);
            }
        }

        return ius.toArray(new String[ius.size()]);
    }

    @SuppressWarnings("unchecked")
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Entity pickDefaultSelectionForPart(
            IManager<Descriptor, Entity> mgr, String partId) {
        List<Entity> choices = new ArrayList<Entity>();
        // With a null partId every entity is a candidate; otherwise only entities whose
        // descriptor's partCompatibility property accepts the part are kept.
        for ( Entity ent : mgr.getAll() ) {
            if ( (partId != null)
                    && Compatibility.fromProperty(ent.getDescriptor(),
                            "partCompatibility", mgr).isCompatibleWith(partId) ) {
                choices.add(ent);
            } else if ( partId == null ) { // Add always!
                choices.add(ent);
            }
        }
        // With no candidates the picker is never called.
        if ( choices.isEmpty() ) {
            return null; // Compatibility with part not met, return null as behavior.
        }
        // The array is created reflectively with the manager's entity interface class, so its
        // runtime type really is an entity array and the cast on the versioned path can succeed.
        return pickDefaultSelection(mgr, choices
                .toArray((Entity[]) Array.newInstance(mgr.getConfig().getEntityIntfClass(), choices.size())));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Entity pickDefaultSelection(
            IManager<Descriptor, Entity> mgr, Entity[] choices) {
        if ( mgr instanceof IVersionedManager ) {
            return (Entity) ManagerUtils.pickDefaultSelectionVersioned((IVersionedManager) mgr,
                    (IDescribableVersionedEntity[]) choices);
        } else {
            return ManagerUtils.pickDefaultSelectionUnversioned(mgr, choices);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Descriptor pickDefaultSelection(
            IManager<Descriptor, Entity> mgr, Descriptor[] choices) {
        if ( mgr instanceof IVersionedManager ) {
            return (Descriptor) ManagerUtils.pickDefaultSelectionVersioned((IVersionedManager) mgr,
                    (IVersionedDescriptor[]) choices);
        } else {
            return ManagerUtils.pickDefaultSelectionUnversioned(mgr, choices);
        }
    }

    @SuppressWarnings("unchecked")
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> String getDefaultEntityId(
            IManager<Descriptor, Entity> mgr, String idOrCompatibility) {
        // A direct id match always wins. Only when no entity has this id is the string treated as
        // a compatibility grammar.
        Entity defaultEnt = mgr.find(idOrCompatibility);

        if ( defaultEnt == null ) {
            ICompatibilityQuery<Descriptor> query = Compatibility.fromGrammarString(mgr, idOrCompatibility);
            IDescriptorEntity<?>[] ents = query.getCompatibleEntities(mgr);
            defaultEnt = ManagerUtils.pickDefaultSelection(mgr, (Entity[]) ents);
        }

        if ( defaultEnt == null ) {
            return null;
        }

        return defaultEnt.getId();
    }

    @SuppressWarnings("unchecked")
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> String getDefaultEntityIdWithPart(
            IManager<Descriptor, Entity> mgr, String idOrCompatibility, String partId) {
        Entity defaultEnt = mgr.find(idOrCompatibility);

        if ( defaultEnt == null ) {
            ICompatibilityQuery<Descriptor> query = Compatibility.fromGrammarString(mgr, idOrCompatibility);
            List<Entity> ents = new ArrayList<Entity>(1);
            // Each entity must satisfy both the parsed query and its own partCompatibility
            // property for partId.
            for ( Entity ent : mgr.getAll() ) {
                if ( query.isCompatibleWith(ent)
                        && Compatibility.fromProperty(ent, "partCompatibility").isCompatibleWith(partId) ) {
                    ents.add(ent);
                }
            }
            defaultEnt = ManagerUtils.pickDefaultSelection(mgr,
                    (Entity[]) ArrayUtils.toArray(mgr.getConfig().getEntityIntfClass(), ents));
        }
        if ( defaultEnt == null ) {
            return null; // Compatibility with part not met, return null as behavior.
        }
        return defaultEnt.getId();
    }

    private static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Entity pickDefaultSelectionUnversioned(
            IManager<Descriptor, Entity> mgr, Entity[] choices) {
        Entity choice = null;
        // Walks the default selection in order. A default that is also a choice is returned at
        // once if it is preferred; otherwise the last such match is kept, so with defaults [A,B],
        // both present and neither preferred, B is chosen.
        for ( Entity ent : mgr.getDefaultSelection() ) {
            if ( ArrayUtils.contains(choices, ent) ) {
                choice = ent;
                // Boolean.TRUE.equals treats a missing or non-Boolean property as not preferred.
                if ( Boolean.TRUE.equals(ent.getProperty("preferred")) ) {
                    return choice;
                }
            }
        }
        if ( choice != null ) {
            return choice;
        }
        /* If no default matches, choose the first preferred, else the first of N. */
        for ( Entity ent : choices ) {
            if ( Boolean.TRUE.equals(ent.getProperty("preferred")) ) {
                return ent;
            } else if ( choice == null ) {
                choice = ent;
            }
        }
        // Null only when choices is empty and no default matched.
        return choice;
    }

    private static <Descriptor extends IVersionedDescriptor, Entity extends IDescribableVersionedEntity<Descriptor>> Entity pickDefaultSelectionVersioned(
            IManager<Descriptor, Entity> mgr, Entity[] choices) {
        // Unlike the unversioned picker, the first default present among the choices is returned
        // without looking at the preferred property.
        for ( Entity ent : mgr.getDefaultSelection() ) {
            if ( ArrayUtils.contains(choices, ent) ) {
                return ent;
            }
        }
        Entity nonPreferredEnt = null;
        Entity preferredEnt = null;
        /* If no default matches, choose the newest preferred, else the newest of N. */
        for ( Entity ent : choices ) {
            if ( Boolean.TRUE.equals(ent.getProperty("preferred")) ) {
                if ( (preferredEnt == null)
                        || (ent.getVersion().compareTo(preferredEnt.getVersion()) > 0) ) {
                    preferredEnt = ent;
                }
            } else if ( (nonPreferredEnt == null)
                    || (ent.getVersion().compareTo(nonPreferredEnt.getVersion()) > 0) ) {
                nonPreferredEnt = ent;
            }
        }
        return preferredEnt != null ? preferredEnt : nonPreferredEnt;
    }

    private static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Descriptor pickDefaultSelectionUnversioned(
            IManager<Descriptor, Entity> mgr, Descriptor[] choices) {
        Descriptor choice = null;
        for ( Entity ent : mgr.getDefaultSelection() ) {
            // Defaults are entities, so each is mapped to its descriptor by id before being looked
            // up in the descriptor choices.
            if ( ArrayUtils.contains(choices, mgr.findDescriptor(ent.getId())) ) {
                return mgr.findDescriptor(ent.getId());
            }
        }
        Descriptor enabledChoice = null;
        /* If no default matches, choose an enabled preferred one, else fall back to the first of N. */
        for ( Descriptor desc : choices ) {
            if ( Boolean.TRUE.equals(desc.getProperty("preferred")) ) {
                if ( mgr.isEnabled(desc) ) {
                    return desc;
                } else {
                    choice = desc;
                }
            }
            // The first element always sets choice, so this block runs only for it and
            // enabledChoice can only ever be that first descriptor.
            if ( (choice == null) ) {
                choice = desc;
                if ( mgr.isEnabled(desc) ) {
                    enabledChoice = desc;
                }
            }
        }
        return enabledChoice == null ? choice : enabledChoice;
    }

    private static <Descriptor extends IVersionedDescriptor, Entity extends IDescribableVersionedEntity<Descriptor>> Descriptor pickDefaultSelectionVersioned(
            IManager<Descriptor, Entity> mgr, Descriptor[] choices) {
        for ( Entity ent : mgr.getDefaultSelection() ) {
            if ( ArrayUtils.contains(choices, mgr.findDescriptor(ent.getId())) ) {
                return mgr.findDescriptor(ent.getId());
            }
        }
        // The newest preferred and newest non-preferred descriptors are tracked separately, each
        // with an enabled companion.
        Descriptor nonPreferredEnt = null;
        Descriptor preferredEnt = null;
        Descriptor preferredEntEnabled = null;
        Descriptor nonPreferredEntEnabled = null;

        /* If no default matches, choose the newest preferred, else the newest of N. */
        for ( Descriptor desc : choices ) {
            if ( Boolean.TRUE.equals(desc.getProperty("preferred")) ) {
                if ( (preferredEnt == null)
                        || (desc.getVersion().compareTo(preferredEnt.getVersion()) > 0) ) {
                    preferredEnt = desc;
                    // The enabled companion is recorded only when a descriptor becomes the newest
                    // seen so far. With preferred versions 1.0 enabled then 2.0 disabled, the
                    // result is 1.0. If 2.0 disabled comes before 1.0 enabled, 1.0 is never
                    // recorded and 2.0 is chosen.
                    if ( mgr.isEnabled(desc) ) {
                        preferredEntEnabled = desc;
                    }
                }
            } else if ( (nonPreferredEnt == null)
                    || (desc.getVersion().compareTo(nonPreferredEnt.getVersion()) > 0) ) {
                nonPreferredEnt = desc;
                if ( mgr.isEnabled(desc) ) {
                    nonPreferredEntEnabled = desc;
                }
            }
        }
        // Use the *enabled* entry instead and only if there are no enabled entries choose
        // the preferred (even if it's disabled)
        preferredEnt = preferredEntEnabled == null ? preferredEnt : preferredEntEnabled;
        nonPreferredEnt = nonPreferredEntEnabled == null ? nonPreferredEnt : nonPreferredEntEnabled;

        // Any preferred descriptor, even a disabled one, beats every non-preferred one, so a
        // disabled preferred 1.0 wins over an enabled non-preferred 2.0.
        return preferredEnt != null ? preferredEnt : nonPreferredEnt;
    }

    @SuppressWarnings("unchecked")
    public static <Descriptor extends IDescriptor, Entity extends IDescriptorEntity<Descriptor>> Entity pickDefaultEntity(
            IManager<Descriptor, Entity> mgr) {
        // Unlike the pickers, this ignores the preferred property and versions: it takes the first
        // default, else the first entity.
        Entity entity = ArrayUtils.firstOf(mgr.getDefaultSelection());
        if ( entity == null ) {
            entity = ArrayUtils.firstOf(mgr.getAll());
        }
        return entity;
    }

    /**
     * Matches labels that end in a space and digits in parentheses, such as "Config (3)"; group 1
     * is " (3)", the part that is stripped.
     */
    private static final Pattern UNIQUIFIED_LABEL_PATTERN = Pattern.compile(".*( \\(\\d+\\))$");
    /**
     * Shared by every call and bumped on each retry, so suffix numbers are never reused within the
     * process and aren't consecutive for any one name.
     */
    private static int gUniqueCount = 0;

    public static void uniquifyDescriptorId(IWriteableDescriptor target, IDescriptor[] existing) {
        // Preserve the base name and iterate to append unique nos. until we find available one.
        String baseName = target.getName();
        // Text from the last "@" on is dropped only when "@" is not the first character, so
        // "cfg@7" becomes base "cfg" while "@7" is kept whole.
        int idx = baseName.lastIndexOf(ManagerUtils.UNIQUE_NUMBER_SEPARATOR);
        if ( idx > 0 ) {
            baseName = baseName.substring(0, idx);
        }
        for ( int iter = 0;; iter++ ) {
            boolean clash = false;
            // The first pass tries the base name unchanged; each later pass appends "@" and the
            // next counter value. The loop ends only when no existing name equals the candidate.
            String confName = iter > 0 ? baseName + ManagerUtils.UNIQUE_NUMBER_SEPARATOR
                    + (gUniqueCount++) : baseName;
            for ( IDescriptor desc : existing ) {
                if ( desc.getName().equals(confName) ) {
                    clash = true;
                    break;
                }
            }
            if ( !clash ) {
                target.setName(confName);
                break;
            }
        }
    }

    public static void uniquifyDescriptorLabel(IWriteableDescriptor target, IDescriptor[] existing) {
        // Preserve the base name and iterate to append unique nos. until we find available one.
        String baseLabel = target.getLabel();
        // matches() must cover the whole label, so only a suffix at the very end is stripped.
        Matcher m = UNIQUIFIED_LABEL_PATTERN.matcher(baseLabel);
        if ( m.matches() ) {
            baseLabel = baseLabel.substring(0, m.start(1));
        }

        for ( int uniq = 0;; uniq++ ) {
            boolean clash = false;
            // Suffixes start at 1 for every call. Given "Config (2)" while "Config" and "Config
            // (1)" exist, the base "Config" and then "Config (1)" clash, so the result is "Config
            // (2)".
            String confLabel = uniq > 0 ? baseLabel + " (" + uniq + ")" : baseLabel;
            for ( IDescriptor desc : existing ) {
                // Existing labels are trimmed before comparing; the candidate is not.
                if ( desc.getLabel().trim().equals(confLabel) ) {
                    clash = true;
                    break;
                }
            }
            if ( !clash ) {
                target.setLabel(confLabel);
                break;
            }
        }
    }
}
