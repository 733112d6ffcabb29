import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.solmerio.engine.abap.jco.JcoReflectionUtils;
import org.solmerio.engine.abap.jco.JcoUtils;
import org.solmerio.engine.core.core.SolmeRioException;

/** Example: checks JCo and the JCo destination that the first argument names. */
public class ConnectorCheck {

    /** Prints whether JCo is usable, its version and the connector check's results. */
    public static void main(String[] args) throws Exception {
        System.out.println("JCo usable: " + JcoReflectionUtils.isJCoLibraryLoaded());
        System.out.println("JCo version: " + JcoUtils.getJcoVersion());
        // JcoUtils' connector check, found by the end of its name
        Method check = Arrays.stream(JcoUtils.class.getMethods())
                .filter(method -> method.getName().endsWith("ConnectorIsAvailableOnSapSystem"))
                .findFirst().orElseThrow();
        for (boolean async : new boolean[] {false, true}) {
            String result;
            try {
                String message = (String) check.invoke(null, args[0], async);
                result = message == null ? "connector available" : message;
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof SolmeRioException)) {
                    throw e;
                }
                result = "SolmeRioException: " + e.getCause().getMessage();
            }
            System.out.println("Connector check, " + (async ? "asynchronous: " : "synchronous: ") + result);
        }
    }
}
