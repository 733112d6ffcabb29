package com.sap.conn.jco;

/** Stand-in for SAP JCo: facts about the library. */
public final class JCo {

    /** Returns the stand-in's version, from its jar's manifest. */
    public static String getVersion() {
        return JCo.class.getPackage().getImplementationVersion();
    }

    private JCo() {
    }
}
