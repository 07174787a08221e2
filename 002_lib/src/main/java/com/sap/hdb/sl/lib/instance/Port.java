/*
 * Holds a port number as an unchecked string. Only the string constructor rejects null; the
 * no-argument constructor and set still allow it.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;

public class Port {

    protected String port = null;

    public Port() {
    }

    public Port(String port) {
        if (port == null) {
            throw new HdbException("Port number is null");
        }
        this.set(port);
    }

    public String get() {
        return this.port;
    }

    public void set(String port) {
        this.port = port;
    }
}
