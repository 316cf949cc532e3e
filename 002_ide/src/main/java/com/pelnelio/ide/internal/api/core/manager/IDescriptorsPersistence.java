package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Reads and writes MDescriptor collections; the caller supplies the streams, and I/O failures
 * surface as IOException.
 */
public interface IDescriptorsPersistence {
    /**
     * Reads the descriptors from the given input stream and returns the result.
     * @return the loaded descriptors
     */
    Collection<? extends MDescriptor> readDescriptors(InputStream in) throws IOException;

    /**
     * Writes (serializes) descriptors into the given output stream.
     * @param out destination for serializing
     * @param descriptors the descriptors to write
     */
    void writeDescriptors(OutputStream out, Collection<? extends MDescriptor> descriptors) throws IOException;

}
