/*
 * Flattens a device's TCF contexts into plain fields: label, transport type, adapter id, name,
 * type and serial, kit and MCU names and families, board revision strings, state flags, and host,
 * address and locality. setLabel and the apply methods fill it; Device.getMemento calls them in
 * the order kit, MCU, transport, connection, adapter. The matches methods then test whether a live
 * device or context corresponds to the stored values. A null stored field places no limit on what
 * matches. Equality and hashing rest on the identifier alone.
 */
package com.pelnelio.ide.internal.api.tcf.core;

import com.pelnelio.foundation.device.identifier.DeviceIdentifier;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.TypeRegistry;
import com.pelnelio.ide.internal.tcf.core.Activator;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class encapsulating the main characteristics of a detected device.
 */
public class DeviceMemento implements IDeviceMemento {
    /**
     * Type handles realized in the shared TypeRegistry when the class loads.
     */
    public static final IType TYPE = TypeRegistry.INSTANCE.realizeType("deviceSelectorInfo");
    public static final IType LIST_TYPE = TypeRegistry.INSTANCE.realizeType("deviceSelectorInfoList");
    /**
     * This pattern capture the device name up to the package (e.g. EFM32LG990F256).
     * This portion of the device name holds everything we actually care about - the make/family.
     */
    private static final Pattern EFM32_PATTERN = Pattern.compile("(EFM32[GLTWZ]{1,2}\\d+F\\d+)(\\D.+)?");
    /**
     * Same shape with an added R number; "EZR32WG330F256R60GQ" yields "EZR32WG330F256R60".
     */
    private static final Pattern EZR32_PATTERN = Pattern.compile("(EZR32[LW]G\\d+F\\d+R\\d+)(\\D.+)?");
    /**
     * Null only when the default constructor was used.
     */
    private DeviceIdentifier id;
    private String label;
    private String transportType;
    private String adapterType;
    private String kitFamily;
    private String kitName;
    private String mcuFamily;
    private String mcuName;
    private String adapterID;
    /**
     * Stays 0 when no kit was applied or the kit has no BoardID.
     */
    private int boardID;
    /**
     * Set from the MCU properties; when true, matches skips the kit-name and MCU-name checks.
     */
    private boolean indeterminate;
    private boolean locked;
    private boolean connected;
    private String adapterSerialNumber;
    private boolean local;
    private String address;
    private String hostName;
    private String adapterName;
    private String mcuBoardId;
    private String mcuBoardVariant;
    private String mcuBoardName;
    private String mcuBoardMajorRevision;
    private String mcuBoardMinorRevision;
    
    /**
     * Default constructor.
     */
    public DeviceMemento() {
        // With a null id, equals and hashCode still work; two such mementos are equal.
        id = null;
    }

    public DeviceMemento(DeviceIdentifier id) {
        if(id == null) {
            throw new IllegalArgumentException();
        }
        this.id = id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceMemento other = (DeviceMemento) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public DeviceIdentifier getId() {
        return id;
    }

    /**
     * A memento is considered valid if adapter information is available.  If no adapter information is available,
     * it is impossible to make a decision about whether or not Studio is associated with a device (let alone which
     * one).
     */
    @Override
    public boolean isValid() {
        // Any one of the three adapter values, each tested with TextUtils.isEmpty, makes the
        // memento valid; all three are set only by applyAdapter. An adapter reporting just a
        // serial number is enough.
        if(TextUtils.isEmpty(adapterName) && TextUtils.isEmpty(adapterID) && TextUtils.isEmpty(adapterSerialNumber)) {
            return false;
        }
        return true;
    }


    @Override
	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "DeviceMemento ["
		        + "label="
		        + label
		        + ", mcuFamily="
		        + mcuFamily
		        + ", kitName="
		        + kitName
		        + ", mcuName="
		        + mcuName
		        + ", transportType="
		        + transportType
		        + ", adapterType="
		        + adapterType
		        + ", kitFamily="
		        + kitFamily
		        + ", adapterID="
		        + adapterID
		        + ", boardID="
		        + boardID
		        + ", indeterminate="
		        + indeterminate
		        + ", locked="
		        + locked
		        + ", connected="
		        + connected
		        + "]";
	}

	@Override
    public String getTransportType() {
        return transportType;
    }

    @Override
    public String getAdapterType() {
        return adapterType;
    }


	public void setAdapterType(String adapterType) {
		this.adapterType = adapterType;
	}

	@Override
	public String getAdapterName() {
	    return adapterName;
	}
	
	@Override
    public String getAdapterSerialNumber() {
        return adapterSerialNumber;
    }

	@Override
    public String getKitFamily() {
        return kitFamily;
    }

    @Override
    public String getKitName() {
        return kitName;
    }

    
    @Override
    public String getMCUFamily() {
        return mcuFamily;
    }


	public void setMCUFamily(String mcuFamily) {
		this.mcuFamily = mcuFamily;
	}


	@Override
	public String getMCUName() {
	    return mcuName;
	}


	public void setMCUName(String mcuName) {
		// Stores the simplified form, so the value read back may be shorter than the input; a null
		// input is stored as "".
		this.mcuName = simplifyMcuName(mcuName);
	}

	@Override
    public String getMcuBoardName() {
        return mcuBoardName;
    }

	@Override
    public String getMcuBoardId() {
        return mcuBoardId;
    }

	@Override
    public String getMcuBoardVariant() {
        return mcuBoardVariant;
    }

	@Override
    public String getMcuBoardMajorRevision() {
        return mcuBoardMajorRevision;
    }

	@Override
    public String getMcuBoardMinorRevision() {
        return mcuBoardMinorRevision;
    }

	/**
	 * Simplify the mcu name by removing everything other than the EFM32 or EZR32 family-and-package part
	 * (e.g. EFM32LG990F256).
	 *
	 * @param mcuName the device name used only for parsing
	 * @return An empty string if {@code mcuName} is null, or the mcu part number if one can be extracted,
	 *         or the first section of mcu name information if no part number can be extracted.
	 */
	protected String simplifyMcuName(String mcuName) {
		// EFM32 is tried first, then EZR32, then the text before the first '-'. Example:
		// "XYZ123-ABC" yields "XYZ123"; a name with no '-' is returned whole.
		String partName = "";
		if (mcuName != null) {
			partName = simplifyUsingPattern(mcuName, EFM32_PATTERN);
			if(partName == null) {
				partName = simplifyUsingPattern(mcuName, EZR32_PATTERN);
			}
			if (partName == null) {
				// If the supplied mcu string doesn't match the regex, take the first parseable string as the part
				String[] split = mcuName.split("-");
				partName = split[0];
			}
		}
		return partName;
	}

	/**
	 * @param mcuName
	 * @param pattern
	 * @return null or a simplied name
	 */
    private String simplifyUsingPattern(String mcuName, Pattern pattern) {
        // matches() needs the entire string to fit the pattern, not just a substring.
        Matcher matcher = pattern.matcher(mcuName);
        if (matcher.matches()) {
        	return matcher.group(1);
        }
        return null;
    }


    @Override
    public int getBoardId() {
        return boardID;
    }

    @Override
    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean matches(IDetectable device) {
        if( !(device instanceof IDevice)) {
            return false;
        }
        return matches((IDevice) device);
    }

    @Override
    public boolean matches(IDevice ctxInfo) {
        if(ctxInfo == null) {
            return false;
        }
        // The adapter check runs only when both a live adapter and a stored adapterID exist; the
        // stored value came from the adapter's "ID" property.
        if(ctxInfo.getDebugAdapter() != null && adapterID != null && !ctxInfo.getDebugAdapter().getID().equals(adapterID)) {
            return false;
        }
        // With a kit, the kit and MCU are checked together; without one, the MCU context alone
        // decides.
        IDeviceKitContext kit = ctxInfo.getKit();
        IDeviceMCUContext device = ctxInfo.getMCU();
        if(kit != null) {
            return matches(kit, device);
        }
        return matches(device);
    }

    @Override
    public boolean matches(ITypedDeviceContext device) {
        if(device == null) {
            return false;
        }
        // A kit context is checked with its first MCU, an MCU context with its own kit; a context
        // of neither type matches.
        if(device instanceof IDeviceKitContext) {
			if (!matches((IDeviceKitContext) device,
					((IDeviceKitContext) device).getMCUs()[0])) {
                return false;
            }
        }
        if(device instanceof IDeviceMCUContext) {
            if (!matches(((IDeviceMCUContext)device).getKitContext(), (IDeviceMCUContext) device)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean matches(IDeviceKitContext kit, IDeviceMCUContext mcu) {
        // This local shadows the field; it takes the kit's parent id, or the MCU's parent id if
        // there is no kit, and is compared with the stored adapterID at the end.
        String adapterID = null;
        if(kit != null) {
            // String comparisons here ignore case, and the kit's type must read "kit" in any case.
            if(this.kitFamily != null && !kitFamily.equalsIgnoreCase(kit.getFamily())) {
                return false;
            }
            if(!"kit".equalsIgnoreCase(kit.getType())) {
                return false;
            }
            // Family and type are always checked, but the name is skipped when either the live kit
            // or this memento is indeterminate.
            if(!Boolean.TRUE.equals(kit.getProperty("Indeterminate")) && !isIndeterminate()) {
                if(this.kitName != null && !kitName.equalsIgnoreCase(kit.getName())) {
                    return false;
                }
            }
            adapterID = kit.getParentID();
        }
        if(mcu != null) {
            if(adapterID == null) {
                adapterID = mcu.getParentID();
            }
            if(!"MCU".equalsIgnoreCase(mcu.getType())) {
                return false;
            }
            if(!Boolean.TRUE.equals(mcu.getProperty("Indeterminate")) && !isIndeterminate()) {
                // The live name is simplified the same way as the stored one, so stored
                // "EFM32LG990F256" matches live "EFM32LG990F256GQ100".
                String theMcuName = simplifyMcuName(mcu.getName());
                if(this.mcuName != null && !this.mcuName.equalsIgnoreCase(theMcuName)) {
                    return false;
                }
            }
        }
        // Both ids must be known to reject: a stored "A1" against a kit parent "B2" fails, but a
        // null on either side passes.
        if(this.adapterID != null && adapterID != null && !this.adapterID.equals(adapterID)) {
            return false;
        }
        return true;
    }

    public void applyKitContext(IDeviceKitContext kit) {
        if(kit == null) {
            // Ignore kit if it was not passed
            return;
        }
        // Here the type must equal "kit" exactly, case included; any other type throws.
        if(!"kit".equals(kit.getType())) {
            throw new IllegalArgumentException();
        }
        this.kitName = kit.getName();
        this.kitFamily = (String) kit.getProperty("Family");
        Map<String, Object> properties = kit.getProperties();
        if(properties != null) {
            // A value of an unexpected type throws inside the block and is logged; fields assigned
            // before that keep their new values, and the later ones keep their earlier values.
            try {
                this.boardID = properties.get("BoardID") != null ? (Integer) properties.get("BoardID") : 0;
                this.mcuBoardName = properties.get("MCUBoardName") != null ? (String) properties.get("MCUBoardName") : null;
                this.mcuBoardId = properties.get("MCUBoardID") != null ? (((Integer) properties.get("MCUBoardID")).toString()) : null;
                // Numbers become letters counted from 'A': 0 gives "A", 2 gives "C"; major
                // revision works the same way, and minor is padded to two digits, so 3 gives "03".
                this.mcuBoardVariant = properties.get("MCUBoardVariant") != null ? Character.toString(
                    (char) (((Integer) properties.get("MCUBoardVariant")).intValue() + 'A')) : null;
                this.mcuBoardMajorRevision = properties.get("MCUBoardMajorRevision") != null ? Character.toString(
                    (char) (((Integer) properties.get("MCUBoardMajorRevision")).intValue() + 'A')) : null;
                this.mcuBoardMinorRevision = (properties.get("MCUBoardMinorRevision") != null) ? (String
                    .format("%02d", (Integer) properties.get("MCUBoardMinorRevision"))) : null;
            } catch(Exception e) {
                Activator.reporter.logError("Failed to process device and kit data for " + kit.getName(), e);
            }
        }
    }

    public void applyMCUContext(IDeviceContext mcu) {
        if(mcu == null) {
            // Ignore mcu context if it was not passed
            return;
        }
        if(!"MCU".equals(mcu.getType())) {
            throw new IllegalArgumentException();
        }
        // A stored name is replaced only when none is set yet or the incoming name is "unknown" in
        // any case; the family is set from the "Family" property under a similar rule.
        if(getMCUName() == null || (mcu.getName() != null && mcu.getName().equalsIgnoreCase("unknown"))) {
            setMCUName(mcu.getName());
        }
        if(getMCUFamily() == null || (mcu.getFamily() != null && mcu.getFamily().equalsIgnoreCase("unknown"))) {
            setMCUFamily((String) mcu.getProperty("Family"));
        }
        Map<String, Object> properties = mcu.getProperties();
        // All three flags are reset on every call; a missing map or any value other than
        // Boolean.TRUE gives false.
        this.indeterminate = properties != null && Boolean.TRUE.equals(properties.get("Indeterminate"));
        this.locked = properties != null && Boolean.TRUE.equals(properties.get("Locked"));
        this.connected = properties != null && Boolean.TRUE.equals(properties.get("Connected"));
    }

    public void applyTransportContext(ITransportContext transport) {
        if(transport == null) {
            // Ignore transport if it was not passed
            return;
        }
        this.transportType = (String) transport.getProperty("Type");
    }


    public void applyConnectionContext(IConnectionContext conn) {
        if(conn == null) {
            // Ignore connection if it was not passed
            return;
        }
        this.hostName = (String) conn.getProperty("HostName");
        this.address  = (String) conn.getProperty("Address");
        // True only when the property is Boolean.TRUE; absent or any other value gives false.
        this.local = Boolean.TRUE.equals(conn.getProperty("Local"));
    }
    

    public void applyAdapter(IDebugAdapterContext adapter) {
        if(adapter == null) {
            // Ignore adapter if it was not passed
            return;
        }
        // This "ID" is the value matches compares with the live adapter's getID and with the kit
        // or MCU parent id.
        this.adapterID   = (String) adapter.getProperty("ID");
        this.adapterName = (String) adapter.getProperty("Name");
        this.adapterType = (String) adapter.getProperty("Type");
        this.adapterSerialNumber = (String) adapter.getProperty("SerialNumber");
    }
}
