/*
 * Checks and runs Groovy scripts that log in through a Playwright page. Both public entry points
 * reject empty source, pass it through the sanitizer, and compile it with a fresh
 * GroovyClassLoader built on the shared CONFIG, so every script gets CSSGroovyScript as its base
 * class. validate only parses the script, with an empty binding, while evaluate runs it with url,
 * username, password, page and properties bound as variables. Exceptions from parsing or running
 * are rethrown as MigrationBrowserException, so callers handle one exception type.
 */
package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Page;

import jaltenix.css.core.script.CSSGroovyBinding;
import jaltenix.css.core.script.CSSGroovyScript;
import jaltenix.css.core.script.CSSGroovyScriptSanitizer;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * Utility class to validate and evaluate a Groovy script that performs browser-based login against an application.
 */
public final class BrowserLoginScriptEvaluator {
  
  //----------------------------------------------------------------------------------------------
  // Static Fields
  //----------------------------------------------------------------------------------------------
  
  private static final FlexLogger LOG = FlexLogger.getLogger(
          BrowserLoginScriptEvaluator.class.getName());
  
  /**
   * Shared by every class loader and shell created here; nothing after the static block changes
   * it.
   */
  private static final CompilerConfiguration CONFIG = new CompilerConfiguration();
  
  static {
    // Scripts compiled with this configuration extend CSSGroovyScript rather than
    // groovy.lang.Script, so its members can be called directly from script code.
    CONFIG.setScriptBaseClass(CSSGroovyScript.class.getCanonicalName());
  }
  
  //----------------------------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------------------------
  
  /**
   * Private constructor to prevent instantiation.
   */
  private BrowserLoginScriptEvaluator() {
  }
  
  //----------------------------------------------------------------------------------------------
  // Public Static Methods
  //----------------------------------------------------------------------------------------------
  
  /**
   * Parses the browser-login Groovy script without executing it.
   *
   * @param pScriptCode the Groovy source code to validate
   *
   * @throws MigrationBrowserException if the script is empty, fails sanitization, or has syntax errors
   */
  public static void validate(final String pScriptCode) {
    final String methodName = "validate";
    LOG.logFinerEntering(methodName);
    
    // Checked before sanitizing so an empty script fails with its own message rather than a
    // sanitizer or parser error.
    if (FlexCommonUtils.isEmpty(pScriptCode)) {
      throw new MigrationBrowserException("Browser login script is empty");
    }
    
    // A script the sanitizer rejects fails here with the sanitizer's message and is never
    // compiled.
    final String script = sanitizeGroovyScript(pScriptCode);
    
    try {
      final ClassLoader cl = BrowserLoginScriptEvaluator.class.getClassLoader();
      // A new loader for each call, so classes compiled from one script are not kept for later
      // calls.
      final GroovyClassLoader loader = new GroovyClassLoader(cl, CONFIG);
      final GroovyShell shell = new GroovyShell(loader, new CSSGroovyBinding(), CONFIG);
      // parse compiles without running, and no variables are bound, so validation never touches a
      // browser.
      final Script parsed = shell.parse(script);
      
      if (parsed == null) {
        throw new MigrationBrowserException("Browser login Groovy script failed to parse");
      }
    } catch (final MigrationBrowserException e) {
      // Rethrown unchanged so its specific message is not wrapped again by the generic catch
      // below.
      throw e;
    } catch (final Exception e) {
      throw new MigrationBrowserException("Browser login Groovy script failed", e);
    }
    
    LOG.logFinerExiting(methodName);
  }
  
  /**
   * Executes the provided Groovy script using the given URL, username, password and Playwright {@link Page}.
   *
   * @param pScriptCode            the Groovy source code to execute
   * @param pUrl                   the login URL
   * @param pUsername              the username
   * @param pPassword              the password
   * @param pPage                  the Playwright page
   * @param pEnvironmentProperties the environment properties exposed to the script
   */
  public static void evaluate(final String pScriptCode, final String pUrl, final String pUsername, final String pPassword, final Page pPage, final Map<String, Serializable> pEnvironmentProperties) {
    // Same as the seven-argument overload with a null list of extra secure values.
    evaluate(pScriptCode, pUrl, pUsername, pPassword, pPage, pEnvironmentProperties, null);
  }
  
  public static void evaluate(final String pScriptCode, final String pUrl, final String pUsername, final String pPassword, final Page pPage, final Map<String, Serializable> pEnvironmentProperties, final List<String> pSecureValues) {
    final String methodName = "evaluate";
    LOG.logFinerEntering(methodName);
    
    if (FlexCommonUtils.isEmpty(pScriptCode)) {
      throw new MigrationBrowserException("Browser login script is empty");
    }
    
    final String script = sanitizeGroovyScript(pScriptCode);
    final CSSGroovyBinding binding = new CSSGroovyBinding();
    // Scripts refer to these variable names, so renaming one breaks existing scripts.
    binding.setVariable("url", pUrl);
    binding.setVariable("username", pUsername);
    binding.setVariable("password", pPassword);
    binding.setVariable("page", pPage);
    
    // Copying then wrapping gives the script a snapshot it cannot modify: later changes to the
    // caller's map are not seen, and a null map becomes an empty one so scripts can still read
    // properties.
    final Map<String, Serializable> properties = (pEnvironmentProperties != null) ? Collections.unmodifiableMap(new HashMap<>(pEnvironmentProperties)) : Collections.emptyMap();
    
    binding.setVariable("properties", properties);
    // Both calls run before the shell is built, so the binding already holds these values when
    // script code starts.
    binding.captureSecureValues(properties);
    binding.addSecureValues(pSecureValues);
    
    try {
      final ClassLoader cl = BrowserLoginScriptEvaluator.class.getClassLoader();
      final GroovyClassLoader loader = new GroovyClassLoader(cl, CONFIG);
      final GroovyShell shell = new GroovyShell(loader, binding, CONFIG);
      
      // Compiles and runs in one step; exceptions thrown by script code, including failed
      // Playwright calls on page, reach the catch below.
      shell.evaluate(script);
    } catch (final MigrationBrowserException e) {
      throw e;
    } catch (final Exception e) {
      throw new MigrationBrowserException("Browser login Groovy script failed", e);
    }
    
    LOG.logFinerExiting(methodName);
  }
  
  //----------------------------------------------------------------------------------------------
  // Private Static Methods
  //----------------------------------------------------------------------------------------------
  
  static String sanitizeGroovyScript(String pScriptCode) {
    try {
      return CSSGroovyScriptSanitizer.sanitize(pScriptCode);
    } catch (FlexRuntimeException e) {
      // Only the message is carried over; the original exception is not attached as the cause.
      throw new MigrationBrowserException(e.getMessage());
    }
  }
  
}
