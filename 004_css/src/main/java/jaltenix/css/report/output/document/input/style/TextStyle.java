/*
 * Describes how a text value looks, with every property nullable so that null means unset. The
 * builder edits a private working instance and build() hands out a copy, so later builder calls
 * never reach a style already built; from() starts the builder from a copy of an existing style.
 * merge() layers styles in list order, and a merge of a single style is how both copies are made.
 */
package jaltenix.css.report.output.document.input.style;

import java.util.List;
import java.util.Objects;

/**
 * Immutable style of a text value; built with builder() or from(style).
 */
public class TextStyle extends ElementStyle
{
    private static final long serialVersionUID = 3409385393706102339L;

    /**
     * Named font sizes, each carrying its size in points, read through getPoints().
     */
    public enum TextFontSize
    {
        SM(9),
        MD(11),
        LG(13),
        XL(15),
        XL2(18);

        private final int mPoints;

        TextFontSize(int pPoints)
        {
            mPoints = pPoints;
        }

        public int getPoints()
        {
            return mPoints;
        }
    }

    /**
     * Like the inherited fields, these stay null until set, which lets merge tell an unset
     * property from one set to false or to another value.
     */
    private TextFontSize mFontSize;
    private Boolean mBold;
    private String mTextColor;
    private Boolean mPreserveWhitespace;
    private String mKey;

    private TextStyle()
    {
    }

    public static TextStyleBuilder builder()
    {
        return new TextStyleBuilder(new TextStyle());
    }

    /**
     * A builder starting with the properties of pStyle.
     */
    public static TextStyleBuilder from(TextStyle pStyle)
    {
        return new TextStyleBuilder(copy(pStyle));
    }

    /**
     * Combines the styles in order: each set property overrides the ones before it. Null styles are
     * skipped.
     */
    public static TextStyle merge(List<TextStyle> pStyles)
    {
        // The result starts with every property unset, so a property that no input style sets
        // stays null; an empty list yields a fully unset style.
        TextStyle result = new TextStyle();
        for (TextStyle style : pStyles)
        {
            if (style == null)
            {
                continue;
            }
            // Each property takes the last non-null value in the list: merging [bold=true,
            // size=MD] and then [size=LG] gives bold=true, size=LG.
            result.mAlignment = style.mAlignment != null ? style.mAlignment : result.mAlignment;
            result.mWidth = style.mWidth != null ? style.mWidth : result.mWidth;
            result.mBackgroundColor = style.mBackgroundColor != null ? style.mBackgroundColor : result.mBackgroundColor;
            result.mFontSize = style.mFontSize != null ? style.mFontSize : result.mFontSize;
            result.mBold = style.mBold != null ? style.mBold : result.mBold;
            result.mTextColor = style.mTextColor != null ? style.mTextColor : result.mTextColor;
            result.mPreserveWhitespace = style.mPreserveWhitespace != null ? style.mPreserveWhitespace : result.mPreserveWhitespace;
            result.mKey = style.mKey != null ? style.mKey : result.mKey;
        }
        return result;
    }

    private static TextStyle copy(TextStyle pStyle)
    {
        // Copies through a merge of a one-element list; a null pStyle is skipped there and gives a
        // fully unset style.
        return merge(java.util.Collections.singletonList(pStyle));
    }

    public TextFontSize getFontSize()
    {
        return mFontSize;
    }

    public boolean isBold()
    {
        // An unset (null) bold property reads as false, the same as an explicit false.
        return Boolean.TRUE.equals(mBold);
    }

    public String getTextColor()
    {
        return mTextColor;
    }

    public boolean isPreserveWhitespace()
    {
        return Boolean.TRUE.equals(mPreserveWhitespace);
    }

    @Override
    public boolean equals(Object pO)
    {
        if (this == pO)
            return true;
        if (!(pO instanceof TextStyle other))
            return false;
        // Compares all eight properties, inherited ones included, so two separately built styles
        // with the same settings are equal; hashCode uses the same fields.
        return mAlignment == other.mAlignment && Objects.equals(mWidth, other.mWidth)
                && Objects.equals(mBackgroundColor, other.mBackgroundColor) && mFontSize == other.mFontSize
                && Objects.equals(mBold, other.mBold) && Objects.equals(mTextColor, other.mTextColor)
                && Objects.equals(mPreserveWhitespace, other.mPreserveWhitespace) && Objects.equals(mKey, other.mKey);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mAlignment, mWidth, mBackgroundColor, mFontSize, mBold, mTextColor, mPreserveWhitespace, mKey);
    }

    public static class TextStyleBuilder
    {
        /**
         * Working style that the with* calls mutate directly; it is never handed out itself.
         */
        private final TextStyle mStyle;

        private TextStyleBuilder(TextStyle pStyle)
        {
            mStyle = pStyle;
        }

        public TextStyleBuilder withAlignment(ElementAlignment pAlignment)
        {
            mStyle.mAlignment = pAlignment;
            return this;
        }

        public TextStyleBuilder withWidth(int pWidth)
        {
            mStyle.mWidth = pWidth;
            return this;
        }

        public TextStyleBuilder withBackgroundColor(String pBackgroundColor)
        {
            mStyle.mBackgroundColor = pBackgroundColor;
            return this;
        }

        public TextStyleBuilder withFontSize(TextFontSize pFontSize)
        {
            mStyle.mFontSize = pFontSize;
            return this;
        }

        public TextStyleBuilder withBold(boolean pBold)
        {
            // Stores an explicit true or false, so withBold(false) in a later style overrides an
            // earlier bold=true in merge, unlike leaving it unset.
            mStyle.mBold = pBold;
            return this;
        }

        public TextStyleBuilder withTextColor(String pTextColor)
        {
            mStyle.mTextColor = pTextColor;
            return this;
        }

        public TextStyleBuilder withPreserveWhitespace(boolean pPreserveWhitespace)
        {
            mStyle.mPreserveWhitespace = pPreserveWhitespace;
            return this;
        }

        public TextStyleBuilder withKey(String pKey)
        {
            mStyle.mKey = pKey;
            return this;
        }

        public TextStyle build()
        {
            // Returns a copy, so one builder can go on to make further styles without changing
            // this one.
            return copy(mStyle);
        }
    }
}
