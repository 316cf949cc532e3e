package com.pelnelio.ide.internal.tcf.agent.detection;

import com.ember.workbench.kit_db.api.KitDb;
import com.pelnelio.foundation.device.locator.DeviceLocatorManager;
import com.pelnelio.foundation.device.locator.IDeviceLocatorInfo;
import com.pelnelio.foundation.device.locator.IDeviceLocatorListener;
import com.pelnelio.ide.internal.tcf.agent.Activator;
import com.pelnelio.ide.tcf.services.IConnectionContext;
import com.pelnelio.ide.tcf.services.IDebugAdapterContext;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;
import com.pelnelio.ide.tcf.services.ISLSService;
import com.pelnelio.ide.tcf.services.ITransportContext;
import com.pelnelio.ide.tcf.services.ITypedDeviceContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A locator that reports devices. <br>
 * This is mostly used to turn TCF devices into a DeviceLocatorInfo. It also takes particular care of Simplicity
 * Studio Kits and their respective MCUs.<br>
 *
 */
public class BaseTCFDeviceLocatorDevices extends BaseTCFDeviceLocator {

  /**
   * Last array reported to the listener, or null if nothing has been reported since creation or
   * reset. doLocate and doUpdateFor read and replace it while holding this object's lock.
   */
  private IDeviceLocatorInfo[] prevDeviceLocatorInfos;

  /**
   * Instantiates a new base TCF device locator devices.
   *
   * @param preferenceNodeId
   *          the preference node id
   * @param name
   *          the name
   * @param rootContextId
   *          the root context id
   * @param tokens
   *          the tokens
   */
  public BaseTCFDeviceLocatorDevices(String preferenceNodeId, String name, String rootContextId, TCFDeviceLocatorTokens tokens) {
    super(preferenceNodeId, name, rootContextId, tokens);
    // The result is discarded; the call only obtains the KitDb singleton before any locating
    // happens.
    KitDb.instance();
  }

  @Override
  protected void doReset() {
    if (prevDeviceLocatorInfos != null) {
      for (IDeviceLocatorInfo prevInfo : prevDeviceLocatorInfos) {
        // Each previous info is reported in its own call. The field is then cleared, so the next
        // locate treats every device as new.
        DeviceLocatorManager.instance().deviceRemoved(this, new IDeviceLocatorInfo[] { prevInfo });
      }
      prevDeviceLocatorInfos = null;
    }

  }

  @Override
  protected void doLocate(IDeviceLocatorListener listener) {
    // Create a list of IDeviceLocatorInfo from the devices first
    List<IDeviceLocatorInfo> infos = new ArrayList<IDeviceLocatorInfo>();
    // Infos are built outside the lock. Removal detection below depends on
    // IDeviceLocatorInfo.equals, so an info rebuilt for the same device counts as still present.
    createLocatorInfos(infos);

    boolean triggerRefresh = false;
    synchronized (this) {
      // Find the removed ones first
      if (prevDeviceLocatorInfos != null) {
        for (IDeviceLocatorInfo prevLocatorInfo : prevDeviceLocatorInfos) {
          if (!infos.contains(prevLocatorInfo)) {
            listener.deviceRemoved(this, new IDeviceLocatorInfo[] { prevLocatorInfo });
            triggerRefresh = true;
          }
        }
      }
      // Then all that are found.
      int prevLength = (prevDeviceLocatorInfos != null) ? prevDeviceLocatorInfos.length : 0;
      IDeviceLocatorInfo[] infosArray = infos.toArray(new IDeviceLocatorInfo[infos.size()]);
      // Every current info is reported on each pass, not only the new ones.
      listener.deviceFound(this, infosArray);
      prevDeviceLocatorInfos = infosArray;
      // Any removal or any change in count triggers a refresh. For example, one removed and one
      // added keeps the length at 3 but refreshes through the removal; the same 3 devices do not
      // refresh.
      if (infosArray.length != prevLength)
        triggerRefresh = true;
    }
    // Scheduled after the lock is released.
    if (triggerRefresh) {
      needsRefresh = true;
      scheduler.eventOccurred();
    }
  }

  /**
   * Create an IDeviceLocatorInfo from a set of TCF devices in context.
   *
   * @param infos
   *          the infos
   */
  protected void createLocatorInfos(List<IDeviceLocatorInfo> infos) {
    // IDs of adapters that produced a kit or MCU info, so the second loop does not also report
    // them as bare adapters.
    Set<String> visitedAdas = new HashSet<String>();
    // A device is skipped unless it has an adapter, connection and transport ancestor under this
    // locator's root context.
    for (ITypedDeviceContext dev : localContextTree.getTypedDevices()) {
      IDebugAdapterContext ada = getParent(dev, IDebugAdapterContext.class);
      if (ada == null) {
        continue;
      }

      IConnectionContext cnn = getParent(ada, IConnectionContext.class);
      if (cnn == null) {
        continue;
      }

      ITransportContext tc = getParent(cnn, ITransportContext.class);
      if (tc == null) {
        continue;
      }

      // This locator deals only with this specific root context.
      if (!tc.getID().equals(getRootContextID()))
        continue;

      // The device we just found is be a kit (with MCUs that exist) or an MCU (with a kit that maybe exists)
      if (dev instanceof IDeviceKitContext) {
        IDeviceKitContext kit = (IDeviceKitContext) dev;
        IDeviceMCUContext[] mcus = kit.getMCUs();
        // A kit with MCUs yields one info per MCU. A kit without MCUs yields a single info for the
        // kit alone.
        if (mcus.length > 0) {
          for (IDeviceMCUContext mcu : kit.getMCUs()) {
            IDeviceLocatorInfo info = TCFToDeviceConverter.INSTANCE.createDeviceInfo(this, tc, cnn, ada, kit, mcu);
            infos.add(info);
            visitedAdas.add(ada.getID());
          }
        } else {
          IDeviceLocatorInfo info = TCFToDeviceConverter.INSTANCE.createDeviceInfo(this, tc, cnn, ada, kit, null);
          infos.add(info);
          visitedAdas.add(ada.getID());
        }
      } else if (dev instanceof IDeviceMCUContext) {
        IDeviceMCUContext mcuCtx = (IDeviceMCUContext) dev;
        IDeviceLocatorInfo info = TCFToDeviceConverter.INSTANCE.createDeviceInfo(this, tc, cnn, ada, null, mcuCtx);
        infos.add(info);
        visitedAdas.add(ada.getID());
      } else {
        // Other device types are logged and produce no info.
        Activator.reporter.logError("neither kit nor MCU: " + dev);
      }

    }
    // Finally add any debug adapters that have no devices attached.
    for (IDebugAdapterContext ada : localContextTree.getDebugAdapters()) {
      if (visitedAdas.contains(ada.getID()))
        continue;
      IConnectionContext cnn = getParent(ada, IConnectionContext.class);
      if (cnn == null) {
        continue;
      }
      ITransportContext tc = getParent(cnn, ITransportContext.class);
      if (tc == null) {
        continue;
      }
      // This locator deals only with this specific root context.
      if (!tc.getID().equals(getRootContextID()))
        continue;

      // A bare adapter is reported with both kit and MCU null.
      IDeviceLocatorInfo info = TCFToDeviceConverter.INSTANCE.createDeviceInfo(this, tc, cnn, ada, null, null);
      infos.add(info);
      visitedAdas.add(ada.getID());
    }

  }

  @Override
  protected void doUpdateFor(IDeviceLocatorListener listener, ISLSService.Context[] contexts) {

    // If we never reported any device, there is nothing to update, so do a full locate instead.
    synchronized (this) {
      if (prevDeviceLocatorInfos == null) {
        doLocate(listener);
        return;
      }
    }

    // Create a list of IDeviceLocatorInfo from the devices first
    List<IDeviceLocatorInfo> infos = new ArrayList<IDeviceLocatorInfo>();
    // Rebuilt from the current tree, outside the lock.
    createLocatorInfos(infos);

    // In a pure specific update (not trigged by the context being removed/added) The following situation can happen
    // - A child device was added to a target
    // - The parent target context tells listeners that it has been modified
    // - We get the notification that it was changed, but we won't find any resulting device.
    // We want to ignore this notification and not remove/re-add the originel device info

    Set<String> ids = new HashSet<String>();
    for (ISLSService.Context c : contexts)
      ids.add(c.getID());

    // Now find the device locator info that match.
    // We know that new devices will already have an entry, so we will only modify existing ones.
    synchronized (this) {
      for (IDeviceLocatorInfo info : infos) {
        // Only infos that cover a notified context and equal a previously reported info are
        // replaced and re-reported. Added or vanished devices are left for doLocate.
        if (doesInfoCover(info, ids)) {
          for (int i = 0; i < prevDeviceLocatorInfos.length; i++) {
            IDeviceLocatorInfo prevInfo = prevDeviceLocatorInfos[i];
            if (prevInfo.equals(info)) {
              // Replace the info for that one - and give him to the listener
              prevDeviceLocatorInfos[i] = info;
              listener.deviceFound(this, new IDeviceLocatorInfo[] { info });
              // Only the first equal entry is replaced.
              break;
            }
          }
        }
      }
    }
  }
}
