/*
 * Holds the descriptive data of one instance: its type, number, version, host, connection user and
 * database port. Each constructor sets only the fields it receives and defaults the host to
 * "localhost" unless a host is passed. The host and connection user can be changed later through
 * setters.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.user.User;

public class Instance {

  public enum Type {
    ASCS, D, DVEBMGS, ERS, G, HDB, J, JC, SCS, SMDA, TRX, W
  }

  public enum ServiceName {
    NAMESERVER, INDEXSERVER, STATISTICSSERVER, XSENGINE, SCRIPTSERVER, DPSERVER, DOCSTORE, ESSERVER
  }

  private Type type = null;
  private InstanceNumber number = null;
  private HdbVersion version = null;
  private Hostname hostname = null;
  /**
   * Null until setConnectUser is called; no constructor sets it.
   */
  private User connectUser = null;
  /**
   * Set only by the public constructor that takes a DatabasePort.
   */
  private DatabasePort port = null;

  protected Instance(final Type type) {
    this.type = type;
    this.hostname = new Hostname("localhost");
  }

  protected Instance(final Type type, final InstanceNumber number) {
    this.type = type;
    this.number = number;
    this.hostname = new Hostname("localhost");
  }

  protected Instance(final Type type, final InstanceNumber instanceNumber, final HdbVersion version,
      final Hostname host) {
    // Chaining first sets the host to "localhost", then the given host replaces it, even when that
    // host is null.
    this(type, instanceNumber);
    this.version = version;
    this.hostname = host;
  }

  protected Instance(final Type type, final InstanceNumber number, final Hostname host) {
    this.type = type;
    this.number = number;
    this.hostname = host;
  }

  public Instance(final Type type, final DatabasePort port) {
    this.type = type;
    this.port = port;
    this.hostname = new Hostname("localhost");
  }

  public Type getType() {
    return type;
  }

  public InstanceNumber getNumber() {
    return number;
  }

  public HdbVersion getVersion() {
    return version;
  }

  public Hostname getHostname() {
    return hostname;
  }

  public User getConnectUser() {
    return connectUser;
  }

  public void setHostname(final Hostname hostname) {
    this.hostname = hostname;
  }

  public void setConnectUser(final User user) {
    this.connectUser = user;
  }

}
