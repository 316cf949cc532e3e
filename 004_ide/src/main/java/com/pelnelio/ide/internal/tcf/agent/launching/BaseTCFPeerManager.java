/*
 * Opens, finds and reports TCF channels to peers, and shuts down agents launched through
 * registered launchers. createChannelForPeer opens a channel on the TCF dispatch thread and blocks
 * the caller until it opens, fails or 15 seconds pass; the channel's open and close events are
 * passed on to the peer-channel listeners synchronously on the dispatch thread.
 * launchedTcfAgentLaunchers is filled elsewhere and emptied by shutdown.
 */
package com.pelnelio.ide.internal.tcf.agent.launching;

import com.pelnelio.ide.internal.api.core.ListenerList;
import com.pelnelio.ide.internal.api.tcf.agent.launching.ITCFAgentLauncher;
import com.pelnelio.ide.internal.api.tcf.core.util.WaitForResult;
import com.pelnelio.ide.internal.tcf.agent.Activator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;

/**
 * Base implementation for {@link ITCFPeerManager}.
 */
public abstract class BaseTCFPeerManager implements ITCFPeerManager {
  
  protected ListenerList<ITCFPeerChannelListener> peerChannelListeners = new ListenerList<>();
  protected List<ITCFAgentLauncher> launchedTcfAgentLaunchers = new ArrayList<>();
  
  /**
   * An empty match map never matches; otherwise every key must be present with an equal value.
   * Example: {host=a, port=1} matches {host=a} but not {host=b} or {user=x}.
   */
  protected boolean matchesAllAttributes(Map<String, String> attributes, Map<String, String> attributesToMatch) {
    if (attributesToMatch.isEmpty())
      return false;
    for (String key : attributesToMatch.keySet()) {
      if (!attributes.containsKey(key))
        return false;
      if (!attributesToMatch.get(key).equals(attributes.get(key)))
        return false;
    }
    return true;
  }

  @Override
  public IChannel createChannelForPeer(final IPeer peer) throws CoreException {
    IChannel channel = null;
    if (peer == null)
      throw Activator.reporter.newCoreException("peer is null");
    // The caller blocks on the result below, so calling from the dispatch thread, which does the
    // opening, would stall it.
    assert !Protocol.isDispatchThread();
    final WaitForResult<IChannel> waitForChannel = new WaitForResult<>();
    
    // open the channel on the dispatch thread and wait until done
    Protocol.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          final IChannel newChannel = peer.openChannel();
          newChannel.addChannelListener(new IChannel.IChannelListener() {
            @Override
            public void onChannelOpened() {
              // The result is delivered only when the channel opens; a close before that completes
              // the wait with the error.
              // Listeners learn of the channel before the waiting thread gets it, so the controller
              // sees the open event for its own channel.
              fireConnectionOpened(peer, newChannel);
              waitForChannel.setData(newChannel);
            }
            @Override
            public void onChannelClosed(Throwable error) {
              // A close reported before opening ends the wait with that error; the listener then
              // removes itself, so the first close is the last event it handles.
              waitForChannel.handleException(error);
              fireConnectionClosed(peer, newChannel, error);
              newChannel.removeChannelListener(this);
            }
            @Override
            public void congestionLevel(int level) {
            }
          });
        } catch (Throwable exc) {
          waitForChannel.handleException(exc);
        }
      }
    });
    try {
      // ExecutionException means opening failed; any other exception, such as a timeout or an
      // interrupt, is reported as a time-out.
      channel = waitForChannel.get(15, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      throw Activator.reporter.newCoreException("Failed to open channel for " + peer.getID(), e);
    } catch (Exception e) {
      throw Activator.reporter.newCoreException("Time out getting open channel for peer.", e);
    }
    return channel;
  }
  
  @Override
  public IChannel getChannelForPeer(final IPeer peer) {
    final IChannel[] ret = new IChannel[1];
    // Searches the open channels on the dispatch thread and returns the first whose remote peer
    // has the same name and ID, or null when none does.
    Protocol.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        String peerName = peer.getName();
        String peerID = peer.getID();
        IChannel[] channels = Protocol.getOpenChannels();
        for (IChannel channel : channels) {
          IPeer remotePeer = channel.getRemotePeer();
          // check for same peer connection, name and ID match
          if (remotePeer.getName().equals(peerName) && remotePeer.getID().equals(peerID)) {
            ret[0] = channel;
            break;
          }
        }
      }
    });
    return ret[0];
  }

  /*
   * Shutdown the agent we launched (if there are any).
   */
  @Override
  public void shutdown() {
    shutdownLaunchedAgents();
  }

  protected void shutdownLaunchedAgents() {
    // An exception from one launcher is ignored so the others still shut down; the list is cleared
    // afterwards either way.
    for (ITCFAgentLauncher desc : launchedTcfAgentLaunchers) {
      try {
        desc.shutdown();
      } catch (Exception e) {
      }
    }
    launchedTcfAgentLaunchers.clear();
  }
  
  @Override
  public void addChannelListener(ITCFPeerChannelListener listener) {
    peerChannelListeners.add(listener);
  }

  @Override
  public void removeChannelListener(ITCFPeerChannelListener listener) {
    peerChannelListeners.remove(listener);
  }

  protected void fireConnectionOpened(final IPeer peer, final IChannel channel) {
    // Listeners run on the dispatch thread and the call returns only after each has been notified.
    Protocol.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        peerChannelListeners.fire(new ListenerList.IFire<ITCFPeerChannelListener>() {
          @Override
          public void fire(ITCFPeerChannelListener listener) {
            listener.peerChannelOpened(peer, channel);
          }
        });
      }
    });
  }

  protected void fireConnectionClosed(final IPeer peer, final IChannel channel, final Throwable exception) {
    Protocol.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        peerChannelListeners.fire(new ListenerList.IFire<ITCFPeerChannelListener>() {
          @Override
          public void fire(ITCFPeerChannelListener listener) {
            listener.peerChannelClosed(peer, channel, exception);
          }
        });
      }
    });
  }
  
}
