package jaltenix.css.oracle.ebs.migration.impl.playback.kff;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.oracle.ebs.migration.impl.playback.AbstractFlexfieldPlaybackProcessor;
import jaltenix.css.oracle.ebs.migration.impl.playback.MigrationPlaybackFile;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Writes KFF (Key FlexField) segment data to the migration playback file and provides helpers
 * for detecting adjacent KFF behaviour siblings.
 */
public class EbsKffPlaybackProcessor extends AbstractFlexfieldPlaybackProcessor
{
    /** Metadata service providing delimiter lookups, structure resolution, and segment splitting. */
    private final EbsKffPlaybackMetadataService mMetadataService;

    /**
     * Creates a new KFF playback processor.
     *
     * @param pPlaybackFile        The playback file manager to write flexfield records to
     * @param pMetadataService     The metadata service for delimiter and structure lookups
     */
    public EbsKffPlaybackProcessor(MigrationPlaybackFile pPlaybackFile,
                                    EbsKffPlaybackMetadataService pMetadataService)
    {
        super(pPlaybackFile);
        mMetadataService = pMetadataService;
    }

    /**
     * Writes the current KFF level data to the flexfield section.
     * <p>
     * Splits the low value and, for {@code L} behaviour, the high and extra values into segments
     * using the structure-specific delimiter. Writes each segment and the footer line for the
     * flexfield.
     *
     * @param pContext             The KFF playback context containing flexfield name, structure,
     *                             values, and behavior
     * @param pCurrentLevelStepName The current level step name for dynamic structure resolution
     * @param pCurrentRecord       The current migration record for dynamic structure lookup
     * @param pParentRecords       The parent record context list for dynamic structure lookup
     * @param pStructureResolver   The callback for resolving COMMON.X structures
     *
     * @throws IOException if the flexfield segment records cannot be written
     */
    public void writeKeyFlexfield(KffPlaybackContext                                        pContext,
                                  String                                                           pCurrentLevelStepName,
                                  DataRecord                                                       pCurrentRecord,
                                  List<MigrationStepType.RecordTreeContext>                        pParentRecords,
                                  Function<String, String>                                         pStructureResolver)
    throws IOException
    {
        // Resolve the structure name and delimiter
        String delimiter = mMetadataService.getDelimiter(pContext.flexfieldName(),
                                                          mMetadataService.resolveStructureName(
                                                              pContext.kffStructure(),
                                                              pCurrentLevelStepName,
                                                              pCurrentRecord,
                                                              pParentRecords,
                                                              pStructureResolver));
        // Falls back to "." when the structure or its delimiter cannot be resolved.
        if (delimiter == null)
        {
            delimiter = "."; // $NON-NLS-0$
        }
        // Split low value into segments
        List<String> lowSegments = EbsKffPlaybackMetadataService.splitKffSegments(pContext.lowValue(), delimiter);
        // Split high value into segments (L behaviour only)
        List<String> highSegments = null;
        // Split extra value into segments (L behaviour only)
        List<String> extraSegments = null;
        // Case-insensitive. Any behaviour other than L writes only the low column.
        boolean isLowBehaviour = "L".equalsIgnoreCase(pContext.behaviour());
        // A null high value skips column 1 entirely, whereas a null low value still produces one
        // empty segment.
        if (isLowBehaviour && pContext.highValue() != null)
        {
            highSegments = EbsKffPlaybackMetadataService.splitKffSegments(pContext.highValue(), delimiter);
        }
        if (isLowBehaviour && pContext.extraValue() != null)
        {
            extraSegments = EbsKffPlaybackMetadataService.splitKffSegments(pContext.extraValue(), delimiter);
        }
        // Index of the current segment
        int segmentNum = -1;
        // The low value sets the segment count. Example with ".": low "A.B.C" and high "X.Y" write
        // A/X, then B/Y, then C with an empty high. High or extra segments beyond the low count
        // are never written.
        for (String lowSegment : lowSegments)
        {
            // Segment numbers start at 0.
            segmentNum++;
            // Write low segment
            writeSegmentPair(segmentNum, 0, lowSegment, pContext.sequenceNo(), pContext.levelName());
            // Write high segment if available
            if (highSegments != null)
            {
                String highSegment = (segmentNum < highSegments.size()) ? highSegments.get(segmentNum) : ""; // $NON-NLS-0$
                writeSegmentPair(segmentNum, 1, highSegment, pContext.sequenceNo(), pContext.levelName());
            }
            // Write extra segment if available (L behaviour)
            if (extraSegments != null)
            {
                String extraSegment = (segmentNum < extraSegments.size()) ? extraSegments.get(segmentNum) : ""; // $NON-NLS-0$
                writeSegmentPair(segmentNum, 2, extraSegment, pContext.sequenceNo(), pContext.levelName());
            }
        }
        // Written once per call, after all segment pairs, even when every segment is empty.
        finishFlexfield(pContext.sequenceNo(), pContext.levelName());
    }

    // ==================== Static pattern detection helpers ====================

    /**
     * Orders the details by sequence number and finds the adjacent KFF sibling for the given
     * behaviour: for {@code H} the detail at +1 must be {@code H}; for {@code E} the details at
     * +1 and +2 must be {@code H} and {@code E}. Returns {@code null} if the pattern is not adjacent.
     */
    @Nullable
    public static ActionDetail findAdjacentKffSibling(List<ActionDetail> pActionDetails,
                                                      ActionDetail pCurrentDetail,
                                                      String pBehaviour)
    {
        // comparingInt unboxes the sequence numbers, so every detail must have a non-null one. The
        // sort is stable, so equal numbers keep their input order.
        List<ActionDetail> levelDetails = pActionDetails.stream()
            .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
            .toList();

        // Find the current action's index in the ordered list
        int currentIndex = -1;
        for (int i = 0; i < levelDetails.size(); i++)
        {
            // Matched by sequence number, not identity. With duplicate numbers the first in sorted
            // order is taken.
            if (levelDetails.get(i).getSequenceNo().equals(pCurrentDetail.getSequenceNo()))
            {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex < 0)
        {
            // A detail whose sequence number is not in the list has no sibling.
            return null;
        }

        return findAdjacentKffSibling(levelDetails, currentIndex, pBehaviour);
    }

    /**
     * Finds the adjacent KFF sibling when the current action is already at the expected index.
     */
    @Nullable
    public static ActionDetail findAdjacentKffSibling(List<ActionDetail> pOrderedDetails,
                                                      int pCurrentIndex,
                                                      String pBehaviour)
    {
        // A null or unrecognised behaviour, including L, falls through to null.
        if ("H".equalsIgnoreCase(pBehaviour))
        {
            int hIndex = pCurrentIndex + 1;
            if (hIndex < pOrderedDetails.size()
                && isKffBehaviour(pOrderedDetails.get(hIndex), "H"))
            {
                return pOrderedDetails.get(hIndex);
            }
            return null;
        }
        // E behaviour: requires H at +1 and E at +2
        if ("E".equalsIgnoreCase(pBehaviour))
        {
            int hIndex = pCurrentIndex + 1;
            int eIndex = pCurrentIndex + 2;
            if (hIndex < pOrderedDetails.size()
                && isKffBehaviour(pOrderedDetails.get(hIndex), "H")
                && eIndex < pOrderedDetails.size()
                && isKffBehaviour(pOrderedDetails.get(eIndex), "E"))
            {
                // Returns the E detail at +2, not the H detail between them.
                return pOrderedDetails.get(eIndex);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns {@code true} if the detail's KFF behaviour matches the expected value.
     */
    public static boolean isKffBehaviour(ActionDetail pDetail, String pBehaviour)
    {
        // Trimmed and compared case-insensitively, so " h " matches H. pBehaviour must be
        // non-null.
        return pDetail.getKffBehaviour() != null
            && pBehaviour.equalsIgnoreCase(pDetail.getKffBehaviour().trim());
    }
}
