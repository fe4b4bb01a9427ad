/*
 * Runs DoCloudScopeAction against a BrowserDriver built as a dynamic proxy. The proxy records the
 * first argument of each call, or the method name for calls without arguments. It answers true to
 * every boolean method and returns fixed values from getElementAttribute. The assertions then
 * check which selectors the action used.
 */
package jaltenix.css.oracle.cloud.migration.impl.browser.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.migration.playwright.BrowserDriver;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DoCloudScopeActionTest {

    @Test
    void scopeWithoutTheSecondaryEntityPartsSetsOnlyThePrimaryEntity() {
        // A page on which every element exists and the dropdown shows the chosen entity
        List<String> selectors = new ArrayList<>();
        BrowserDriver driver = (BrowserDriver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BrowserDriver.class},
                (proxy, method, args) -> {
                    // The recorded first argument is usually the selector, which is what the
                    // assertions search.
                    selectors.add(String.valueOf(args == null ? method.getName() : args[0]));
                    if (method.getReturnType() == boolean.class) {
                        return true;
                    }
                    // Asking for the id attribute returns scope:soc1::content, and any other
                    // attribute returns Main Ledger; all other non-boolean methods return null.
                    return method.getName().equals("getElementAttribute") ? ("id".equals(args[1]) ? "scope:soc1::content" : "Main Ledger") : null;
                });

        // The value has three pipe-separated parts: Manage Locations, Main Ledger and
        // p1:q1:value00.
        new DoCloudScopeAction().run(driver, null, "Manage Locations|Main Ledger|p1:q1:value00", null, null);

        assertTrue(selectors.contains("id=scope:soc1::content"), selectors.toString());
        // No selector may contain :soc1j_id_1.
        assertFalse(selectors.stream().anyMatch(selector -> selector.contains(":soc1j_id_1")), selectors.toString());
    }
}
