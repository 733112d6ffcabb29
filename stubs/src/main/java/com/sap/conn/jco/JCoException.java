package com.sap.conn.jco;

/** Stand-in for SAP JCo: a failure of JCo or of the SAP system behind it. */
public class JCoException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Creates the exception with the given message. */
    public JCoException(String message) {
        super(message);
    }
}
