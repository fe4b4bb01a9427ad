package jaltenix.css.report.output.document.input.style;

/**
 * Style of a block of rows; the indentation is the number of columns the block is moved right.
 */
public class ContainerStyle extends ElementStyle
{
    private static final long serialVersionUID = -8312680938520813395L;

    private int mIndentation;

    private ContainerStyle()
    {
    }

    public static ContainerStyleBuilder builder()
    {
        return new ContainerStyleBuilder();
    }

    public int getIndentation()
    {
        return mIndentation;
    }

    public static class ContainerStyleBuilder
    {
        private int mIndentation;

        public ContainerStyleBuilder withIndentation(int pIndentation)
        {
            mIndentation = pIndentation;
            return this;
        }

        public ContainerStyle build()
        {
            ContainerStyle style = new ContainerStyle();
            style.mIndentation = mIndentation;
            return style;
        }
    }
}
