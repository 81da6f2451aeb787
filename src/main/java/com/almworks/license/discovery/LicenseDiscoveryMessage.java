/*
 * Carries one discovery announcement: whether the sender started the round, its customer ID, its
 * IPv4 addresses, its start time and its user name. Only these fields are written when sending. On
 * receipt the specification also fills the primary address from the packet's source address, and
 * it fills the extra bytes from anything left over after the known fields.
 */
package com.almworks.license.discovery;

import com.almworks.util.net.NetworkMessage;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

class LicenseDiscoveryMessage extends NetworkMessage {
  private boolean myDiscoveryInitiator;
  private int myCustomerId;
  private List<InetAddress> mySystemAddresses;
  private InetAddress myPrimaryAddress;
  private long myStartTime;
  /**
   * Bytes that follow the user name in a received message; null when none remain.
   */
  private byte[] myExtraBytes;
  private String myUserName;

  public int getCustomerId() {
    return myCustomerId;
  }

  public void setCustomerId(int customerId) {
    myCustomerId = customerId;
  }

  public boolean isDiscoveryInitiator() {
    return myDiscoveryInitiator;
  }

  public void setDiscoveryInitiator(boolean discoveryInitiator) {
    myDiscoveryInitiator = discoveryInitiator;
  }

  public List<InetAddress> getSystemAddresses() {
    return mySystemAddresses;
  }

  public void setSystemAddresses(Collection<InetAddress> systemAddresses) {
    mySystemAddresses = Collections15.arrayList(systemAddresses);
  }

  public InetAddress getPrimaryAddress() {
    return myPrimaryAddress;
  }

  public void setPrimaryAddress(InetAddress primaryAddress) {
    myPrimaryAddress = primaryAddress;
  }

  public void setExtraBytes(byte[] extraBytes) {
    myExtraBytes = extraBytes;
  }

  public byte[] getExtraBytes() {
    return myExtraBytes;
  }

  public long getStartTime() {
    return myStartTime;
  }

  public void setStartTime(long startTime) {
    myStartTime = startTime;
  }

  public String getUserName() {
    return myUserName;
  }

  public void setUserName(String userName) {
    myUserName = userName;
  }
}
