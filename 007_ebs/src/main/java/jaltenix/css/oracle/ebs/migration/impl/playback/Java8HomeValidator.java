package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Validates that the configured Java 8 home directory exists and contains a JRE subdirectory.
 */
public final class Java8HomeValidator {

  private Java8HomeValidator() {
  }

  /**
   * Validate the configured Java 8 home directory.
   *
   * @param pJava8Home Java 8 home directory path.
   *
   * @throws IllegalStateException If the directory is missing or does not contain a JRE subdirectory.
   *
   * @return The absolute Java 8 home path.
   */
  public static String validateJava8HomeDirectory(String pJava8Home) {
    if (FlexCommonUtils.isEmpty(pJava8Home)) {
      throw new IllegalStateException("Java 8 home directory is not configured. Set the 'Java 8 Home Directory' environment property");
    }

    Path javaHome = Path.of(pJava8Home);
    if (!Files.isDirectory(javaHome)) {
      throw new IllegalStateException("Java 8 home directory does not exist: " + pJava8Home);
    }

    Path jreHome = javaHome.resolve("jre");
    if (!Files.isDirectory(jreHome)) {
      throw new IllegalStateException("Java 8 JRE directory does not exist at expected path: " + jreHome);
    }

    return javaHome.toFile().getAbsolutePath();
  }
}
