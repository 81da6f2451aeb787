// Replacement for the maker's library class, written from this project's callers.
package com.almworks.util.net;

import java.io.IOException;

public abstract class NetworkMessageSpecification {
  private final Class<? extends NetworkMessage> myMessageClass;
  private final int myMaxLength;

  protected NetworkMessageSpecification(Class<? extends NetworkMessage> messageClass, int maxLength) {
    myMessageClass = messageClass;
    myMaxLength = maxLength;
  }

  public Class<? extends NetworkMessage> getMessageClass() {
    return myMessageClass;
  }

  public int getMaxLength() {
    return myMaxLength;
  }

  public abstract byte[] marshall(NetworkMessage message) throws IOException;

  // Throws IOException when the bytes are not a message of this kind.
  public abstract NetworkMessage unmarshall(byte[] message, MessageTransportData transportData) throws IOException;
}
