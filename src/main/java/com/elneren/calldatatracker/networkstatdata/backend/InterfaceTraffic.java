/*
 * Holds the most recent sent and received byte counts read for one network interface, keyed by a
 * name fixed at construction.
 */
package com.elneren.calldatatracker.networkstatdata.backend;

public class InterfaceTraffic {
  private String interfaceName;
  private long bytesSent = 0;
  private long bytesReceived = 0;

  public InterfaceTraffic(String interfaceName) {
    this.interfaceName = interfaceName;
  }

  /**
   * Every accessor is synchronized on the instance, so a reader never sees a partly written long
   * value.
   */
  public synchronized long getBytesSent() {
    return bytesSent;
  }

  public synchronized void setBytesSent(long bytesSent) {
    this.bytesSent = bytesSent;
  }

  public synchronized long getBytesReceived() {
    return bytesReceived;
  }

  public synchronized void setBytesReceived(long bytesReceived) {
    this.bytesReceived = bytesReceived;
  }

  public synchronized String getInterfaceName() {
    return interfaceName;
  }
}
