/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the proxy of a remote Memory service.
 */
package org.eclipse.tcf.internal.services.remote;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IErrorReport;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.services.IMemory;

/**
 * Sends Memory getContext, getChildren, get and set commands and unpacks their replies. Unlike the
 * framework's MemoryProxy, it offers no listeners for memory events. Its contexts also lack the
 * fill command and attributes such as address size or endianness.
 */
public class MemoryProxy extends ServiceProxy implements IMemory {

    private static final int BYTE_UNKNOWN = 1;

    public MemoryProxy(IChannel channel) {
        super(channel);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** A failed transfer: the error report and the ranges of bytes that failed. */
    private static class MemoryErrorReport extends MemoryError implements ErrorOffset, IErrorReport {
        private static final long serialVersionUID = 1L;

        private final Map<String, Object> attrs;
        private final Collection<?> ranges;
        private final long addr;

        MemoryErrorReport(String msg, Map<String, Object> attrs, Collection<?> ranges, long addr) {
            super(msg);
            this.attrs = attrs != null ? attrs : Collections.<String, Object>emptyMap();
            this.ranges = ranges;
            this.addr = addr;
        }

        @Override
        public int getErrorCode() {
            Object code = attrs.get(ERROR_CODE);
            return code instanceof Number ? ((Number) code).intValue() : 0;
        }

        @Override
        public Map<String, Object> getAttributes() {
            return attrs;
        }

        @Override
        public int getStatus(int offset) {
            if (ranges == null)
                return BYTE_UNKNOWN;
            long a = addr + offset;
            for (Object o : ranges) {
                Map<String, Object> range = toMap(o);
                long start = ((Number) range.get("addr")).longValue();
                long size = ((Number) range.get("size")).longValue();
                if (a >= start && a < start + size)
                    return ((Number) range.get("stat")).intValue();
            }
            return 0;
        }
    }

    private class MemoryContextImpl extends Context implements MemoryContext {

        MemoryContextImpl(Map<String, Object> props) {
            super(props);
        }

        @Override
        public String getName() {
            return (String) props.get("Name");
        }

        private MemoryError toMemoryError(Command cmd, long addr, Exception error, Object report, Object ranges) {
            if (error != null)
                return new MemoryErrorReport(error.getMessage(), null, null, addr);
            if (report == null && ranges == null)
                return null;
            Exception x = cmd.toError(report);
            return new MemoryErrorReport(x != null ? x.getMessage() : "Memory access failed", toMap(report),
                    (Collection<?>) ranges, addr);
        }

        @Override
        public IToken get(long addr, int word_size, byte[] buf, int offs, int size, int mode, DoneMemory done) {
            return new Command(channel, MemoryProxy.this, "get", new Object[] { getID(), addr, word_size, size, mode }) {
                @Override
                public void done(Exception error, Object[] args) {
                    if (error == null) {
                        byte[] data = JSON.toByteArray(args[0]);
                        if (data != null)
                            System.arraycopy(data, 0, buf, offs, Math.min(size, data.length));
                    }
                    done.doneMemory(token, toMemoryError(this, addr, error, error == null ? args[1] : null,
                            error == null ? args[2] : null));
                }
            }.token;
        }

        @Override
        public IToken set(long addr, int word_size, byte[] buf, int offs, int size, int mode, DoneMemory done) {
            return new Command(channel, MemoryProxy.this, "set",
                    new Object[] { getID(), addr, word_size, size, mode, new JSON.Binary(buf, offs, size) }) {
                @Override
                public void done(Exception error, Object[] args) {
                    done.doneMemory(token, toMemoryError(this, addr, error, error == null ? args[0] : null,
                            error == null ? args[1] : null));
                }
            }.token;
        }
    }

    @Override
    public IToken getContext(String id, DoneGetContext done) {
        return new Command(channel, this, "getContext", new Object[] { id }) {
            @Override
            public void done(Exception error, Object[] args) {
                MemoryContext ctx = null;
                if (error == null) {
                    error = toError(args[0]);
                    if (args[1] != null)
                        ctx = new MemoryContextImpl(toMap(args[1]));
                }
                done.doneGetContext(token, error, ctx);
            }
        }.token;
    }

    @Override
    public IToken getChildren(String parent_context_id, DoneGetChildren done) {
        return new Command(channel, this, "getChildren", new Object[] { parent_context_id }) {
            @Override
            public void done(Exception error, Object[] args) {
                String[] ids = null;
                if (error == null) {
                    error = toError(args[0]);
                    ids = toStringArray(args[1]);
                }
                done.doneGetChildren(token, error, ids);
            }
        }.token;
    }
}
