/*
 * The jar is built once, under the handler's lock, and kept in `mJar` for every later request. A
 * build that fails answers 500 and leaves `mJar` null, so the next request runs `keytool` and
 * `jarsigner` again in a new temporary folder.
 */
package jaltenix.stubs.oracleebsweb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Forms client jar of an EBS instance (GET /OA_JAVA/oracle/apps/fnd/jar/fndforms.jar):
 * a jar signed with a key pair of its own, made by this JDK's keytool and jarsigner at the first
 * request, so that its signer certificate can be read from it as from the real jar.
 */
final class FndFormsJarHandler implements HttpHandler
{
    private byte[] mJar;

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        byte[] jar;
        try
        {
            jar = signedJar();
        }
        catch (IOException | InterruptedException e)
        {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(500, body.length);
            pExchange.getResponseBody().write(body);
            pExchange.close();
            return;
        }
        pExchange.getResponseHeaders().set("Content-Type", "application/java-archive");
        pExchange.sendResponseHeaders(200, jar.length);
        pExchange.getResponseBody().write(jar);
        pExchange.close();
    }

    private synchronized byte[] signedJar() throws IOException, InterruptedException
    {
        if (mJar == null)
        {
            Path folder = Files.createTempDirectory("fndforms");
            Path jar = folder.resolve("fndforms.jar");
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest))
            {
                out.putNextEntry(new JarEntry("README.txt"));
                out.write("Forms client jar of the Oracle EBS web stand-in".getBytes(StandardCharsets.UTF_8));
            }
            String bin = Path.of(System.getProperty("java.home"), "bin").toString();
            String keystore = folder.resolve("signer.p12").toString();
            run(List.of(bin + "/keytool", "-genkeypair", "-keystore", keystore, "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "fndforms",
                        "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=Oracle EBS web stand-in"));
            run(List.of(bin + "/jarsigner", "-keystore", keystore, "-storepass", "changeit", jar.toString(), "fndforms"));
            mJar = Files.readAllBytes(jar);
        }
        return mJar;
    }

    private static void run(List<String> pCommand) throws IOException, InterruptedException
    {
        Process process = new ProcessBuilder(pCommand).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
        {
            throw new IOException(pCommand.get(0) + " failed: " + output);
        }
    }
}
