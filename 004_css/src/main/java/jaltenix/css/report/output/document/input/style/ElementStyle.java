package jaltenix.css.report.output.document.input.style;

import java.io.Serializable;

/**
 * Style properties any output element has. A null property is unset and leaves the property of
 * an earlier style in place when styles are combined.
 */
public abstract class ElementStyle implements Serializable
{
    private static final long serialVersionUID = -5146370883066460235L;

    public enum ElementAlignment
    {
        LEFT,
        CENTER,
        RIGHT
    }

    protected ElementAlignment mAlignment;
    protected Integer mWidth;
    protected String mBackgroundColor;

    public ElementAlignment getAlignment()
    {
        return mAlignment;
    }

    /**
     * Width in pixels.
     */
    public Integer getWidth()
    {
        return mWidth;
    }

    /**
     * Colour as "#RRGGBB".
     */
    public String getBackgroundColor()
    {
        return mBackgroundColor;
    }
}
