/*
 * Licensing participant that exposes the shared toolchain manager to the licensing code under the
 * label toolchains.
 */
package com.pelnelio.ide.internal.toolchain.core;

import com.pelnelio.ide.internal.api.licensing.core.ILicensingParticipant;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainManager;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;

public class ToolchainLicensingParticipant implements ILicensingParticipant {

    @Override
    public IToolchainManager getManager() {
        return Toolchain.manager();
    }

    @Override
    public String getParticipantLabel() {
        return "toolchains";
    }

}
