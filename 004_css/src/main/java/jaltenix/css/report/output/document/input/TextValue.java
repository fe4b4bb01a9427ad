package jaltenix.css.report.output.document.input;

import jaltenix.css.report.output.document.input.style.TextStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text with the styles applied to it, in order (later styles win).
 */
public class TextValue implements Serializable
{
    private static final long serialVersionUID = -2209398916440432770L;

    private final String mText;
    private final List<TextStyle> mStyles = new ArrayList<>();

    public TextValue(String pText)
    {
        mText = pText;
    }

    public TextValue(String pText, TextStyle pStyle)
    {
        mText = pText;
        withStyle(pStyle);
    }

    /**
     * Adds the styles; a null list or null styles are ignored.
     */
    public TextValue withStyles(List<TextStyle> pStyles)
    {
        if (pStyles != null)
        {
            pStyles.forEach(this::withStyle);
        }
        return this;
    }

    /**
     * Adds the style; null is ignored.
     */
    public TextValue withStyle(TextStyle pStyle)
    {
        if (pStyle != null)
        {
            mStyles.add(pStyle);
        }
        return this;
    }

    public String getText()
    {
        return mText;
    }

    public List<TextStyle> getStyles()
    {
        return mStyles;
    }

    public TextStyle getEffectiveStyle()
    {
        return TextStyle.merge(mStyles);
    }

    @Override
    public String toString()
    {
        return mText;
    }
}
