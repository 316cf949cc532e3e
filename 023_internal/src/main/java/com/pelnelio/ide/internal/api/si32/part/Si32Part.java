package com.pelnelio.ide.internal.api.si32.part;

import com.pelnelio.ide.internal.api.part.core.BasePart;
import com.pelnelio.ide.internal.si32.part.Activator;
import com.pelnelio.ide.part.core.IPart;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroup;

import org.eclipse.core.runtime.CoreException;

/**
 * A part from an provider (usually installed through a plugin). Each part is
 * considered an independent model entity and is not to be changed.
 * <p>
 * A part consists of, part number, name and can have a set of properties that
 * the tools use to exhibit specific/customized behavior.
 */
public class Si32Part extends BasePart {
	
	/**
	 *  Do not add anything..rather stay in base
	 * @throws IllegalArgumentException If the descriptor is NOT ARM type
	 */
	public Si32Part(IPartDescriptor descriptor, IPartGroup parent, String providingBundleId) {
		// Java requires the super call first, so the ARM check runs after the base part is built.
		super(descriptor, parent, providingBundleId);
		if (!descriptor.getArchitectureFamily().equals(
				"ARM")) {
			// Only parts whose architecture family is exactly "ARM" may be built here.
			throw new IllegalArgumentException(); 
		}
	}

	@Override
	protected String getDefaultPropertyScope() {
		return Si32PartProperties.PROPERTY_SCOPE;
	}

	/**
	 * @return true if the selected part is supported by the ARM partProvider, false otherwise.
	 */
	public static boolean isARMPart(IPart part) {
		// A null part gives false, never an exception.
		if(part != null && "ARM".equals(part.getDescriptor().getArchitectureFamily())) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * @return true if the selected partId is supported by the ARM partId string, false otherwise.
	 */
	public static boolean isARMPartId(String partId) {
		// This prefix also covers the P32 and EFM32/EZR32/EFR32 ids tested below.
		if(partId != null && partId.startsWith("com.pelnelio.mcu.si32")) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * @return true if the selected part is a P32 part, false otherwise.
	 */
	public static boolean isP32PartId(String partId) {
		if(partId != null && partId.startsWith("com.pelnelio.mcu.si32.p32")) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * @return true if the selected part is a EFM32, EZR32 or EFR32 part, false otherwise.
	 */
	public static boolean isExx32PartId(String partId) {
		if(partId != null && (partId.startsWith("com.pelnelio.mcu.si32.efm32") || partId.startsWith("com.pelnelio.mcu.si32.ezr32") || partId.startsWith("com.pelnelio.mcu.si32.efr32"))) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * The part name tests ignore case and match only on the prefix.
	 */
	public static boolean isEFM32PartName(String partName) {
		return partName.toLowerCase().startsWith("efm32") ;
	}

	public static boolean isWirelessPartName(String partName) {
		return isEZR32PartName(partName) || isEFR32PartName(partName) || isEmberPartName(partName) ;
	}
	
	public static boolean isEZR32PartName(String partName) {
		return partName.toLowerCase().startsWith("ezr32");
	}
	
	public static boolean isEFR32PartName(String partName) {
		return partName.toLowerCase().startsWith("efr32");
	}

	public static boolean isEmberPartName(String partName) {
		// Any name starting with "em" matches. "efm32" names never do, because they start with
		// "ef".
		return partName.toLowerCase().startsWith("em");
	}

	/**
	 * Find the {@link EARMCore} in the part, based on its properties.
	 * @throws CoreException when the part is null
	 * @return the ARM core, or null if the part is NOT an ARM part
	 */
	public static EARMCore getARMCore(IPart part) throws CoreException {
		// Null is an error, but a non-ARM part simply yields null.
		if (part == null) {
			throw Activator.reporter.newCoreException("null part passed to getARMCore()");
		}
		
		if (!isARMPart(part)) {
			return null;
		}

		// The property must hold an EARMCore or null, or the cast throws ClassCastException.
		return (EARMCore) part.getProperty(Si32PartProperties.ARM_CORE_PROPERTY);
	}
	
	/**
	 * Find the {@link EFPUIdentifier} of the part, based on its properties.
	 * @throws CoreException when the part is null
	 * @return the FPU, or null if the part is NOT an ARM part
	 */
	public static EFPUIdentifier getFPU(IPart part) throws CoreException {
		if (part == null) {
			throw Activator.reporter.newCoreException("null part passed to getFPU()");
		}
		
		if (!isARMPart(part)) {
			return null;
		}
		
		// The property must hold an EFPUIdentifier or null, or the cast throws ClassCastException.
		return (EFPUIdentifier) part.getProperty(Si32PartProperties.FPU_PROPERTY);
	}
	
}
