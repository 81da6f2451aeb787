/*
 * Runs periodic license discovery rounds over a multicast network adapter and keeps the latest
 * finished round for queries. A Swing timer calls check on each interval. With no round running,
 * check starts one once the period has passed since the last finish; with a round running, check
 * ends it after the duration and fires the modifiable. Starting a round announces this instance's
 * message. A received discovery message also starts a round if none is running and is then
 * recorded in the current result. All round state is guarded by myLock.
 */
package com.almworks.license.discovery;

import com.almworks.license.core.LicenseStorage;
import com.almworks.license.data.AppLicenseHolder;
import com.almworks.license.data.LicenseException;
import com.almworks.license.data.LicenseParameter;
import com.almworks.util.collections.Modifiable;
import com.almworks.util.collections.SimpleModifiable;
import com.almworks.util.exec.ThreadGate;
import com.almworks.util.net.NetworkAdapter;
import com.almworks.util.net.NetworkAdapterListener;
import com.almworks.util.net.NetworkMessage;
import com.almworks.util.net.NetworkUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;

import javax.swing.Timer;

import org.almworks.util.detach.DetachComposite;
import org.jetbrains.annotations.Nullable;
import org.picocontainer.Startable;

public class LicenseDiscoveryService implements LicenseDiscovery, Startable {
  /**
   * With the timer checking every 10 seconds, a round ends 30 to 40 seconds after it starts, and a
   * new one starts within 10 seconds once an hour has passed since the last finish.
   */
  private static final long DISCOVERY_PERIOD = 60 * 60 * 1000L;
  private static final long DISCOVERY_DURATION = 30 * 1000L;
  private static final long CHECK_INTERVAL = 10 * 1000L;
  private final Timer myTimer;
  private final DetachComposite myLife = new DetachComposite();
  private final SimpleModifiable myModifiable = new SimpleModifiable();
  private final AppLicenseHolder myLicense;
  private final Object myLock = new Object();
  @Nullable
  private NetworkAdapter myNetworkAdapter;
  private final DiscoveryEnvironment myEnvironment;
  private final long myDiscoveryPeriod;
  private final long myDiscoveryDuration;

  private boolean myDiscoveryRunning = false;
  /**
   * Zero makes the first timer tick start a round at once, because the current time minus zero far
   * exceeds the period.
   */
  private long myLastDiscoveryTime = 0;
  private long myCurrentDiscoveryStartTime = 0;
  private LicenseDiscoveryResult myLastDiscovery = null;
  private LicenseDiscoveryResult myCurrentDiscovery = null;

  public LicenseDiscoveryService(LicenseStorage storage) {
    this(storage.getRawLicense(), null, DiscoveryEnvironment.DEFAULT, CHECK_INTERVAL, DISCOVERY_PERIOD, DISCOVERY_DURATION);
  }

  LicenseDiscoveryService(AppLicenseHolder license, @Nullable NetworkAdapter networkAdapter, DiscoveryEnvironment discoveryEnvironment, long checkInterval, long discoveryPeriod, long discoveryDuration) {
    myLicense = license;
    myNetworkAdapter = networkAdapter;
    myEnvironment = discoveryEnvironment;
    myDiscoveryPeriod = discoveryPeriod;
    myDiscoveryDuration = discoveryDuration;
    // Timer takes an int delay, so the long interval is cast down and must fit in an int of
    // milliseconds.
    myTimer = new Timer((int)checkInterval, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        check();
      }
    });
  }

  private static NetworkAdapter createDefaultNetworkAdapter() {
    final List<InetAddress> ADDRESSES = DiscoveryProtocol.ADDRESSES;
    if (ADDRESSES == null) return null;
    return NetworkUtils.createMulticastAdapter(gate(), ADDRESSES, DiscoveryProtocol.PORT);
  }

  private static ThreadGate gate() {
    return ThreadGate.LONG(LicenseDiscoveryService.class);
  }

  @Override
  public Collection<LicenseInstance> getReportedLicenseInstances(int customerID) {
    final LicenseDiscoveryResult discovery = getLastDiscovery();
    // Null until the first round finishes; after that, the last finished round is returned even
    // while a new one runs.
    if (discovery == null)
      return null;
    return discovery.get(customerID);
  }

  private LicenseDiscoveryResult getLastDiscovery() {
    synchronized (myLock) {
      return myLastDiscovery;
    }
  }

  @Override
  public Modifiable getModifiable() {
    return myModifiable;
  }

  public void start() {
    LocalLog.debug("starting");
    synchronized (myLock) {
      // The timer start is posted to the AWT thread; the adapter setup below continues under the
      // lock without waiting for it.
      ThreadGate.AWT.execute(new Runnable() {
        public void run() {
          myTimer.start();
        }
      });
      if (myNetworkAdapter == null)
        myNetworkAdapter = createDefaultNetworkAdapter();
      NetworkAdapter adapter = myNetworkAdapter;
      assert adapter != null;
      adapter.defineMessage(new LicenseDiscoveryMessageSpecification());
      // The listener is tied to myLife, so the detach in stop removes it.
      adapter.events().addAWTListener(myLife, new NetworkAdapterListener() {
        public void onMessageReceived(NetworkMessage message) {
          processMessage(message);
        }
      });
      adapter.start();
    }
  }

  public void stop() {
    LocalLog.debug("stopping");
    synchronized (myLock) {
      myLife.detach();
      if (myNetworkAdapter != null)
        myNetworkAdapter.stop();
      myTimer.stop();
    }
  }
  
  @Override
  public void requestDiscovery() {
    synchronized (myLock) {
      // A request made while a round runs is ignored; otherwise a round starts as initiator, just
      // as a due timer check would start one.
      if (!myDiscoveryRunning)
        startDiscovery(true);
    }
  }

  @Override
  public long getDiscoveryTimestamp() {
    synchronized(myLock) {
      return myLastDiscoveryTime;
    }
  }

  @Override
  public long getDiscoveryDuration() {
    return myDiscoveryDuration;
  }

  private void check() {
    LocalLog.debug("checking");
    // The change event is fired after the lock is released, so listeners that call back into this
    // service do not run inside it.
    boolean fire = false;
    synchronized (myLock) {
      final long now = System.currentTimeMillis();
      if (!myDiscoveryRunning) {
        // For example, with the default one-hour period and a round finished at time T, the first
        // tick at or after T plus one hour starts the next round.
        if (now - myLastDiscoveryTime >= myDiscoveryPeriod)
          startDiscovery(true);
      } else {
        if (now - myCurrentDiscoveryStartTime >= myDiscoveryDuration) {
          finishDiscovery();
          fire = true;
        }
      }
    }
    if (fire)
      myModifiable.fireChanged();
  }

  private void processMessage(NetworkMessage message) {
    // assumed in AWT
    synchronized (myLock) {
      if (!(message instanceof LicenseDiscoveryMessage))
        return;
      LocalLog.debug("got ld package");
      // With no round running, a message starts a round as non-initiator, which also sends this
      // instance's announcement. If no message can be built, for example because there is no
      // customer ID, the received message is dropped.
      if (!myDiscoveryRunning) {
        startDiscovery(false);
        if (!myDiscoveryRunning)
          return;
      }
      assert myDiscoveryRunning : this;
      assert myCurrentDiscovery != null;
      final LicenseDiscoveryMessage dm = (LicenseDiscoveryMessage)message;
      final int customerId = dm.getCustomerId();
      final List<InetAddress> addresses = dm.getSystemAddresses();
      final InetAddress primaryAddress = dm.getPrimaryAddress();
      final long startTime = dm.getStartTime();
      final String userName = dm.getUserName();
      LocalLog.debug("got ld from " + customerId + ":" + primaryAddress.getHostAddress());
      // Messages for every customer ID are recorded, not just this instance's own; the result
      // filters out duplicates by address set and user name.
      final LicenseInstanceImpl instance = new LicenseInstanceImpl(myEnvironment, customerId, addresses, primaryAddress, startTime, userName);
      myCurrentDiscovery.add(instance);
    }
  }

  private void finishDiscovery() {
    LocalLog.debug("-- finished ld");
    synchronized (myLock) {
      assert myDiscoveryRunning;
      assert myCurrentDiscovery != null;
      myDiscoveryRunning = false;
      // Stamped at the finish, so the next period is measured from the end of this round, not from
      // its start.
      myLastDiscoveryTime = System.currentTimeMillis();
      myCurrentDiscoveryStartTime = 0;
      myLastDiscovery = myCurrentDiscovery;
      myCurrentDiscovery = null;
      myLastDiscovery.setReadOnly();
    }
  }

  private boolean startDiscovery(boolean initiate) {
    LocalLog.debug("++ running ld");
    synchronized (myLock) {
      assert !myDiscoveryRunning;
      assert myCurrentDiscovery == null;
      // If no message can be built, myDiscoveryRunning stays false and myLastDiscoveryTime is
      // unchanged, so the next due check tries again.
      myCurrentDiscoveryStartTime = System.currentTimeMillis();
      LicenseDiscoveryMessage message = createMessage(initiate);
      if (message == null) {
        LocalLog.debug("cannot start discovery");
        return false;
      }
      myDiscoveryRunning = true;
      myCurrentDiscovery = new LicenseDiscoveryResult();
      NetworkAdapter networkAdapter = myNetworkAdapter;
      // With no adapter yet, for instance before start, the round runs without sending an
      // announcement.
      if (networkAdapter != null) {
        LocalLog.debug("announcing my ld package");
        networkAdapter.send(message);
      }
      return true;
    }
  }

  private LicenseDiscoveryMessage createMessage(boolean initiator) {
    final Integer customerID;
    try {
      // A missing customer ID or an unreadable license means no message is built, so no round can
      // start.
      customerID = myLicense.get(LicenseParameter.CUSTOMER_ID);
      if (customerID == null)
        return null;
    } catch (LicenseException e) {
      return null;
    }
    final Collection<InetAddress> addresses = myEnvironment.getInetIP4Addresses();
    // With no IPv4 address, a receiver could not find the packet source in the list, so no message
    // is built.
    if (addresses.size() == 0) {
      LocalLog.debug("no addresses");
      return null;
    }
    final LicenseDiscoveryMessage result = new LicenseDiscoveryMessage();
    result.setDiscoveryInitiator(initiator);
    result.setCustomerId(customerID);
    result.setSystemAddresses(addresses);
    result.setStartTime(myEnvironment.getApplicationStartupTime());
    result.setUserName(myEnvironment.getUserName());
    return result;
  }
}
