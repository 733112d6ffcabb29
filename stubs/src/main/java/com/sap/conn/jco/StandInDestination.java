/*
 * Answers from the destination file alone: ping only resolves the host and getRepository only
 * checks that user and password exist, where JCo contacts the SAP system.
 */
package com.sap.conn.jco;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for SAP JCo and the SAP system behind it: the system is what the
 * destination file says; nothing is connected to.
 */
final class StandInDestination implements JCoDestination, JCoRepository {
    private final String name;
    private final Properties properties;

    StandInDestination(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public void ping() throws JCoException {
        String host = properties.getProperty("jco.client.ashost");
        if (host == null) {
            throw new JCoException("No jco.client.ashost set for destination " + name);
        }
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new JCoException("Host " + host + " of destination " + name
                    + " is unknown");
        }
    }

    @Override
    public JCoRepository getRepository() throws JCoException {
        if (properties.getProperty("jco.client.user") == null
                || properties.getProperty("jco.client.passwd") == null) {
            throw new JCoException("Logon to destination " + name
                    + " failed: jco.client.user or jco.client.passwd missing");
        }
        return this;
    }

    @Override
    public JCoFunction getFunction(String functionName) {
        String functions = properties.getProperty("jco.standin.functions", "");
        if (Arrays.stream(functions.split(",")).map(String::trim)
                .anyMatch(functionName::equals)) {
            return new StandInFunction(functionName);
        }
        return null;
    }

    /** An RFC function that the destination file lists. */
    private record StandInFunction(String name) implements JCoFunction {
    }
}
