/*
 * Prepares a Java 8 runtime and IcedTea-Web to launch Forms playback. ensureConfiguration first
 * sets IcedTea-Web deployment properties through a generated shell or batch script. It then gets
 * the jar signer certificate, either from the configured PEM text or by downloading fndforms.jar
 * from the application host and running keytool on it. Finally it imports that certificate into
 * the Java 8 cacerts store and the user's IcedTea-Web trust store, skipping any store that already
 * holds a certificate with the same SHA-256 fingerprint. Every failure is rethrown as
 * IllegalStateException.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.ff.common.core.exceptions.FlexExternalProcessFailedException;
import jaltenix.ff.common.core.externalprocess.EnvironmentKeyValue;
import jaltenix.ff.common.core.externalprocess.ExternalProcess;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Manages the JNLP configuration required to launch Forms playback with a Java 8 runtime.
 */
public class JnlpConfigurationManager {

  private static final FlexLogger LOG = FlexLogger.getLogger(JnlpConfigurationManager.class.getName());
  private static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";
  private static final String KEYSTORE_PASS_ENV_VAR = "CSS_KEYSTORE_PASS";
  /**
   * Path appended to the application URL's scheme, host and port to locate the jar whose signer
   * certificate is extracted.
   */
  private static final String FNDFORMS_JAR_PATH = "/OA_JAVA/oracle/apps/fnd/jar/fndforms.jar";
  private static final int JAR_DOWNLOAD_CONNECT_TIMEOUT_SECONDS = 30;
  private static final int JAR_DOWNLOAD_REQUEST_TIMEOUT_SECONDS = 60;

  private final String mEnvironmentName;
  private final String mJarSignerCertificate;
  private final String mAppUrl;
  private final String mJava8HomeDir;

  public JnlpConfigurationManager(String pEnvironmentName, String pJava8HomeDir, String pJarSignerCertificate, String pAppUrl) {
    mEnvironmentName = pEnvironmentName;
    mJarSignerCertificate = pJarSignerCertificate;
    mAppUrl = pAppUrl;
    // Validation runs here, so a missing or empty home directory, or one without a jre
    // subdirectory, makes construction throw before any configuration work; the stored value is
    // the absolute path.
    mJava8HomeDir = Java8HomeValidator.validateJava8HomeDirectory(pJava8HomeDir);
  }

  /**
   * Configure IcedTea-Web and trust the jar signer certificate needed to run a forms session from Java 8.
   */
  public void ensureConfiguration() {
    String methodName = "ensureConfiguration";
    LOG.logInfoEntering(methodName, mEnvironmentName);
    LOG.logInfo(methodName, "Using Java 8 home directory: {0}", mJava8HomeDir);
    // Runs whether or not a certificate turns out to be available, so IcedTea-Web warnings are
    // turned off even when the certificate step is skipped.
    configureIcedTeaWebDeploymentProperties(mJava8HomeDir);

    // Null only when neither a certificate nor an application URL is configured; download or
    // extraction failures throw instead of returning null.
    String certificatePem = resolveCertificatePem();
    if (certificatePem == null) {
      LOG.logInfo(methodName, "No certificate pem file found, skip setup");
    } else {
      X509Certificate certificate = parseCertificate(certificatePem);
      String fingerprint = getSha256Fingerprint(certificate);

      LOG.logFine(methodName, "Certificate fingerprint: {0}", fingerprint);

      // Each store is checked and imported separately, so calling this again adds nothing to a
      // store that already trusts the certificate.
      importCertificateIfAbsent(
          Path.of(mJava8HomeDir, "jre", "lib", "security", "cacerts"),
          fingerprint,
          certificatePem,
          "Java 8 cacerts");

      Path icedTeaTrustStore = Path.of(System.getProperty("user.home"), ".config", "icedtea-web", "security", "trusted.certs");
      // The parent directory is created first so keytool can create trusted.certs when it does not
      // exist yet.
      FlexFileUtils.ensureDirectory(icedTeaTrustStore.getParent().toFile());
      importCertificateIfAbsent(icedTeaTrustStore, fingerprint, certificatePem, "IcedTea-Web trusted.certs");
    }

    LOG.logInfoExiting(methodName);
  }

  private void configureIcedTeaWebDeploymentProperties(String pJava8Home) {
    String methodName = "configureIcedTeaWebDeploymentProperties";
    String jreDir = Path.of(pJava8Home, "jre").toString();

    LOG.logInfo(methodName, "Configuring IcedTea-Web deployment properties for Java 8 JRE at {0}", jreDir);

    // All four lines go into one script run with no extra environment variables.
    runCommands(List.of(
        "itweb-settings -set deployment.security.jsse.hostmismatch.warning false",
        "itweb-settings -set deployment.security.notinca.warning false",
        "itweb-settings -set deployment.security.askgrantdialog.show false",
        "itweb-settings -set deployment.security.expired.warning false"), null);

    LOG.logInfo(methodName, "Configured IcedTea-Web deployment properties.");
  }

  private String resolveCertificatePem() {
    String methodName = "resolveCertificatePem";
    // A configured certificate always takes precedence over downloading from the application URL.
    if (FlexCommonUtils.isNotEmpty(mJarSignerCertificate)) {
      LOG.logInfo(methodName, "Using Oracle Jar Signer Certificate from environment property for {0}", mEnvironmentName);

      return mJarSignerCertificate;
    }

    if (FlexCommonUtils.isEmpty(mAppUrl)) {
      LOG.logWarning(methodName,
          "Skipping certificate trust configuration for {0}: no jar signer certificate or application URL configured",
          mEnvironmentName);
      return null;
    }

    URI uri = URI.create(mAppUrl.trim());
    String portPart = uri.getPort() > 0 ? ":" + uri.getPort() : "";
    String jarDownloadUrl = uri.getScheme() + "://" + uri.getHost() + portPart + FNDFORMS_JAR_PATH;
    LOG.logInfo(methodName, "No jar signer certificate configured; extracting from {0}", jarDownloadUrl);

    return downloadAndExtractCertificateFromJar(jarDownloadUrl);
  }

  private String downloadAndExtractCertificateFromJar(String pJarUrl) {
    String methodName = "downloadAndExtractCertificateFromJar";
    Path tempDirectory = null;
    try {
      // The temporary directory holds both the downloaded jar and keytool's PEM output, and the
      // finally block deletes it on success and failure alike.
      tempDirectory = Files.createTempDirectory("css-fndforms-cert-");
      LOG.logFiner(methodName, "Using temporary directory {0}", tempDirectory);
      Path jarPath = tempDirectory.resolve("fndforms.jar");

      HttpClient client = HttpClient.newBuilder()
          .followRedirects(HttpClient.Redirect.NORMAL)
          .connectTimeout(Duration.ofSeconds(JAR_DOWNLOAD_CONNECT_TIMEOUT_SECONDS))
          .build();

      HttpRequest request = HttpRequest.newBuilder(URI.create(pJarUrl))
          .GET()
          .timeout(Duration.ofSeconds(JAR_DOWNLOAD_REQUEST_TIMEOUT_SECONDS))
          .build();

      // The body is streamed straight to jarPath; any final status other than 200 after redirects
      // are followed is treated as a failure.
      HttpResponse<Path> response = client.send(request, HttpResponse.BodyHandlers.ofFile(jarPath));
      if (response.statusCode() != 200) {
        throw new IllegalStateException(
            String.format("Failed to download fndforms.jar from %s. HTTP status: %s", pJarUrl, response.statusCode()));
      }

      Path pemPath = tempDirectory.resolve("fndform-certs.pem");
      String keytoolPath = Path.of(mJava8HomeDir, "bin", "keytool").toString();

      // keytool prints the jar's signer certificates in PEM form, and the shell redirect captures
      // them; paths are quoted so spaces in them do not split the arguments.
      runCommands(
          List.of(String.format("\"%s\" -printcert -rfc -jarfile \"%s\" > \"%s\"", keytoolPath, jarPath, pemPath)),
          null);

      // If the jar has several signer certificates, all of them are in this text, but
      // parseCertificate fingerprints only the first one.
      String pem = Files.readString(pemPath, StandardCharsets.UTF_8);
      if (FlexCommonUtils.isEmpty(pem)) {
        throw new IllegalStateException("No certificate content extracted from fndforms.jar at " + pJarUrl);
      }

      LOG.logInfo(methodName, "Extracted jar signer certificate from fndforms.jar for {0}", mEnvironmentName);
      return pem;
    } catch (IOException | InterruptedException e) {
      LOG.logWarning(methodName, e, "Failed to download or extract jar signer certificate for {0} from {1}",
          mEnvironmentName, pJarUrl);
      // The interrupt flag is restored before wrapping, so callers up the stack can still see the
      // interruption.
      if (e instanceof InterruptedException interruptedException) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Interrupted while extracting jar signer certificate from " + pJarUrl, interruptedException);
      }
      throw new IllegalStateException("Failed to download or extract jar signer certificate from " + pJarUrl, e);
    } finally {
      if (tempDirectory != null) {
        try {
          // A cleanup failure is only logged, so it does not replace the returned PEM or the
          // exception already being thrown.
          FileUtils.deleteDirectory(tempDirectory.toFile());
        } catch (IOException e) {
          LOG.logWarning(methodName, e, "Failed to delete temporary directory {0}", tempDirectory);
        }
      }
    }
  }

  private void importCertificateIfAbsent(Path pKeystorePath, String pFingerprint, String pCertificatePem,
      String pKeystoreDescription) {
    String methodName = "importCertificateIfAbsent";

    LOG.logInfo(methodName, "Checking {0} at {1}", pKeystoreDescription, pKeystorePath);

    // A keystore file that does not exist counts as not trusting the certificate, so the import
    // goes ahead and keytool creates the file.
    if (isFingerprintInKeystore(pKeystorePath, pFingerprint)) {
      LOG.logInfo(methodName, "Certificate already trusted in {0} for {1}",
          pKeystoreDescription, mEnvironmentName);

      return;
    }

    // The random suffix keeps the new alias distinct from aliases left by earlier imports for the
    // same environment.
    String alias = buildKeystoreAlias();
    Path tempPemFile = null;

    try {
      tempPemFile = writeTempPemFile(pCertificatePem);
      LOG.logInfo(methodName, "Importing certificate into {0} with alias {1}", pKeystoreDescription, alias);
      String keytoolPath = Path.of(mJava8HomeDir, "bin", "keytool").toString();
      // The script refers to the password through an environment variable rather than holding it
      // literally: %VAR% for Windows batch files and $VAR for shell scripts. The value is supplied
      // to the process environment below.
      String storePassRef = FlexCommonUtils.isWindows()
          ? "%" + KEYSTORE_PASS_ENV_VAR + "%"
          : "$" + KEYSTORE_PASS_ENV_VAR;

      runCommands(
          List.of(String.format("\"%s\" -importcert -noprompt -alias %s -file \"%s\" -keystore \"%s\" -storepass %s",
              keytoolPath, alias, tempPemFile, pKeystorePath, storePassRef)),
          List.of(new EnvironmentKeyValue(KEYSTORE_PASS_ENV_VAR, DEFAULT_KEYSTORE_PASSWORD, true)));
    } catch (IOException e) {
      throw new IllegalStateException("Failed to import certificate into " + pKeystoreDescription
          + " at " + pKeystorePath, e);
    } finally {
      // The temporary PEM file is removed whether the import succeeds or throws.
      if (tempPemFile != null) {
        FlexFileUtils.deleteSafely(tempPemFile.toFile());
      }
    }
  }

  private String buildKeystoreAlias() {
    // For example, an environment named "Prod EBS.1" becomes "Prod_EBS_1", and the alias becomes
    // that name, a dash, and the first 8 hex characters of a dashless UUID.
    String sanitizedName = mEnvironmentName.replaceAll("[^a-zA-Z0-9_-]", "_");
    String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    return String.format("%s-%s", sanitizedName, suffix);
  }

  private Path writeTempPemFile(String pCertificatePem) throws IOException {
    Path tempPemFile = Files.createTempFile("css-jar-signer-cert-", ".pem");
    Files.writeString(tempPemFile, pCertificatePem, StandardCharsets.UTF_8);

    return tempPemFile;
  }

  private X509Certificate parseCertificate(String pPem) {
    try {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

      try (InputStream inputStream = new ByteArrayInputStream(pPem.getBytes(StandardCharsets.UTF_8))) {
        Certificate certificate = certificateFactory.generateCertificate(inputStream);

        // An X.509 factory yields X509Certificate instances; malformed PEM and any other failure
        // are wrapped in IllegalStateException.
        return (X509Certificate) certificate;
      }
    } catch (Exception e) {
      throw new IllegalStateException("Failed to parse jar signer certificate PEM content", e);
    }
  }

  private String getSha256Fingerprint(X509Certificate pCertificate) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // The digest covers the DER encoding, so the result is 32 bytes, or 64 lowercase hex
      // characters with no separators, and is the same whichever store the certificate came from.
      byte[] fingerprintBytes = digest.digest(pCertificate.getEncoded());

      return HexFormat.of().formatHex(fingerprintBytes);
    } catch (Exception e) {
      throw new IllegalStateException("Failed to compute certificate SHA-256 fingerprint", e);
    }
  }

  private boolean isFingerprintInKeystore(Path pKeystorePath, String pFingerprint) {
    if (!Files.exists(pKeystorePath)) {
      return false;
    }

    try {
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

      try (InputStream inputStream = Files.newInputStream(pKeystorePath)) {
        // The store is opened with the same default password used for imports; a wrong password or
        // an unreadable format throws IllegalStateException rather than returning false.
        keyStore.load(inputStream, DEFAULT_KEYSTORE_PASSWORD.toCharArray());
      }

      for (String alias : Collections.list(keyStore.aliases())) {
        Certificate certificate = keyStore.getCertificate(alias);
        // Only X.509 entries are compared, and the first one with a matching fingerprint ends the
        // search.
        if (certificate instanceof X509Certificate x509Certificate
            && FlexCommonUtils.areEqual(pFingerprint, getSha256Fingerprint(x509Certificate))) {
          return true;
        }
      }

      return false;
    } catch (Exception e) {
      throw new IllegalStateException("Failed to read keystore while checking certificate fingerprint: " + pKeystorePath, e);
    }
  }

  private void runCommands(List<String> pCommands, List<EnvironmentKeyValue> pEnvironmentVariables) {
    String methodName = "runCommand";
    // The commands are written one per line into a script whose extension matches the OS. The UUID
    // in its name keeps runs at the same time from overwriting each other's script in the temp
    // directory.
    String scriptExtension = FlexCommonUtils.isWindows() ? ".bat" : ".sh";
    File workingDirectory = new File(System.getProperty("java.io.tmpdir"));
    File tempScript = new File(workingDirectory, "css-jnlp-config-" + UUID.randomUUID() + scriptExtension);

    try {
      FlexFileUtils.write(tempScript, pCommands);

      // Failing to set the executable flag is only logged; the process is still started with the
      // script path.
      if (!tempScript.setExecutable(true, false)) {
        LOG.logWarning(methodName, "Could not set executable flag on {0}", tempScript);
      }

      ExternalProcess process = new ExternalProcess(workingDirectory, tempScript.getAbsolutePath());
      if (FlexCommonUtils.isNotEmpty(pEnvironmentVariables)) {
        process.addEnvironment(pEnvironmentVariables);
      }

      process.execute();

      // A nonzero return code and FlexExternalProcessFailedException both become
      // IllegalStateException, with the commands and stderr in the message.
      if (process.getReturnCode() != 0) {
        throw new IllegalStateException(String.format("Command failed with exit code %s: %s%n%s",
            process.getReturnCode(),
            String.join("\n", pCommands),
            process.getProcessErrorString()));
      }
    } catch (FlexExternalProcessFailedException e) {
      throw new IllegalStateException(
          String.format("Command failed with exit code %s: %s%n%s",
              e.getReturnCode(),
              String.join("\n", pCommands),
              e.getErrors()),
          e);
    } finally {
      // The script is deleted in every case, including after a failure.
      FlexFileUtils.deleteSafely(tempScript);
    }
  }
}
