package com.sap.conn.jco;

/** Stand-in for SAP JCo: the repository of RFC functions of an SAP system. */
public interface JCoRepository {

    /** Returns the RFC function of the given name, or null when the system has none. */
    JCoFunction getFunction(String functionName) throws JCoException;
}
