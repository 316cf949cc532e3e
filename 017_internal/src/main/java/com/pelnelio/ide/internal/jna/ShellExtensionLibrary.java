package com.pelnelio.ide.internal.jna;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShellAPI;
import com.sun.jna.win32.W32APIOptions;

/**
 * Windows shell32 calls for starting programs through the shell (ShellExecuteEx), taken from
 * jna-platform's Shell32 and ShellAPI. Loaded on first use, so only on Windows.
 */
public interface ShellExtensionLibrary extends Shell32 {

	ShellExtensionLibrary INSTANCE = Native.load("shell32", ShellExtensionLibrary.class, W32APIOptions.DEFAULT_OPTIONS);

	/** ShellAPI's SHELLEXECUTEINFO (fMask, lpVerb, lpFile, lpParameters, nShow, hInstApp, hProcess, ...). */
	class SHELLEXECUTEINFO extends ShellAPI.SHELLEXECUTEINFO {
	}
}
