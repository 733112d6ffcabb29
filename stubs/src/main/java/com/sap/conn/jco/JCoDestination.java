package com.sap.conn.jco;

/** Stand-in for SAP JCo: a connection to an SAP system. */
public interface JCoDestination {

    /** Checks that the SAP system can be reached. */
    void ping() throws JCoException;

    /** Logs on to the SAP system and returns its repository of RFC functions. */
    JCoRepository getRepository() throws JCoException;
}
