package com.sap.conn.jco;

/** Stand-in for SAP JCo: an RFC function found in the SAP system's repository. */
public interface JCoFunction {
}
