package jaltenix.css.remote.endpoint.rsync;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an rsync command line: options in the order added, then source and target path.
 */
public class RsyncCommandLine {

  /**
   * The rsync options in use; those with a value are written as {@code --option=value}.
   */
  public enum RsyncArg {
    ARCHIVE("-a"),
    COMPRESS("-z"),
    RECURSIVE("-r"),
    PROGRESS("--progress"),
    TIMEOUT("--timeout"),
    REMOTE_SHELL("--rsh"),
    REMOTE_RSYNC_PATH("--rsync-path");

    private final String mOption;

    RsyncArg(String pOption) {
      mOption = pOption;
    }

    public String getOption() {
      return mOption;
    }
  }

  /**
   * How a path or value is quoted on the command line.
   */
  public enum EscapeMode {
    None {
      @Override
      public String escapedPath(String pPath) {
        return pPath;
      }
    },
    /**
     * Wraps in double quotes, escaping double quote and dollar. Backslashes are kept, so that
     * escapes such as \r reach the expect script that runs the command.
     */
    DoubleQuote {
      @Override
      public String escapedPath(String pPath) {
        return "\"" + pPath.replace("\"", "\\\"").replace("$", "\\$") + "\"";
      }
    };

    public abstract String escapedPath(String pPath);
  }

  private final List<String> mArgs = new ArrayList<>();
  private String mFromPath;
  private String mToPath;

  private RsyncCommandLine() {
  }

  public static RsyncCommandLine with(RsyncArg pArg) {
    return new RsyncCommandLine().and(pArg);
  }

  public RsyncCommandLine and(RsyncArg pArg) {
    mArgs.add(pArg.getOption());
    return this;
  }

  /**
   * Adds an option with a value; the value is written as given (quote it with an EscapeMode first if needed).
   */
  public RsyncCommandLine and(RsyncArg pArg, String pValue) {
    mArgs.add(pArg.getOption() + "=" + pValue);
    return this;
  }

  public RsyncCommandLine fromPath(String pPath, EscapeMode pMode) {
    mFromPath = pMode.escapedPath(pPath);
    return this;
  }

  public RsyncCommandLine toPath(String pPath, EscapeMode pMode) {
    mToPath = pMode.escapedPath(pPath);
    return this;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("rsync");
    mArgs.forEach(a -> sb.append(' ').append(a));
    if (mFromPath != null) {
      sb.append(' ').append(mFromPath);
    }
    if (mToPath != null) {
      sb.append(' ').append(mToPath);
    }
    return sb.toString();
  }
}
