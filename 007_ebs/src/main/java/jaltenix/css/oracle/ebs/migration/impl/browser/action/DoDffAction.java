/*
 * Fills an Oracle EBS descriptive flexfield in the browser from one action detail. run resolves
 * the flexfield value, then doDff has EbsDffBrowserSegmentPlanner split it into segments and
 * EbsDffBrowserHelper enter each one. Context segments and enabled segments are filled in the
 * planner's order. Segments the page shows as disabled are collected and handed to the helper
 * after the loop, and the method ends by waiting for the flexfield to settle.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSBrowserMigration;
import jaltenix.css.oracle.ebs.migration.impl.browser.dff.EbsDffBrowserHelper;
import jaltenix.css.oracle.ebs.migration.impl.browser.dff.EbsDffBrowserSegmentPlanner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DoDffAction extends BaseBrowserAction {
    private static final FlexLogger LOG = FlexLogger.getLogger(DoDffAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
        // The runner must be an OracleEBSBrowserMigration, because its DFF metadata service feeds
        // the planner; any other runner type fails this cast.
        OracleEBSBrowserMigration ebsMigration = (OracleEBSBrowserMigration) pRunner;
        String browserElement = pElement;
        String flexfieldName = pCtx.actionDetail().getFlexfieldName();
        String dffValue = resolveDffValue(pCtx, pRunner);
        doDff(pDriver, pCtx, ebsMigration, browserElement, flexfieldName, dffValue);
    }

    protected void doDff(BrowserDriver pDriver, ActionDetailContext pCtx, OracleEBSBrowserMigration pMigration, String pBrowserElement, String pFlexfieldName, String pDffValue) {
        String methodName = "doDff";
        LOG.logFinerEntering("doDff", new Object[]{pBrowserElement, pFlexfieldName, pDffValue});
        // An empty value leaves the page untouched, and this early return also skips the exit log.
        if (FlexCommonUtils.isEmpty(pDffValue)) {
            return;
        }
        // The planner and helper are built fresh on every call, so no segment state carries over
        // between invocations.
        EbsDffBrowserSegmentPlanner planner = new EbsDffBrowserSegmentPlanner(pMigration.getDffMetadataService());
        EbsDffBrowserHelper dffBrowserHelper = new EbsDffBrowserHelper();
        List<EbsDffBrowserSegmentPlanner.BrowserDffSegment> segments = planner.resolveSegmentsForBrowser(pFlexfieldName, pDffValue);
        // Disabled segments are filled after the others, once they may have become enabled
        List<EbsDffBrowserHelper.DeferredDffSegment> deferred = new ArrayList<>();
        for (EbsDffBrowserSegmentPlanner.BrowserDffSegment segment : segments) {
            // Each segment's element id comes from the browser element and the segment's output
            // number, not from its position in the list.
            String elementId = EbsDffBrowserSegmentPlanner.buildSegmentElementId(pBrowserElement, segment.outputSegmentNum());
            LOG.logFine("doDff", "Processing segment. Prompt={0}, elementId={1}, Value={2}", new Object[]{segment.prompt(), elementId, segment.value()});
            if (segment.contextSegment()) {
                dffBrowserHelper.doDffContextValue(pDriver, pMigration, pCtx, elementId, segment.value());
            } else if (dffBrowserHelper.isSegmentDisabled(pDriver, elementId)) {
                deferred.add(new EbsDffBrowserHelper.DeferredDffSegment(elementId, segment.value(), segment.outputSegmentNum()));
            } else {
                dffBrowserHelper.doOutputDffSegmentValue(pDriver, pMigration, pCtx, elementId, segment.value());
            }
        }
        // The deferred list is handed over even when it is empty, and the settle wait follows
        // every non-empty run.
        dffBrowserHelper.doDffDisabledSegments(pDriver, pMigration, pCtx, deferred);
        dffBrowserHelper.waitForDffSettle(pDriver);
        LOG.logFinerExiting("doDff");
    }

    /**
     * With no constant value, the runner resolves the value. When a constant value is set, the
     * value comes instead from the record field named by cssField, trimmed. A missing record, a
     * blank cssField or an empty field value each raise a MigrationException naming the field, the
     * flexfield and the sequence number.
     */
    private String resolveDffValue(ActionDetailContext pCtx, BrowserActionRunner pRunner) {
        if (FlexCommonUtils.isEmpty(pCtx.actionDetail().getConstantValue())) {
            return pRunner.resolveActionValue(pCtx);
        }
        String cssField = pCtx.actionDetail().getCssField();
        if (FlexCommonUtils.isNotEmpty(cssField) && pCtx.dataRecord() != null) {
            String recordValue = pCtx.dataRecord().getRecordFieldValue(cssField, "");
            if (FlexCommonUtils.isNotEmpty(recordValue)) {
                return recordValue.trim();
            }
        }
        throw new MigrationException("DO_DFF requires cssField value when constantValue is set. cssField=[" + cssField + "] flexfield=[" + pCtx.actionDetail().getFlexfieldName() + "] sequenceNo=[" + pCtx.actionDetail().getSequenceNo() + "]");
    }

    @Override
    public String getActionKey() {
        return "DO_DFF";
    }
}
