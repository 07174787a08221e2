/*
 * Stand-in for the database server (README, "Stand-ins"): the driver class name that the program
 * loads from the jar JDBC_PATH names (stubs/target/ngdbc.jar).
 */
package com.sap.db.jdbc;

import stubs.hdb.StandinDriver;

/**
 * The stand-in driver under the class name the program loads.
 */
public class Driver extends StandinDriver {
}
