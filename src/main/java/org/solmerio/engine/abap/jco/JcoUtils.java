package org.solmerio.engine.abap.jco;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;

import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/**
 * Utility class to provide helper methods that are independent of the processor
 * instance.
 */
public final class JcoUtils {

    /** RFC function name of the /CQSE/GET_TEAMSCALE_EXPORT function module */
    public static final String FUNCTION_GET_TEAMSCALE_EXPORT = "/CQSE/GET_TEAMSCALE_EXPORT";
    /** RFC function name of the /CQSE/GET_SOLMERIO_CODE_EXPORT function module */
    private static final String FUNCTION_GET_SOLMERIO_CODE_EXPORT = "/CQSE/GET_SOLMERIO_CODE_EXPORT";

    /** RFC function name of the /CQSE/GET_SOLMERIO_TGA_EXPORT function module */
    private static final String FUNCTION_GET_SOLMERIO_TGA_EXPORT = "/CQSE/GET_SOLMERIO_TGA_EXPORT";

    /** RFC function name of the /CQSE/RESTART_SCOV function module */
    public static final String FUNCTION_RESTART_SCOV = "/CQSE/RESTART_SCOV";

    /** RFC function name of the /CQSE/SCHEDULE_BTC_TS_EXPORT function module */
    public static final String FUNCTION_SCHEDULE_BTC_TS_EXPORT = "/CQSE/SCHEDULE_BTC_TS_EXPORT";

    /** RFC function name of the /CQSE/GET_ASYNC_TS_EXP_RESULT function module */
    public static final String FUNCTION_GET_ASYNC_TS_EXP_RESULT = "/CQSE/GET_ASYNC_TS_EXP_RESULT";

    /**
     * Returns a JCo destination for the given destination name. If the
     * destination name cannot be retrieved from JCo, a {@link SolmeRioException}
     * will be thrown.
     */
    public static JCoDestination getJcoDestination(String destinationName)
            throws SolmeRioException {
        JCoDestination destination;
        try {
            destination = JCoDestinationManager.getDestination(destinationName);
        } catch (JCoException e) {
            throw new SolmeRioException("Unable to retrieve destination "
                    + destinationName, e);
        }
        return destination;
    }

    /**
     * Returns a RFC function that can be executed with the specified JCo
     * destination. For this, the function name is looked up in the SAP system.
     * If the function does not exist in the system, a {@link SolmeRioException}
     * is thrown containing the name of the requested function.
     *
     * For backwards compatibility, also the legacy function names
     * Z_CQSE_TEAMSCALE_EXPORT, Z_CQSE_ABAP_EXPORT_FULL and Z_CQSE_TGA_EXPORT
     * are detected automatically and returned in case no function on the
     * namespaced name is found.
     */
    public static JCoFunction getJcoFunction(JCoDestination destination,
            String functionName) throws SolmeRioException {

        JCoFunction function;
        // Only the three export functions have a legacy name; for all other names this is null and
        // only the given name is looked up.
        String legacyFunctionName = getLegacyFunctionName(functionName);
        try {
            JCoRepository repository = destination.getRepository();
            if (legacyFunctionName != null) {
                function = getFunctionOrAlternativeLegacyFunction(repository,
                        functionName, legacyFunctionName);
            } else {
                function = repository.getFunction(functionName);
            }
        } catch (JCoException e) {
            throw new SolmeRioException(
                    "Unable to access SAP system for RFC function execution. This could be caused by incorrect credentials.",
                    e);
        }

        // A null result means neither the requested name nor, if present, its legacy alternative
        // resolved in the repository.
        if (function == null) {
            String legacyFunctionMessage = "";
            if (legacyFunctionName != null) {
                legacyFunctionMessage = ", nor its legacy alternative "
                        + legacyFunctionName;
            }
            throw new SolmeRioException("Function " + functionName
                    + " not found in SAP system" + legacyFunctionMessage + ".");

        }
        return function;
    }

    /**
     * The namespaced name is tried first. An exception from that lookup is swallowed, while an
     * exception from the legacy lookup propagates. If both lookups return null, null is returned
     * and the caller reports both names.
     */
    private static JCoFunction getFunctionOrAlternativeLegacyFunction(
            JCoRepository repository, String preferredFunction,
            String legacyFunction) throws JCoException {
        try {
            JCoFunction function = repository.getFunction(preferredFunction);
            if (function != null) {
                return function;
            }
        } catch (JCoException e) {
            // Fall-through: try to load the legacy function directly. If that
            // fails as well, its exception is propagated.
        }
        // This is reached when the preferred function was not found or its lookup threw.
        return repository.getFunction(legacyFunction);
    }

    /**
     * The case labels must stay compile-time constants for the string switch, which is why these
     * are static final fields.
     */
    private static String getLegacyFunctionName(String functionName) {
        return switch (functionName) {
        case FUNCTION_GET_TEAMSCALE_EXPORT -> "Z_CQSE_TEAMSCALE_EXPORT";
        case FUNCTION_GET_SOLMERIO_CODE_EXPORT -> "Z_CQSE_ABAP_EXPORT_FULL";
        case FUNCTION_GET_SOLMERIO_TGA_EXPORT -> "Z_CQSE_TGA_EXPORT";
        default -> null;
        };
    }

    /** Formats a certificate string in a single line */
    public static String formatCertificateInSingleLine(
            String certificateString) {
        // Remove start and end tags
        String singleLineCertificateString = certificateString.replaceAll(
                "-+(BEGIN|END) CERTIFICATE-+", "");

        // Remove line breaks
        singleLineCertificateString = StringUtils
                .replaceLineBreaks(singleLineCertificateString, "");
        // With the start and end tags and the line breaks removed, "-----BEGIN
        // CERTIFICATE-----\nMIIB\nAbc\n-----END CERTIFICATE-----" becomes "MIIBAbc".
        return singleLineCertificateString;
    }

    /**
     * Validates that the given JCo destination can be connected to and
     * verifies that the TeamScale RFC functions of the connector are available
     * on the SAP system.
     *
     * If dependent on the <code>executeFullSynchronizationAsynchronously</code>
     * configuration, also checks whether the RFC function for asynchronous full
     * synchronization is available.
     *
     * Returns a message in case the SAP system was not accessible or the RFC
     * functions not available, otherwise returns <code>null</code>.
     */
    public static String validateTeamscaleConnectorIsAvailableOnSapSystem(
            String jcoConnectionName, boolean executeFullSynchronizationAsynchronously)
            throws SolmeRioException {
        JCoDestination destination = getJcoDestination(jcoConnectionName);
        String message = null;
        // Destination lookup and ping failures are thrown, while missing RFC functions are
        // reported through the returned message.
        try {
            destination.ping();
        } catch (JCoException e) {
            throw new SolmeRioException(
                    "Unable to ping destination " + jcoConnectionName, e);
        }

        try {
            // getJcoFunction also throws SolmeRioException when the repository cannot be accessed,
            // so that case also produces the "must be deployed" message.
            getJcoFunction(destination, FUNCTION_GET_TEAMSCALE_EXPORT);
        } catch (SolmeRioException e) {
            message = "RFC function " + FUNCTION_GET_TEAMSCALE_EXPORT
                    + " not available in SAP system. Teamscale Connector for SAP AS ABAP must be deployed on SAP system first.";
            // This returns early so the asynchronous function is only checked when the base export
            // function exists.
            return message;
        }

        // A null message here means the synchronous setup is complete.
        if (!executeFullSynchronizationAsynchronously) {
            return message;
        }

        try {
            // The scheduling function has no legacy name, so only the namespaced name is looked
            // up.
            getJcoFunction(destination, FUNCTION_SCHEDULE_BTC_TS_EXPORT);
        } catch (SolmeRioException e) {
            message = "RFC function " + FUNCTION_SCHEDULE_BTC_TS_EXPORT
                    + " not available in SAP system. Teamscale Connector for SAP AS ABAP requires to be updated on the SAP system.";
        }

        return message;
    }

    /** Returns the version of the JCo library */
    public static String getJcoVersion() {
        return JCo.getVersion();
    }

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private JcoUtils() {
        throw new UtilsInstantiationNotSupportedException();
    }

}
