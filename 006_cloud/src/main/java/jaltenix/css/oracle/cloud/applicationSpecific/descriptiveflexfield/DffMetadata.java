package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import java.util.Map;

/**
 * Segments of one descriptive flexfield in one language.
 */
public class DffMetadata {

    private final Map<String, String[]> mSegmentMap;
    private final String mContextPrompt;
    private final int mNumGlobalSegments;
    private final int mNumContextSegments;

    public DffMetadata(Map<String, String[]> pSegmentMap, String pContextPrompt, int pNumGlobalSegments, int pNumContextSegments) {
        mSegmentMap = pSegmentMap;
        mContextPrompt = pContextPrompt;
        mNumGlobalSegments = pNumGlobalSegments;
        mNumContextSegments = pNumContextSegments;
    }

    /**
     * Segment prompt to {segment code, segment identifier}.
     */
    public Map<String, String[]> getSegmentMap() {
        return mSegmentMap;
    }

    /**
     * Prompt of the context segment; null when the flexfield defines none.
     */
    public String getContextPrompt() {
        return mContextPrompt;
    }

    /**
     * Enabled segments of the global context.
     */
    public int getNumGlobalSegments() {
        return mNumGlobalSegments;
    }

    /**
     * Enabled segments of all other contexts.
     */
    public int getNumContextSegments() {
        return mNumContextSegments;
    }
}
