/*
 * Reports the serial ports found in the local TCF context tree as device locator entries,
 * remembering the last reported array so each refresh can announce ports that went away. doLocate
 * builds a fresh list through createLocatorInfos, reports each port missing since the last round
 * as removed, then reports the whole current set as found. doUpdateFor falls back to doLocate
 * until a first list exists. doReset withdraws every remembered entry through the
 * DeviceLocatorManager. doLocate and doUpdateFor read and write the remembered array under the
 * instance lock.
 */
package com.pelnelio.ide.internal.tcf.agent.detection;

import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.locator.IDeviceLocatorListener;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ISerialPortContext;
import com.pelnelio.ide.tcf.services.ITransportContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TCFDeviceLocatorSerial extends BaseTCFDeviceLocator {

    /**
     * Entries from the last full locate. It is null before the first locate and after a reset, and
     * null makes the next doUpdateFor run a full locate.
     */
    private IDeviceLocatorInfo[] prevPortLocatorInfos;

    public TCFDeviceLocatorSerial() {
        super("tcfSerialPorts", "Serial Ports", "serial", TCFDeviceLocatorTokens.REFRESH_INTERVAL_SERIAL);
    }

    @Override
    protected void doReset() {
        if(prevPortLocatorInfos != null){
            for(IDeviceLocatorInfo prevInfo : prevPortLocatorInfos){
                // Removal goes to the manager singleton rather than to a listener, one entry per
                // call.
                DeviceLocatorManager.instance().deviceRemoved(this, new IDeviceLocatorInfo[]{prevInfo});
            }
            prevPortLocatorInfos = null;
        }
    }

    @Override
    protected void doLocate(IDeviceLocatorListener listener) {
        List<IDeviceLocatorInfo> infos = new ArrayList<IDeviceLocatorInfo>();
        // The list is built outside the lock, so walking the context tree does not hold the
        // monitor.
        createLocatorInfos(infos);
        synchronized (this) {
            //  Check if any removed.
            if (prevPortLocatorInfos != null) {
                for(IDeviceLocatorInfo prevLocatorInfo : prevPortLocatorInfos){
                    // Membership is decided by equals on the entries, so a port counts as gone
                    // only if no fresh entry equals it.
                    if (!infos.contains(prevLocatorInfo)) {
                        listener.deviceRemoved(this, new IDeviceLocatorInfo[]{prevLocatorInfo});
                    }
                }
            }
            //  Report all currently found.
            IDeviceLocatorInfo[] infosArray = infos.toArray(new IDeviceLocatorInfo[infos.size()]);
            listener.deviceFound(this, infosArray);
            // The array is replaced each round, and doUpdateFor later writes into it in place.
            prevPortLocatorInfos = infosArray;
        }
    }

    public void createLocatorInfos(List<IDeviceLocatorInfo> infos) {
        // A port is skipped silently if it has no connection ancestor, or if its connection has no
        // transport ancestor. A skipped port is never reported as found.
        for(ISerialPortContext ctx : localContextTree.getSerialPorts()){
            IConnectionContext cnn = getParent(ctx, IConnectionContext.class);
            if (cnn == null) {
                continue;
            }
            ITransportContext tc = getParent(cnn, ITransportContext.class);
            if (tc == null) {
                continue;
            }
            IDeviceLocatorInfo info = TCFToDeviceConverter.INSTANCE.createPortInfo(this, tc, cnn, ctx);
            infos.add(info);
        }
    }

    @Override
    protected void doUpdateFor(IDeviceLocatorListener listener, ISLSService.Context[] contexts) {
        // first call: do a full locate instead of an update
        synchronized (this) {
            // The check and the full locate run under the same lock, because doLocate takes the
            // monitor again and Java monitors are reentrant.
            if (prevPortLocatorInfos == null) {
                doLocate(listener);
                return;
            }
        }
        // update info in the device locator
        List<IDeviceLocatorInfo> infos = new ArrayList<IDeviceLocatorInfo>();
        createLocatorInfos(infos);
        Set<String> ids = new HashSet<String>();
        // Collects the IDs of the changed contexts, so each fresh entry can be tested against
        // them.
        for(ISLSService.Context context : contexts){
            ids.add(context.getID());
        }
        synchronized (this) {
            for(IDeviceLocatorInfo info : infos){
                // Only entries covering a changed context are considered. An entry that is not
                // already in the remembered array is not reported here, so a new port waits for
                // the next full locate.
                if(doesInfoCover(info, ids)){
                    for(int i = 0; i < prevPortLocatorInfos.length; ++i){
                        IDeviceLocatorInfo prevInfo = prevPortLocatorInfos[i];
                        if(prevInfo.equals(info)){
                            // The fresh object goes into the same slot, so later removal checks
                            // and updates see its current properties.
                            prevPortLocatorInfos[i] = info;
                            listener.deviceFound(this, new IDeviceLocatorInfo[]{info});
                            break;
                        }
                    }
                }
            }
        }
    }
}
