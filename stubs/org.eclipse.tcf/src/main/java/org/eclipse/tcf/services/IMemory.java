/*
 * Stands in for the TCF client framework (org.eclipse.tcf): the Memory service.
 * Wire: getContext id -> error, context; getChildren id -> error, [ids];
 * get id addr word_size size mode -> data, error, ranges; set id addr word_size size mode data -> error, ranges.
 * Data is binary (base64 string or raw); ranges is null or [{"addr", "size", "stat", "msg"}] naming
 * the bytes that failed.
 */
package org.eclipse.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

public interface IMemory extends IService {

    String NAME = "Memory";

    IToken getContext(String id, DoneGetContext done);

    IToken getChildren(String parent_context_id, DoneGetChildren done);

    interface MemoryContext {
        String getID();

        String getName();

        IToken get(long addr, int word_size, byte[] buf, int offs, int size, int mode, DoneMemory done);

        IToken set(long addr, int word_size, byte[] buf, int offs, int size, int mode, DoneMemory done);
    }

    /** The failure of a memory transfer. */
    class MemoryError extends Exception {
        private static final long serialVersionUID = 1L;

        public MemoryError(String msg) {
            super(msg);
        }
    }

    /** A memory error that tells the state of each byte of the transfer. */
    interface ErrorOffset {
        /**
         * @return status bits of the byte at the offset: 1 unknown, 2 invalid, 4 cannot read,
         *         8 cannot write; 0 for a byte that was transferred.
         */
        int getStatus(int offset);
    }

    interface DoneMemory {
        void doneMemory(IToken token, MemoryError error);
    }

    interface DoneGetContext {
        void doneGetContext(IToken token, Exception error, MemoryContext context);
    }

    interface DoneGetChildren {
        void doneGetChildren(IToken token, Exception error, String[] context_ids);
    }
}
