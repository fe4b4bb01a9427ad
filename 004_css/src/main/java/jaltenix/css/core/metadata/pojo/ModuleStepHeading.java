/*
 * Text and style of a step heading. Both are plain strings stored as given, with no default.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Heading shown above a step in its output.
 */
public class ModuleStepHeading implements Serializable {
    private static final long serialVersionUID = 7922093684145354785L;

    private String mText;
    private String mStyle;

    public String getText() {
        return mText;
    }

    public void setText(String pText) {
        mText = pText;
    }

    public String getStyle() {
        return mStyle;
    }

    public void setStyle(String pStyle) {
        mStyle = pStyle;
    }

}
