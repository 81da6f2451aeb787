// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.net;

import java.net.InetAddress;

public interface MessageTransportData {
  InetAddress getSourceAddress();
}
