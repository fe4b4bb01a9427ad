package jaltenix.css.report.output.legend;

import jaltenix.css.report.output.document.input.TextValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The legend's content, which instrumentation adds to: run options and style markers.
 */
public class WriteLegendInput
{
    private final LegendContentGroup mRunOptionsGroup = new LegendContentGroup("Run Options");
    private final LegendContentGroup mMarkersGroup = new LegendContentGroup("Markers");

    public LegendContentGroup getRunOptionsGroup()
    {
        return mRunOptionsGroup;
    }

    public LegendContentGroup getMarkersGroup()
    {
        return mMarkersGroup;
    }

    /**
     * Labelled values of one legend section, in insertion order; a repeated label replaces its value.
     */
    public static class LegendContentGroup
    {
        private final String mTitle;
        private final Map<String, TextValue> mFields = new LinkedHashMap<>();

        public LegendContentGroup(String pTitle)
        {
            mTitle = pTitle;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public LegendContentGroup addField(String pLabel, TextValue pValue)
        {
            mFields.put(pLabel, pValue);
            return this;
        }

        public Map<String, TextValue> getFields()
        {
            return mFields;
        }
    }
}
