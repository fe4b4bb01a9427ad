package jaltenix.css.oracle.ebs.migration.impl.browser.dff;

import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadata;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans Descriptive Flexfield segments for browser-based data migration.
 * 
 * <p>This class is responsible for determining which segments of a Descriptive Flexfield (DFF)
 * should be processed during browser-based data migration, handling skipped segments,
 * non-displayed segments and context segments.</p>
 * 
 */

public class EbsDffBrowserSegmentPlanner {
    /** Logger for this class */
    private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffBrowserSegmentPlanner.class.getName());
    
    /** Delimiter between prompt and value in field value strings */
    private static final String PROMPT_VALUE_DELIMITER = ": ";
    
    /** Service that provides metadata about DFF field configurations */
    private final EbsDffPlaybackMetadataService mMetadataService;

    /**
     * Constructs a new segment planner with the specified metadata service.
     *
     * @param pMetadataService The service that provides DFF metadata
     */
    public EbsDffBrowserSegmentPlanner(EbsDffPlaybackMetadataService pMetadataService) {
        mMetadataService = pMetadataService;
    }

    /**
     * Represents a DFF segment to process for browser playback.
     *
     * @param outputSegmentNum 0-based output slot (includes skip-segment gapping)
     * @param value            segment value from the field value string (may be empty)
     * @param contextSegment   true when this is the global context segment
     * @param prompt           prompt label parsed from the value line
     */
    public record BrowserDffSegment(int outputSegmentNum, String value, boolean contextSegment, String prompt) {
    }

    /**
     * A prompt/value entry parsed from the field value string.
     *
     * @param prompt prompt label or token
     * @param value  segment value (may be empty)
     */
    public record ParsedSegment(String prompt, String value) {
    }

    /**
     * Resolves the planned DFF segments for one browser-based target field.
     *
     * <p>Parses prompt/value lines, applies the skip-segment offset, resolves output slot numbers,
     * excludes non-displayed segments, and excludes the global context segment when it is visible
     * but not enterable.</p>
     *
     * @param pFlexfieldName Flexfield name
     * @param pFieldValue    Delimited DFF field value string
     * @return Planned segments in output-slot order (including context when visible and enterable)
     */
    public List<BrowserDffSegment> resolveSegmentsForBrowser(String pFlexfieldName, String pFieldValue) {
        EbsDffPlaybackMetadata metadata = mMetadataService.getMetadata(pFlexfieldName);
        String methodName = "resolveSegmentsForBrowser";
        LOG.logFinerEntering(methodName, pFlexfieldName, pFieldValue);

        List<String> lines = splitFieldValueLinesForBrowser(pFieldValue);
        List<BrowserDffSegment> segments = new ArrayList<>();
        // Starts at -1 so the first line's increment yields slot 0.
        int outputSegmentNum = -1;
        // Display flags by slot: the general segments', then, from the context line on, the
        // context's own segments' after the context slot.
        List<Boolean> displayFlags = new ArrayList<>(metadata.getGeneralNonDisplaySegments());

        for (String line : lines) {
            outputSegmentNum++;
            ParsedSegment parsed = parsePromptAndValueForBrowser(pFlexfieldName, line);

            // The skip slot is never produced. With skip segment 2 and no hidden slots, four lines
            // map to slots 0, 1, 3 and 4.
            if (outputSegmentNum == metadata.getSkipSegment()) {
                outputSegmentNum++;
            }

            // This is decided on the slot before display flags advance it. The context line adds
            // the context-specific display flags chosen by its own value, for the lines after it;
            // general segments without a flag and the context itself are displayed.
            boolean isContextLine = metadata.isContextVisible()
                    && outputSegmentNum == metadata.getNumGeneralSegments();
            if (isContextLine) {
                while (displayFlags.size() <= outputSegmentNum) {
                    displayFlags.add(true);
                }
                displayFlags.addAll(mMetadataService.getGeneralContextDisplayValues(pFlexfieldName, parsed.value()));
            }

            if (FlexCommonUtils.isNotEmpty(displayFlags)) {
                // Skip slots whose display flag is false. Later lines keep counting from the
                // advanced slot. With flags [true, false, true], two lines land in slots 0 and 2.
                // Slots past the end of the flag list are never skipped.
                while (outputSegmentNum < displayFlags.size() && !displayFlags.get(outputSegmentNum)) {
                    outputSegmentNum++;
                    if (outputSegmentNum == metadata.getSkipSegment()) {
                        outputSegmentNum++;
                    }
                }
            }

            // A context that is visible but not enterable is dropped from the plan. Its slot is
            // still consumed, so the lines after it keep their positions.
            boolean skipSyncedContext = metadata.isContextVisible()
                    && !metadata.isContextEnterable()
                    && outputSegmentNum == metadata.getNumGeneralSegments();
            if (skipSyncedContext) {
                continue;
            }

            segments.add(new BrowserDffSegment(
                    outputSegmentNum, parsed.value(), isContextLine, parsed.prompt()));
        }

        LOG.logFinerExiting(methodName, segments.size());
        return segments;
    }

    /**
     * Builds the UI element id for an output slot by replacing the trailing digits on the
     * parsed {@code browserElement}.
     *
     * @param pBrowserElement Browser element from metadata (e.g. {@code ATT1SegmentWrapper3})
     * @param pOutputSegmentNum 0-based output slot number
     * @return Element id for the target segment (e.g. {@code ATT1SegmentWrapper6} for slot 6)
     */
    public static String buildSegmentElementId(String pBrowserElement, int pOutputSegmentNum) {
        // All trailing digits are replaced, so "ATT1SegmentWrapper12" with slot 3 becomes
        // "ATT1SegmentWrapper3". The "1" inside the prefix is kept.
        String prefix = pBrowserElement.replaceAll("\\d+$", "");
        return prefix + pOutputSegmentNum;
    }

    /**
     * Splits the delimited DFF field value string into segment lines.
     *
     * @param pFieldValue The field value string (segments separated by newline)
     * @return The list of segment strings (excluding empty entries)
     */
    public List<String> splitFieldValueLinesForBrowser(String pFieldValue) {
        if (FlexCommonUtils.isEmpty(pFieldValue)) {
            return List.of();
        }
        String[] parts = pFieldValue.split("\n");
        List<String> lines = new ArrayList<>();
        for (String part : parts) {
            // Blank lines are dropped here, so they never consume an output slot.
            if (FlexCommonUtils.isNotEmpty(part)) {
                lines.add(part);
            }
        }
        return lines;
    }

    /**
     * Splits a segment string into prompt and value parts.
     *
     * @param pFlexfieldName The flexfield name (used to validate prompt matches)
     * @param pLine The segment string to split
     * @return A parsed segment with prompt and value (both empty when no delimiter is present)
     */
    public ParsedSegment parsePromptAndValueForBrowser(String pFlexfieldName, String pLine) {
        // A line without the delimiter still consumes an output slot, with an empty prompt and an
        // empty value.
        if (FlexCommonUtils.isEmpty(pLine) || !pLine.contains(PROMPT_VALUE_DELIMITER)) {
            return new ParsedSegment("", "");
        }
        // The -1 limit keeps trailing empty parts, so "Color: " gives the prompt "Color" and an
        // empty value.
        String[] segmentParts = pLine.split(PROMPT_VALUE_DELIMITER, -1);
        String finalPrompt;
        String finalVal;
        if (segmentParts.length == 1) {
            finalPrompt = segmentParts[0];
            finalVal = "";
        }
        else if (segmentParts.length == 2) {
            finalPrompt = segmentParts[0];
            finalVal = segmentParts[1];
        }
        else {
            String prompt = segmentParts[0];
            String val = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());
            // Extend the prompt one delimiter at a time until it matches a known prompt
            for (int i = 1; i < segmentParts.length - 1; ++i) {
                if (mMetadataService.isPromptMatch(pFlexfieldName, prompt)) {
                    break;
                }
                prompt = pLine.substring(0, pLine.indexOf(PROMPT_VALUE_DELIMITER, prompt.length() + PROMPT_VALUE_DELIMITER.length()));
                val = pLine.substring(prompt.length() + PROMPT_VALUE_DELIMITER.length());
            }
            finalPrompt = prompt;
            finalVal = val;
        }
        return new ParsedSegment(finalPrompt, finalVal);
    }
}
