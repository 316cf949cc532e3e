package com.pelnelio.ide.internal.si8051.part;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.IType;
import com.pelnelio.ide.internal.api.core.ITypeConverter;
import com.pelnelio.ide.internal.api.si8051.part.IBankingInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A type converter for banking info, an object of class IBankingInfo.
 * <p>
 * The banking info is comprised of these values:
 * <ul>
 * <li>startAddress
 * <li>endAddress
 * <li>banks
 * <li>bankRegisterAddress
 * </ul>
 * <p>
 * The string format, parsed and generated, is a comma-separated list of name-value pairs:
 * <p>
 *     startAddress=0xSTART,endAddress=0xEND,banks=N,bankRegisterAddress=0xADDR
 *
 */
public class BankingInfoTypeConverter implements ITypeConverter {

	/**
	 * Field order is fixed, and each value must be non-empty and contain no comma; reordered names
	 * or extra fields do not match.
	 */
	static final Pattern bankInfoPattern = Pattern.compile("startAddress=([^,]+),endAddress=([^,]+),banks=([^,]+),bankRegisterAddress=([^,]+)");

	@Override
	public Object createFromString(IType type, String value, IDescriptor context) throws IllegalArgumentException {
		Object obj = null;
		// Null or empty input returns null without error; any other input that fails to match or
		// parse throws IllegalArgumentException.
		if (value != null && !value.isEmpty()) {
			try {
				Matcher matcher = bankInfoPattern.matcher(value);
				if (matcher.matches()) {
					// Address values carry a two-character "0x" prefix
					int startAddress = Integer.parseInt(matcher.group(1).substring(2), 16);
					int endAddress = Integer.parseInt(matcher.group(2).substring(2), 16);
					// banks is decimal with no prefix, so "banks=4" gives 4.
					int banks = Integer.parseInt(matcher.group(3));
					// The first two characters are dropped unchecked: "0x8000" gives 32768, and a
					// value shorter than two characters throws.
					int bankRegisterAddress = Integer.parseInt(matcher.group(4).substring(2), 16);
					obj = new BankingInfo(startAddress, endAddress, banks, bankRegisterAddress);
				}
			} catch (Exception e) {
				// The error is only logged here; the null check below turns it into
				// IllegalArgumentException.
				Activator.reporter.logException(e);
			}
			if (obj == null) {
				throw new IllegalArgumentException("Invalid banking info format: " + value);
			}
		}
		return obj;
	}

	@Override
	public String convertToString(IType type, Object value, IDescriptor context) throws IllegalArgumentException {
		StringBuilder info = new StringBuilder();
		try {
			IBankingInfo bankingInfo = (IBankingInfo) value;
			info.append("startAddress=0x");
			// Lowercase hex without padding or sign handling, so 32768 is written as "8000".
			info.append(Integer.toHexString(bankingInfo.getBankedAreaStartAddress()));
			info.append(",");
			info.append("endAddress=0x");
			info.append(Integer.toHexString(bankingInfo.getBankedAreaEndAddress()));
			info.append(",");
			info.append("banks=");
			info.append(bankingInfo.getNumberOfBanks());
			info.append(",");
			info.append("bankRegisterAddress=0x");
			info.append(Integer.toHexString(bankingInfo.getBankRegisterAddress()));
		} catch (Exception e) {
			// Conversion errors are logged, not thrown, and the text appended before the error is
			// still returned.
			Activator.reporter.logException(e);
		}
		return info.toString();
	}

}
