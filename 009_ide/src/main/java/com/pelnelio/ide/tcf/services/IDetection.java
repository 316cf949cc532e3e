package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IToken;

/**
 * Device tree service that reads, writes and refreshes the tree of contexts.
 */
public interface IDetection extends IBaseSLSService {

    public interface DoneReadDeviceTree {
        public void doneReadDeviceTree(IToken token, Exception error, ISLSService.Context[] nodes);
    }

    public static final String NAME = "Detection";

    public IToken readDeviceTree(IDetection.DoneReadDeviceTree done);

    /**
     * Takes the same ISLSService.Context array type that readDeviceTree returns.
     */
    public IToken writeDeviceTree(boolean clearTree, boolean createDefaultBoard, ISLSService.Context[] localNodes, DoneCommand done);

    /**
     * getValue gives the lowercase string, e.g. RECURSIVE gives "recursive", while name() gives
     * the uppercase constant. Use getValue where the string is sent.
     */
    public enum Depth {THIS ("this") ,CHILDREN ("children") , RECURSIVE ("recursive");
                       private String value;

                       private Depth (String value) {
                           this.value = value;
                       }

                       public String getValue() {
                           return value;
                       }
                      };

    /**
     * Refreshes board, MCU and other local device or kit entries, as well as removing
     * entries for discovered devices that are no longer accessible.
     *
     * @param contextId is the id of the debug adapter or board to refresh
     * @param depth indicates what gets refreshed when contextId denotes a device kit:
     *                - THIS refreshes the specified kit <br>
     *                - CHILDREN refreshes kit's co-processors <br>
     *                - RECURSIVE refreshes kit's co-processor kits' MCUs <br>
     * @param recursive indicates if missing device or board contexts (i.e. contextId or parentId) should be recursively added
     * @param wait instructs the server to lock the device tree while operating
     * @param done callback invoked when the refresh is complete
     * @return Pending operation object token.
     */
    public IToken refreshDeviceTree(String contextId, Depth depth, boolean recursive, boolean wait, DoneCommand done);
}
