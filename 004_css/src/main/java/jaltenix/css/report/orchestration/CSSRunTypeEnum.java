package jaltenix.css.report.orchestration;

import jaltenix.css.report.output.document.OutputDocumentType;

import java.util.Set;

/**
 * Kinds of request. Report kinds name the output formats they can be written in.
 */
public enum CSSRunTypeEnum
{
    SINGLE_ENVIRONMENT(Set.of(OutputDocumentType.HTML, OutputDocumentType.EXCEL)),
    COMPARE_ENVIRONMENT(Set.of(OutputDocumentType.HTML, OutputDocumentType.EXCEL)),
    BASELINE(Set.of()),
    PLAN(Set.of()),
    MIGRATION(Set.of());

    private final Set<OutputDocumentType> mOutputFormats;

    CSSRunTypeEnum(Set<OutputDocumentType> pOutputFormats)
    {
        mOutputFormats = pOutputFormats;
    }

    /**
     * @throws IllegalArgumentException when the run type cannot be written in the format
     */
    public void verifyAcceptableOutputFormat(OutputDocumentType pOutputType)
    {
        if (!mOutputFormats.contains(pOutputType))
        {
            throw new IllegalArgumentException(String.format("Output format %s is not supported for run type %s", pOutputType, name()));
        }
    }
}
