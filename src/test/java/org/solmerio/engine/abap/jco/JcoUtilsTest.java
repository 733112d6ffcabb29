/*
 * Tests JcoUtils against destinations that write() stores as properties files in the working
 * directory, where each file lists the RFC functions its system has. Some JcoUtils members are
 * reached by reflection: the export function's name through a field pattern, its legacy name
 * through getLegacyFunctionName and the connector check through its name ending. Failures are
 * checked as SolmeRioException messages.
 */
package org.solmerio.engine.abap.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.solmerio.engine.core.core.SolmeRioException;

/** Tests {@link JcoUtils} against the JCo stand-in, with destination files that the tests write. */
class JcoUtilsTest {
    /**
     * Credentials only, without a host, so pinging such a destination fails.
     */
    private static final String LOGON = "jco.client.user=u\njco.client.passwd=p\n";
    private static final String SYSTEM = "jco.client.ashost=localhost\n" + LOGON;
    private static final String SCHEDULE = JcoUtils.FUNCTION_SCHEDULE_BTC_TS_EXPORT;
    /** The public export function, which has a legacy name. */
    private static final String EXPORT = Arrays.stream(JcoUtils.class.getFields()).map(field -> {
        try {
            return (String) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }).filter(name -> name.matches(".*/GET_.*_EXPORT")).findFirst().orElseThrow();

    @Test
    void getJcoDestination() throws Exception {
        assertNotNull(JcoUtils.getJcoDestination(write("present", SYSTEM)));
        assertMessage("Unable to retrieve destination absent", () -> JcoUtils.getJcoDestination("absent"));
    }

    @Test
    void getJcoFunctionFallsBackToLegacyName() throws Exception {
        String legacyName = legacy();
        // This destination lists only the legacy name, so finding the function proves the
        // fallback.
        JCoDestination legacyOnly = JcoUtils.getJcoDestination(write("legacy", SYSTEM, legacyName));
        assertNotNull(JcoUtils.getJcoFunction(legacyOnly, EXPORT));

        JCoFunction namespaced = new JCoFunction() { };
        JCoFunction legacy = new JCoFunction() { };
        // When both names resolve, the result of the namespaced lookup is returned.
        assertSame(namespaced, JcoUtils.getJcoFunction(
                destination(name -> name.equals(EXPORT) ? namespaced : legacy), EXPORT));
        // A JCoException on the namespaced name also leads to the legacy lookup; the lambda works
        // because JCoRepository has a single method.
        assertSame(legacy, JcoUtils.getJcoFunction(destination(name -> {
            if (name.equals(EXPORT)) {
                throw new JCoException("lookup failed");
            }
            return name.equals(legacyName) ? legacy : null;
        }), EXPORT));
    }

    @Test
    void getJcoFunctionReportsMissingFunctionsAndCredentials() throws Exception {
        JCoDestination empty = JcoUtils.getJcoDestination(write("empty", SYSTEM));
        // Only the export function's message names a legacy alternative.
        assertMessage("Function " + EXPORT + " not found in SAP system, nor its legacy alternative "
                + legacy() + ".", () -> JcoUtils.getJcoFunction(empty, EXPORT));
        assertMessage("Function " + SCHEDULE + " not found in SAP system.",
                () -> JcoUtils.getJcoFunction(empty, SCHEDULE));

        // User without password: getRepository fails, and JcoUtils reports it as a credentials
        // problem.
        JCoDestination noPassword = JcoUtils.getJcoDestination(
                write("nopassword", "jco.client.user=u\n", SCHEDULE));
        assertMessage("Unable to access SAP system for RFC function execution."
                + " This could be caused by incorrect credentials.",
                () -> JcoUtils.getJcoFunction(noPassword, SCHEDULE));
    }

    @Test
    void formatCertificateInSingleLine() {
        // All three kinds of line break and the BEGIN and END lines are dropped, leaving the
        // certificate body on one line.
        assertEquals("MIIBAbcDef+/=", JcoUtils.formatCertificateInSingleLine(
                "-----BEGIN CERTIFICATE-----\r\nMIIB\nAbc\rDef+/=\n-----END CERTIFICATE-----\n"));
    }

    @Test
    void connectorCheckSaysWhatIsMissing() throws Exception {
        String full = write("full", SYSTEM, EXPORT + "," + SCHEDULE);
        // Null means the connector is available, here both synchronously and asynchronously.
        assertNull(check(full, false));
        assertNull(check(full, true));

        // With only the legacy export name, the synchronous check passes, but the asynchronous one
        // also needs the scheduling function.
        String synchronous = write("synchronous", SYSTEM, legacy());
        assertNull(check(synchronous, false));
        String message = check(synchronous, true);
        assertTrue(message.startsWith("RFC function " + SCHEDULE + " not available in SAP system.")
                && message.endsWith("requires to be updated on the SAP system."), message);

        // With the scheduling function but no export function at all, the asynchronous check asks
        // for a deployment.
        message = check(write("bare", SYSTEM, SCHEDULE), true);
        assertTrue(message.startsWith("RFC function " + EXPORT + " not available in SAP system.")
                && message.endsWith("must be deployed on SAP system first."), message);

        // No file named none.jcoDestination exists, so the destination cannot be read.
        assertMessage("Unable to retrieve destination none", () -> check("none", false));
        assertMessage("Unable to ping destination nohost", () -> check(write("nohost", LOGON, EXPORT), false));
    }

    @Test
    void getJcoVersion() {
        // Passes only when the implementation version in the jar's manifest, which JCo.getVersion
        // returns, equals this system property.
        assertEquals(System.getProperty("jco.standin.version"), JcoUtils.getJcoVersion());
    }

    /** Calls the connector check, passing on what it throws. */
    private static String check(String destinationName, boolean async) throws Exception {
        // Found by the end of its name, as in the example program; InvocationTargetException is
        // unwrapped so that callers see the exception JcoUtils itself threw.
        Method check = Arrays.stream(JcoUtils.class.getMethods())
                .filter(method -> method.getName().endsWith("ConnectorIsAvailableOnSapSystem"))
                .findFirst().orElseThrow();
        try {
            return (String) check.invoke(null, destinationName, async);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Writes a destination file with the given properties and RFC functions. */
    private static String write(String name, String properties, String... functions) throws Exception {
        // The file goes to the working directory, where JCoDestinationManager looks; with no
        // functions the list is empty and no lookup matches.
        Files.writeString(Path.of(name + ".jcoDestination"),
                properties + "jco.standin.functions=" + String.join(",", functions));
        return name;
    }

    private static JCoDestination destination(JCoRepository repository) {
        // ping does nothing, so only the given repository decides what getJcoFunction returns.
        return new JCoDestination() {
            @Override
            public void ping() {
            }

            @Override
            public JCoRepository getRepository() {
                return repository;
            }
        };
    }

    private static String legacy() throws Exception {
        // Asks JcoUtils for the legacy name instead of hard-coding it, so the tests follow its
        // mapping.
        Method legacy = JcoUtils.class.getDeclaredMethod("getLegacyFunctionName", String.class);
        legacy.setAccessible(true);
        return (String) legacy.invoke(null, EXPORT);
    }

    private static void assertMessage(String message, Executable call) {
        assertEquals(message, assertThrows(SolmeRioException.class, call).getMessage());
    }
}
