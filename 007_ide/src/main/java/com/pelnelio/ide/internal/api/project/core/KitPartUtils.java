package com.pelnelio.ide.internal.api.project.core;

import com.pelnelio.ide.internal.api.core.ArrayUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.core.manager.IManager;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.ManagerUtils;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.project.core.Activator;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Static utility methods for choosing a default Part-Kit combination based on filters.
 *
 */
public final class KitPartUtils {

    private KitPartUtils() {
        // prevent instantiation
    }

    /**
     * Get the best-guess desired part from the project filter (part compatibility) and the kit.
     * This takes into consideration both kit compatibility and part compatibility.
     * 
     * @param partCompatibility
     *                              a {@link PartCompatibility} grammar string
     * @param kitId
     *                              the ID of a kit or null
     * @return The default part for the given kit
     */
    public static String getDefaultPartIdForKitAndProject(String partCompatibility, String kitId) {
        // A null kit is treated as the "none" kit id.
        if (kitId == null) {
            kitId = "com.pelnelio.ide.kit.none"; //$NON-NLS-1$
        }
        List<IPartDescriptor> allowedParts = getBestCompatiblePartsForKitAndCompat(partCompatibility, kitId);
        IPartDescriptor selPart = ManagerUtils.pickDefaultSelection((IManager) Part.manager(), allowedParts.toArray(new IPartDescriptor[0]));
        // If no part can be picked, the "none" part id is returned, so this method never returns
        // null.
        if (selPart == null) {
            return "com.pelnelio.mcu.none"; //$NON-NLS-1$
        }
        return selPart.getId();
    }

    /**
     * Get the parts that are compatible with the kit and with a project's part compatibility
     * 
     * @param partCompatibility
     * @param kitId
     * @return The best compatible parts with the given kit restricted by the allowed parts in the kit definition
     */
    public static List<IPartDescriptor> getBestCompatiblePartsForKitAndCompat(String partCompatibility, String kitId) {
        List<IPartDescriptor> allowedParts = new ArrayList<>();

        // An unknown kit gives a new, mutable, empty list.
        IKitDescriptor kitDesc = Kit.manager().findDescriptor(kitId);
        if (kitDesc == null) {
            return new ArrayList<>();
        }

        ICompatibilityQuery<IPartDescriptor> partCompat = PartCompatibility.fromGrammarString(partCompatibility);

        String[] allParts = kitDesc.getAllowedPartIds();

        // filter the allowed parts and check if they are in the project's part compatibility
        for (String partId : allParts) {
            // If filter is empty or part id is compatible with project
            if (partCompat.isEmptyOrNull() || partCompat.isCompatibleWith(partId)) {
                IPartDescriptor partDesc = Part.manager().findDescriptor(partId);
                // An unknown part id is logged and skipped, and the loop carries on with the rest.
                if (partDesc == null) {
                    Activator.reporter.logError(MessageFormat.format("Kit {0} contains an unknown part {1}", kitId, partId)); //$NON-NLS-1$
                } else {
                    allowedParts.add(partDesc);
                }
            }
        }

        // if kit has any allowed parts, then return
        if (!allowedParts.isEmpty()) {
            return allowedParts;
        }

        // Otherwise fall back to the parts common to the project's part compatibility and the kit's part compatibility
        return getCompatiblePartsForKitAndCompat(partCompatibility, kitId);
    }

    /**
     * Returns the parts that satisfy the compatibility query for the given kit.
     * 
     * @param partCompatibility
     * @param kitId
     * @return
     */
    public static List<IPartDescriptor> getCompatiblePartsForKitAndCompat(String partCompatibility, String kitId) {

        IKitDescriptor entKit = Kit.manager().findDescriptor(kitId);
        if (entKit == null) {
            // This empty list is immutable, unlike the empty list returned by
            // getBestCompatiblePartsForKitAndCompat.
            return Collections.emptyList();
        }

        // Get the compatible parts from the part compatibility of the project
        ICompatibilityQuery<IPartDescriptor> partCompat = PartCompatibility.fromGrammarString(partCompatibility);
        // An empty project filter means every registered part.
        if (partCompat.isEmptyOrNull()) {
            partCompat = Compatibility.all((IRegistry) Part.manager());
        }

        // Get the parts from the kit compatibility
        String kitCompatGrammar = entKit.getAllowedPartCompatibility();
        ICompatibilityQuery<IPartDescriptor> kitCompat = PartCompatibility.fromGrammarString(kitCompatGrammar);

        // make a set of all the common parts
        List<IPartDescriptor> allowedParts = new ArrayList<>();
        // The result is the intersection of the project's part compatibility and the kit's
        // allowed-part compatibility.
        IPartDescriptor[] parts = partCompat.getCommonDescriptors((IRegistry) Part.manager(), kitCompat);
        allowedParts.addAll(Arrays.asList(parts));
        return allowedParts;
    }

    /**
     * Returns the best compatible kit for the given kit and part compatibility. If no kit compatibility is given, the "none" kit is used.
     * 
     * @param kitCompatibility
     * @param partCompatibility
     * @return the kit ID, or null if no compatible kit is found
     */
    public static String getDefaultKitForCompatibility(String kitCompatibility, String partCompatibility) {
        String kitId = null;

        // An empty kit compatibility skips the search and falls through to the "none" kit. A
        // non-empty query that matches nothing returns null instead.
        if (!TextUtils.isEmpty(kitCompatibility)) {
            IKitDescriptor[] compatibleKits = getKitsCompatibleWithParts(kitCompatibility, partCompatibility);

            if (compatibleKits.length == 0) {
                // no kit found that is compatible
                return null;
            }

            IKitDescriptor kitDesc = ManagerUtils.pickDefaultSelection((IManager) Kit.manager(), compatibleKits);
            kitId = kitDesc.getId();
        }

        // This also covers a picked kit whose id is empty.
        if (TextUtils.isEmpty(kitId)) {
            kitId = "com.pelnelio.ide.kit.none"; //$NON-NLS-1$
        }
        return kitId;
    }

    /**
     * Get the compatible kits taking into consideration both
     * kit compatibility and part compatibility.
     * 
     * @param kitCompatibility
     *                             the compatibility query
     * @param partCompatibility
     *                             the part to query
     * @return
     */
    public static IKitDescriptor[] getKitsCompatibleWithParts(String kitCompatibility, String partCompatibility) {

        // An empty part compatibility is widened to "ALL", so only the kit query filters.
        if (TextUtils.isEmpty(partCompatibility)) {
            partCompatibility = "ALL"; //$NON-NLS-1$
        }

        ICompatibilityQuery<IKitDescriptor> kitQuery = KitCompatibility.fromGrammarString(kitCompatibility);
        ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.fromGrammarString(partCompatibility);

        // pick only matching kits
        List<IKitDescriptor> kits = new ArrayList<>();
        for (IKitDescriptor candidate : kitQuery.getCompatibleDescriptors()) {
            // A kit is kept only if its own part compatibility matches the requested part query.
            if (PartCompatibility.from(candidate).isCompatibleWith(partQuery)) {
                kits.add(candidate);
            }
        }
        return ArrayUtils.toArray(IKitDescriptor.class, kits);
    }

    /**
     * Returns the collection of parts compatible with the given kit.
     * 
     * @param parts
     *                   the candidate parts
     * @param kitId
     *                   the kit ID to test
     * @return the list of compatible parts based on the kit criterion.
     */
    public static List<IPartDescriptor> getPartsCompatibleWithKit(List<IPartDescriptor> parts, String kitId) throws CoreException {
        IKitDescriptor kit = Kit.manager().findDescriptor(kitId);
        if (kit == null) {
            // Unlike the lookups above, an unknown kit here is an error and not an empty result.
            throw Activator.reporter.newCoreException(MessageFormat.format("Kit {0} does not exist", kitId)); //$NON-NLS-1$
        }
        return getPartsCompatibleWithKit(parts, kit);
    }

    /**
     * Equivalent to {@link #getPartsCompatibleWithKit(List, String)} but takes an instance of IKitDescriptor for convenience
     * 
     * @param parts
     *                   the candidate parts
     * @param kit
     *                   the instance of the kit descriptor
     * @return the list of compatible parts based on the kit criterion.
     */
    public static List<IPartDescriptor> getPartsCompatibleWithKit(List<IPartDescriptor> parts, IKitDescriptor kit) {
        // The result holds every candidate matching the kit's allowed-part compatibility grammar.
        // The returned list is a new, mutable list.
        String kitCompatGrammar = kit.getAllowedPartCompatibility();
        ICompatibilityQuery<IPartDescriptor> partQuery = PartCompatibility.fromGrammarString(kitCompatGrammar);

        // pick only parts matching the kit's part compatibility
        List<IPartDescriptor> result = new ArrayList<>();
        for (IPartDescriptor part : parts) {
            if (partQuery.isCompatibleWith(part.getId())) {
                result.add(part);
            }
        }
        return result;
    }
}
