package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Shared support for frame-switch field-function actions:
 * element string parsing, iframe-only xpath selectors,
 * frame traversal via {@link BrowserDriver}, and default dialog content nesting.
 *
 */
public final class GetFrameActionSupport
{
    private static final FlexLogger LOG = FlexLogger.getLogger(GetFrameActionSupport.class.getName());

    /** Outer element id of the default dialog popup iframe. */
    static final String DEFAULT_DIALOG_POPUP_ID = "iframedefaultDialogPopup";

    /** Selector of the inner content frame inside the default dialog popup iframe. */
    static final String CONTENT_FRAME_SELECTOR = "xpath=//frame[@title='Content']";

    private GetFrameActionSupport()
    {
    }

    /**
     * Result of splitting an element string at the first {@code |} pipe: the segment before
     * the first pipe (or the full trimmed element if no pipe exists), and whether a pipe was present.
     */
    public static final class ResolvedFrameElement
    {
        private final String mOuterElement;
        private final boolean mFromPipe;

        ResolvedFrameElement(String pOuterElement, boolean pFromPipe)
        {
            mOuterElement = pOuterElement;
            mFromPipe = pFromPipe;
        }

        public String getOuterElement() { return mOuterElement; }

        public boolean isFromPipe() { return mFromPipe; }
    }

    /**
     * Extracts the outer frame element from an element string. The outer element is
     * everything before the first {@code |} pipe. Without a pipe the whole trimmed
     * element is the outer element.
     *
     * @param pElement raw page element string
     * @return resolved outer element and pipe flag
     */
    public static ResolvedFrameElement resolveOuterElement(String pElement)
    {
        // pElement must not be null. Only the first pipe matters, and the text after it is ignored
        // here. For example, " a | b|c " gives outer "a" with fromPipe true, and "|x" gives an
        // empty outer element.
        String trimmed = pElement.trim();
        int pipeIndex = trimmed.indexOf('|');
        if (pipeIndex < 0)
        {
            return new ResolvedFrameElement(trimmed, false);
        }
        String left = trimmed.substring(0, pipeIndex).trim();
        LOG.logFiner("resolveOuterElement",
                "Pipe found in element [{0}]; outer element [{1}]",
                new Object[]{trimmed, left});
        return new ResolvedFrameElement(left, true);
    }

    /**
     * Builds a single {@code iframe[...]} xpath selector for frame-switch actions.
     *
     * @param pOuterElement outer element value (id, title, or name depending on type)
     * @param pType         selector type — only ID, TITLE, and NAME are supported
     * @return Playwright selector string
     */
    public static String buildIframeOnlySelector(String pOuterElement, SelectorType pType)
    {
        // The value is embedded through BrowserSelectorUtils.xpathLiteral rather than concatenated
        // raw into the xpath.
        String literal = BrowserSelectorUtils.xpathLiteral(pOuterElement);
        return switch (pType)
        {
            case ID -> "xpath=//iframe[@id=" + literal + "]";
            case TITLE -> "xpath=//iframe[@title=" + literal + "]";
            case NAME -> "xpath=//iframe[@name=" + literal + "]";
            // Any other SelectorType throws, and a null type fails the switch with
            // NullPointerException. The selector only ever targets iframe elements, never frame
            // elements.
            default -> throw new IllegalArgumentException("Unsupported selector type for iframe-only frame resolve: " + pType);
        };
    }

    /**
     * Resolves {@code pSelector} to a frame via {@link BrowserDriver#waitForFrameBySelector(String)}
     * and sets it as the current frame on {@code pRunner}. Does <b>not</b>
     * apply the default dialog {@code Content} nest.
     *
     * @param pDriver   browser driver for frame resolution
     * @param pRunner   runner holding the current frame state
     * @param pSelector Playwright selector of the frame to switch into
     */
    public static void switchToFrame(BrowserDriver pDriver, BrowserActionRunner pRunner, String pSelector)
    {
        // The result is stored even when null. Per the runner contract, a null current frame means
        // later actions run on the main page.
        Frame frame = pDriver.waitForFrameBySelector(pSelector);
        pRunner.setCurrentFrame(frame);
        LOG.logFiner("switchToFrame", "Switched current frame to [{0}] via selector [{1}]",
                new Object[]{frame != null ? frame.url() : "null", pSelector});
    }

    /**
     * When {@code pOuterElement} is {@value #DEFAULT_DIALOG_POPUP_ID} and a current frame exists,
     * resolves an inner {@code Content} frame via {@link #CONTENT_FRAME_SELECTOR} and sets it as
     * the current frame. If the Content frame is not present, leaves the current frame unchanged.
     *
     * @param pDriver       browser driver for frame resolution
     * @param pRunner       runner holding the current frame state
     * @param pOuterElement raw outer element
     */
    public static void maybeSwitchToDefaultDialogContent(BrowserDriver pDriver,
            BrowserActionRunner pRunner, String pOuterElement)
    {
        // Nesting only happens for exactly this popup id, after trimming. Any other or empty outer
        // element is a no-op.
        if (FlexCommonUtils.isEmpty(pOuterElement)
                || !DEFAULT_DIALOG_POPUP_ID.equals(pOuterElement.trim()))
        {
            return;
        }

        // The Content frame is searched inside the current frame, so this must run after switching
        // into the popup iframe. With no current frame it does nothing.
        Frame parent = pRunner.getCurrentFrame();
        if (parent == null)
        {
            LOG.logFiner("maybeSwitchToDefaultDialogContent",
                    "No current frame for [{0}]; skipping Content nest", new Object[]{pOuterElement});
            return;
        }

        // An existence check runs first, so a popup without a Content frame keeps the popup iframe
        // current and never reaches waitForFrameBySelector.
        if (!pDriver.elementExists(parent, CONTENT_FRAME_SELECTOR))
        {
            LOG.logFiner("maybeSwitchToDefaultDialogContent",
                    "Content frame not present under current frame for [{0}]; selector [{1}]",
                    new Object[]{pOuterElement, CONTENT_FRAME_SELECTOR});
            return;
        }

        LOG.logFiner("maybeSwitchToDefaultDialogContent",
                "Nesting into Content frame for [{0}] via [{1}] within current frame",
                new Object[]{pOuterElement, CONTENT_FRAME_SELECTOR});
        // Whatever this returns replaces the current frame, including null.
        Frame content = pDriver.waitForFrameBySelector(parent, CONTENT_FRAME_SELECTOR);
        pRunner.setCurrentFrame(content);
        LOG.logFiner("maybeSwitchToDefaultDialogContent", "Switched current frame to [{0}] via Content nest",
                new Object[]{content != null ? content.url() : "null"});
    }

}
