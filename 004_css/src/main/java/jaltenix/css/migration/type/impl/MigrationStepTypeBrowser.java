/*
 * Runs a migration step by driving a browser through named, registered actions. The constructor
 * configures the Playwright engine from the target environment and scans a default package, plus
 * an optional subclass package, for browser actions and for field-function actions. For each
 * action detail, executeBrowserAction evaluates the browser function and element through Groovy,
 * infers a function when none is given, runs the matching action, stores any value it reports in
 * the Groovy binding, and takes a screenshot after success or failure. Level pre- and
 * post-commands go through the same path, and match criteria try a registered field-function
 * action before the parent's logic. The current frame is kept here for actions to share between
 * calls.
 */
package jaltenix.css.migration.type.impl;

import com.microsoft.playwright.Frame;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserScreenshotCollector;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.PlaywrightDriver;
import jaltenix.css.migration.playwright.PlaywrightEngine;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BaseBrowserFieldFunctionAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRegistry;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.BrowserFieldFunctionActionRegistry;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

public class MigrationStepTypeBrowser extends MigrationStepType implements BrowserActionRunner {

    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepTypeBrowser.class.getName());
    private static final String BROWSER_ACTION_PACKAGE = "jaltenix.css.migration.type.impl.browser.action";
    private static final String BROWSER_FIELD_FUNCTION_ACTION_PACKAGE =
            "jaltenix.css.migration.type.impl.browser.field.function.action";

    private final Map<String, BaseBrowserAction> mRegisteredActions;
    private final Map<String, BaseBrowserFieldFunctionAction> mRegisteredFieldFunctionActions;
    /**
     * Field initializers run after the parent constructor returns, so getStepOutputDirectory and
     * getExecutionContext are usable here; the collector is declared first because the driver
     * below takes it.
     */
    private final BrowserScreenshotCollector mScreenshotCollector =
            new BrowserScreenshotCollector(getStepOutputDirectory());
    /**
     * The boolean argument is false when the marker file exists and true otherwise, checked once
     * per step instance.
     */
    private final PlaywrightDriver mUi = new PlaywrightDriver(getExecutionContext(),
            !new File("/prod/CMUnitTestHeadedMode.txt").exists(), mScreenshotCollector);
    private Frame mCurrentFrame;

    public MigrationStepTypeBrowser(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding,
            MigrationObject pMigrationObject, MigrationExecutionContext pExecutionContext,
            List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);

        PlaywrightEngine engine = mUi.getEngine();
        engine.setEnvironmentProperties(
                getExecutionContext().getTargetEnvironment().getProperties());
        engine.setSecureValues(getExecutionContext().getTargetEnvironment().getSecureValues());
        // Wrapped in ArrayList because List.of is immutable and a subclass package may be appended
        // below.
        List<String> actionPackageNames = new ArrayList<>(List.of(BROWSER_ACTION_PACKAGE));
        List<String> fieldFunctionActionPackageNames =
                new ArrayList<>(List.of(BROWSER_FIELD_FUNCTION_ACTION_PACKAGE));
        String additionalBrowserActionPackage = getAdditionalBrowserActionPackageToScan();
        if (FlexCommonUtils.isNotEmpty(additionalBrowserActionPackage)) {
            actionPackageNames.add(additionalBrowserActionPackage);
        }
        String additionalFieldFunctionPackage = getAdditionalFieldFunctionActionPackageToScan();
        if (FlexCommonUtils.isNotEmpty(additionalFieldFunctionPackage)) {
            fieldFunctionActionPackageNames.add(additionalFieldFunctionPackage);
        }
        // Each registry maps an action key to one action instance, and that same instance serves
        // every call for the key during this step.
        mRegisteredActions = BrowserActionRegistry.scan(actionPackageNames);
        mRegisteredFieldFunctionActions = BrowserFieldFunctionActionRegistry.scan(fieldFunctionActionPackageNames);
    }

    // Hooks for a subclass to add a package to scan for its own actions.
    protected String getAdditionalBrowserActionPackageToScan() {
        return null;
    }

    /**
     * Returning null or an empty name adds no field-function package.
     */
    protected String getAdditionalFieldFunctionActionPackageToScan() {
        return null;
    }

    @Override
    public String resolveActionValue(ActionDetailContext pCtx) {
        return super.resolveActionValue(pCtx);
    }

    @Override
    protected boolean shouldUseConstantValueAsActionValue(ActionDetailContext pCtx) {
        // A browser function containing FROM_X, such as FIND_FROM_X, keeps the constant value from
        // being used as the action value; every other function allows it.
        return !isConstantValueUsedAsFindStartRow(pCtx.actionDetail());
    }

    private static boolean isConstantValueUsedAsFindStartRow(ActionDetail pActionDetail) {
        String browserFunction = pActionDetail.getBrowserFunction();
        return FlexCommonUtils.isNotEmpty(browserFunction) && browserFunction.contains("FROM_X");
    }

    @Override
    public ResolvedValue resolveValueAndSelector(String pResolved, String pDefaultSelector) {
        // Splits "value|selector" at the first pipe only, trimming both sides: "ABC | #name" gives
        // value ABC and selector #name, "ABC|" falls back to the default selector, and "a|b|c"
        // keeps b|c as the selector. Empty input gives the default selector with a null value.
        if (FlexCommonUtils.isEmpty(pResolved)) {
            return new ResolvedValue(pDefaultSelector, null);
        }
        if (pResolved.contains("|")) {
            String[] parts = pResolved.split("\\|", 2);
            String value = parts[0].trim();
            String selector = parts[1].trim();
            if (selector.isEmpty()) selector = pDefaultSelector;
            return new ResolvedValue(selector, value);
        }
        return new ResolvedValue(pDefaultSelector, pResolved.trim());
    }

    @Override
    protected String getLoopField(ActionDetail pDetail) {
        return pDetail.getBrowserFunction();
    }

    @Override
    protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, String pActionDetailValue) {
        return executeBrowserAction(getBrowserDriver(), pCtx, pActionDetailValue);
    }

    @Override
    protected void runPreCommands(MigrationLevel pLevel) {
        final String methodName = "runPreCommands";
        super.runPreCommands(pLevel);
        // The parent's pre-commands still run for a skipped level, since super is called first.
        if (isSkipProcessingLevelFunction(pLevel)) {
            LOG.logFine(methodName, "Skipping BrowserPreCommand for level {0} due to processLevelFunction", pLevel);
            return;
        }
        if (FlexCommonUtils.isEmpty(pLevel.getLevelActions())) return;
        // Only the first enabled level action that has pre-commands contributes; a null enabled
        // flag counts as enabled, and pre-commands on later actions are ignored.
        LevelAction actionWithPre = pLevel.getLevelActions().stream()
                .filter(la -> !Boolean.FALSE.equals(la.getEnabledFlag()))
                .filter(la -> la.getBrowserPreCommand() != null && !la.getBrowserPreCommand().isEmpty())
                .findFirst()
                .orElse(null);
        if (actionWithPre == null) return;
        List<ActionDetail> preCommands = actionWithPre.getBrowserPreCommand();
        // Commands run in ascending sequence number, each with a context holding null and empty
        // entries in place of record data.
        preCommands.stream().sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
                .forEach(ad -> {
                    ActionDetailContext actionDetailCtx = new ActionDetailContext(ad, null, null, Map.of(),
                            actionWithPre, pLevel, List.of(), this::runGroovy);
                    LOG.logFiner(methodName, "Running BrowserPreCommand {0} {1}", pLevel, ad);
                    String resolvedValue = resolveActionValue(actionDetailCtx);
                    // Unlike post-commands, pre-commands apply the translate function first, so
                    // the result variable it sets is bound before the action runs.
                    handleTranslateFunction(actionDetailCtx, resolvedValue);
                    executeBrowserAction(getBrowserDriver(), actionDetailCtx, resolvedValue);
                });
    }

    @Override
    protected void runPostCommands(MigrationLevel pLevel) {
        final String methodName = "runPostCommands";
        super.runPostCommands(pLevel);
        if (isSkipProcessingLevelFunction(pLevel)) {
            LOG.logFine(methodName, "Skipping BrowserPostCommand for level {0} due to processLevelFunction",
                    pLevel);
            return;
        }
        if (FlexCommonUtils.isEmpty(pLevel.getLevelActions())) return;
        LevelAction actionWithPost = pLevel.getLevelActions().stream()
                .filter(la -> !Boolean.FALSE.equals(la.getEnabledFlag()))
                .filter(la -> la.getBrowserPostCommand() != null && !la.getBrowserPostCommand().isEmpty())
                .findFirst()
                .orElse(null);
        if (actionWithPost == null) return;
        List<ActionDetail> postCommands = actionWithPost.getBrowserPostCommand();
        postCommands.stream().sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
                .forEach(ad -> {
                    ActionDetailContext actionDetailCtx = new ActionDetailContext(ad, null, null, Map.of(),
                            actionWithPost, pLevel, List.of(), this::runGroovy);
                    LOG.logFiner(methodName, "Running BrowserPostCommand {0} {1}", pLevel, ad);
                    executeBrowserAction(getBrowserDriver(), actionDetailCtx, resolveActionValue(actionDetailCtx));
                });
    }

    protected ActionDetailResponse executeBrowserAction(BrowserDriver pDriver, ActionDetailContext pCtx,
            String pActionDetailValue) {
        ActionDetailResponse response = new ActionDetailResponse();
        // The function text is itself a Groovy expression; FIND functions and DO_LOV receive the
        // element unevaluated, while every other function, including a null one, gets the element
        // evaluated by Groovy.
        String function = (String) runGroovy(pCtx.actionDetail().getBrowserFunction());
        String rawElement = pCtx.actionDetail().getBrowserElement();
        String element = function != null && (function.startsWith("FIND") || "DO_LOV".equals(function))
                ? rawElement : (String) runGroovy(rawElement);

        /* ======================================================
         * Auto-resolve missing browser function
         * ======================================================
         */
        String flexfield = pCtx.actionDetail().getFlexfieldName();
        String cssField = pCtx.actionDetail().getCssField();

        // When no element is configured but a constant value is, the resolved action value stands
        // in as the element.
        if ((element == null || element.trim().isEmpty())
                && pCtx.actionDetail().getConstantValue() != null
                && !pCtx.actionDetail().getConstantValue().trim().isEmpty()) {
            element = pActionDetailValue;
        }

        // Inference order: a flexfield plus a CSS field gives DO_DFF; otherwise an element with a
        // value or CSS field gives SET_VALUE_BY_CONDITION for a raw selector, else SET_VALUE_BY_ID
        // for a selector. If neither selector test matches, the function stays empty and the
        // detail returns an empty response below.
        if (FlexCommonUtils.isEmpty(function) && FlexCommonUtils.isNotEmpty(flexfield) &&
                FlexCommonUtils.isNotEmpty(cssField)) {
            function = "DO_DFF";
            LOG.logFine("executeBrowserAction", "Flexfield and CssField set. Auto-resolving to [" + function
                            + "]. "
                            + "Flexfield=[{0}], CssField=[{1}]", flexfield,
                    cssField);
        } else if (FlexCommonUtils.isEmpty(function) && FlexCommonUtils.isNotEmpty(element) &&
                (FlexCommonUtils.isNotEmpty(pActionDetailValue) || FlexCommonUtils.isNotEmpty(cssField))) {
            if (isRawSelector(element)) {
                function = "SET_VALUE_BY_CONDITION";
            } else if (isSelector(element)) {
                function = "SET_VALUE_BY_ID";
            }
            LOG.logFine("executeBrowserAction", "browserFunction was not set. Auto-resolving to " + "["
                    + "{0}]. Element=[{1}], Value=[{2}]", function, element, pActionDetailValue);
        }

        if (FlexCommonUtils.isEmpty(function)) return response;
        // These two functions return an empty response without looking up or running any browser
        // action.
        if ("NO_MORE_ACTION_DETAILS".equals(function) || "GO_TO_NEXT_RECORD".equals(function)) {
            return response;
        }
        int seq = pCtx.actionDetail().getSequenceNo();
        // Any failure, including an unregistered function, takes an error screenshot and is
        // rethrown unchanged.
        try {
            BaseBrowserAction action = mRegisteredActions.get(function);
            if (action == null) {
                throw new MigrationException("Unsupported or unregistered browserFunction: " + function);
            }
            // Values bound as FIELD1 to FIELD11 are escaped into the element text before the
            // action sees it.
            String actionElement = escapeRawXpathForBoundFields(function, element);
            runAction(action, pDriver, pCtx, actionElement, pActionDetailValue);
            // A reported value goes into the response and, when a result name is set, into the
            // Groovy binding under the trimmed name so later expressions can read it.
            if (action.isVariableValueSet()) {
                String value = action.getVariableValue();
                response.setVariableValue(value);
                String resultName = pCtx.actionDetail().getResultName();
                if (FlexCommonUtils.isNotEmpty(resultName)) {
                    setGroovyVariable(resultName.trim(), action.getVariableValue());
                    LOG.logFine("executeBrowserAction", "Set result variable [{0}] to [{1}]", resultName,
                            action.getVariableValue());
                }
            }
            captureScreenshot(pDriver, "after", seq, function);
        } catch (Exception ex) {
            captureScreenshot(pDriver, "error", seq, function);
            throw ex;
        }
        return response;
    }

    protected Object runAction(BaseBrowserAction pAction, BrowserDriver pDriver,
            ActionDetailContext pCtx, String pElement, String pActionDetailValue) {
        // The value is cleared first because registered actions are reused; without it, a value
        // left by an earlier run of the same action would be reported as this run's result. The
        // returned value is read after the run and may be null.
        LOG.logFinestEntering("executeBrowserAction", pAction.getActionKey(), pElement, pActionDetailValue);
        pAction.clearVariableValue();
        pAction.run(pDriver, pCtx, pElement, pActionDetailValue, this);
        Object varValue = pAction.getVariableValue();
        LOG.logFinestExiting("executeBrowserAction", varValue);
        return varValue;
    }

    private String escapeRawXpathText(String pFunction, String pElement, String pActionDetailValue) {
        String escapedElement = BrowserSelectorUtils.escapeRawXpathText(pElement, pActionDetailValue);
        // Logs only when escaping changed the element.
        if (!Objects.equals(pElement, escapedElement)) {
            LOG.logFiner("escapeRawXpathText",
                    "Escaped raw XPath selector for [{0}]. Original=[{1}], Updated=[{2}]", pFunction,
                    pElement, escapedElement);
        }
        return escapedElement;
    }

    private String escapeRawXpathForBoundFields(String pFunction, String pElement) {
        String element = pElement;
        // Checks FIELD1 through FIELD11 in order; unbound names are skipped, and each escape works
        // on the text left by the previous one.
        for (int i = 1; i <= 11; i++) {
            Object field = getGroovyVariable("FIELD" + i);
            if (field != null) {
                element = escapeRawXpathText(pFunction, element, field.toString());
            }
        }
        return element;
    }

    @Override
    protected ActionDetailHandling getActionDetailSpecialHandling(String pActionDetailValue, ActionDetailContext pCtx) {
        // Special handling is chosen from the evaluated browser function, passed in place of the
        // action detail value.
        String specialHandlingValue = (String) runGroovy(pCtx.actionDetail().getBrowserFunction());
        return super.getActionDetailSpecialHandling(specialHandlingValue, pCtx);
    }

    @Override
    protected boolean checkMatchCriteria(@Nonnull String pFieldFunction, ActionDetailContext pCtx) {
        // The element is always evaluated by Groovy here, unlike executeBrowserAction, which
        // leaves FIND and DO_LOV elements raw.
        String element = (String) runGroovy(pCtx.actionDetail().getBrowserElement());
        element = escapeRawXpathForBoundFields(pFieldFunction, element);
        Boolean pluginFieldFunctionResult = handlePluginFieldFunction(getBrowserDriver(), pFieldFunction, pCtx,
                element);
        // A registered field-function action decides the match outright; null means nothing is
        // registered under that exact name, and the parent's checks apply.
        if (pluginFieldFunctionResult != null) return pluginFieldFunctionResult;
        return super.checkMatchCriteria(pFieldFunction, pCtx);
    }

    protected Boolean handlePluginFieldFunction(BrowserDriver pDriver, String pFieldFunction, ActionDetailContext pCtx,
            String element) {
        BaseBrowserFieldFunctionAction action = mRegisteredFieldFunctionActions.get(pFieldFunction);
        if (action != null) {
            return action.matches(pDriver, pCtx, element, this);
        }
        return null;
    }

    /**
     * Overridable source of the driver used by pre- and post-commands, action details and plugin
     * field functions.
     */
    protected BrowserDriver getBrowserDriver() {
        return mUi;
    }

    @Override
    protected void cleanup() {
        mUi.close();
    }

    @Override
    protected boolean shouldStopProcessingOnRecordMigrationException() {
        return true;
    }

    private void captureScreenshot(BrowserDriver pDriver, String pStage, int pSequence, String pBrowserFunction) {
        // Screenshots are taken only for Playwright drivers; any other driver skips them.
        if (pDriver instanceof PlaywrightDriver driver) {
            mScreenshotCollector.capture(driver::takeScreenshot, pStage, pSequence, pBrowserFunction);
        }
    }

    private void handleTranslateFunction(ActionDetailContext pCtx, String pActionDetailValue) {
        final String methodName = "handleTranslateFunction";
        LOG.logFinestEntering(methodName);
        String translateFunction = pCtx.actionDetail().getTranslateFunction();
        String resultName = pCtx.actionDetail().getResultName();
        // Runs only when both a translate function and a result name are set.
        if (FlexCommonUtils.isEmpty(translateFunction) || FlexCommonUtils.isEmpty(resultName)) {
            LOG.logFinestExiting(methodName, "skipped");
            return;
        }
        String varName = resultName.trim();
        Object varValue = switch (translateFunction) {
            // PAUSE and CLICK_VIA_ELEMENT_CONDITION are stored as literal text without Groovy
            // evaluation.
            case "PAUSE", "CLICK_VIA_ELEMENT_CONDITION" -> translateFunction;
            default -> {
                Object rawResult = runGroovy(translateFunction);
                // A one-row result such as [{COUNT=3}] is reduced to 3, the first value in the
                // map's iteration order; lists of other sizes, or holding an empty map, are stored
                // as they are.
                if (rawResult instanceof List<?> list && list.size() == 1) {
                    Object first = list.get(0);
                    if (first instanceof Map<?, ?> map && !map.isEmpty()) {
                        yield map.values().iterator().next();
                    }
                }
                yield rawResult;
            }
        };
        // A null result falls back to the resolved action value, so the variable is still bound.
        if (varValue == null) {
            varValue = pActionDetailValue;
        }
        setGroovyVariable(varName, varValue);
        LOG.logFiner(methodName, "Set variable {0} to {1}", varName, varValue);
        LOG.logFinestExiting(methodName);
    }

    private boolean isSelector(String pS) {
        return BrowserSelectorUtils.isSelector(pS);
    }

    private boolean isRawSelector(String pS) {
        return BrowserSelectorUtils.isRawSelector(pS);
    }

    @Override
    protected boolean shouldAssumeInsertWithParent() {
        return true;
    }

    @Override
    public void setGroovyVariable(String pName, Object pValue) {
        super.setGroovyVariable(pName, pValue);
    }

    @Override
    public Object getGroovyVariable(String pName) {
        // Empty names and unbound variables yield null, which lets escapeRawXpathForBoundFields
        // skip FIELD slots that were never set.
        if (!FlexCommonUtils.isEmpty(pName) && mGroovyBinding.hasVariable(pName)) {
            return mGroovyBinding.getVariable(pName);
        }
        return null;
    }

    @Override
    public void setCurrentFrame(Frame pFrame) {
        // Starts null and changes only through this setter; actions reach it through the runner
        // passed to their run method.
        mCurrentFrame = pFrame;
    }

    @Override
    public Frame getCurrentFrame() {
        return mCurrentFrame;
    }
}
