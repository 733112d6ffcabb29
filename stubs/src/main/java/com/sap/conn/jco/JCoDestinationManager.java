package com.sap.conn.jco;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stand-in for SAP JCo: hands out the destinations that are described by
 * {@code <name>.jcoDestination} properties files in the working directory.
 */
public final class JCoDestinationManager {

    /** Reads the destination of the given name from its destination file. */
    public static JCoDestination getDestination(String destinationName)
            throws JCoException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(
                Path.of(destinationName + ".jcoDestination"))) {
            properties.load(reader);
        } catch (IOException e) {
            throw new JCoException("Destination " + destinationName
                    + " cannot be read: " + e);
        }
        return new StandInDestination(destinationName, properties);
    }

    private JCoDestinationManager() {
    }
}
