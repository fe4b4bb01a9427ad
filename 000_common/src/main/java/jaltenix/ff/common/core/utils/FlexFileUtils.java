/*
 * Static helpers over java.nio and Commons IO: they read and write UTF-8 lines, strings, raw bytes
 * and properties-format maps, and they copy, delete, list by extension or regex, set owner-only
 * permissions, and zip or unzip a directory tree. Most methods turn an IOException into an
 * unchecked FlexRuntimeException that names the path. delete, unZip and zip throw the checked
 * FlexCheckedException instead, so callers must handle it. writeAsMap and readAsMap form a pair:
 * the keys and values one writes, the other reads back. No state is shared, and each call opens
 * and closes its own streams.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public final class FlexFileUtils {

    /**
     * Private, so a class of static methods only is never instantiated.
     */
    private FlexFileUtils() {
    }

    /** Creates the directory and its parents if missing. */
    public static void ensureDirectory(File pDirectory) {
        // The second isDirectory test covers mkdirs returning false because the directory appeared
        // in between. It is an error only when the path still is not a directory afterwards, which
        // includes a plain file already sitting at that path.
        if (!pDirectory.isDirectory() && !pDirectory.mkdirs() && !pDirectory.isDirectory()) {
            throw new FlexRuntimeException("Unable to create directory " + pDirectory);
        }
    }

    /**
     * Delegates to the File version, so the same rules hold.
     */
    public static void ensureDirectory(Path pDirectory) {
        ensureDirectory(pDirectory.toFile());
    }

    public static List<String> read(File pFile) {
        try {
            // Reads the whole file at once. Bytes that are not valid UTF-8 raise
            // MalformedInputException, an IOException, so they surface as FlexRuntimeException.
            return Files.readAllLines(pFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to read " + pFile, e);
        }
    }

    public static List<String> read(InputStream pStream) {
        try {
            // Reads the stream to its end without closing it and decodes it as UTF-8, replacing
            // malformed bytes rather than failing. It then splits on \n, \r or \r\n, so "a\nb\n"
            // gives [a, b] and an empty stream gives an empty list.
            return new String(pStream.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to read stream", e);
        }
    }

    public static String readFileAsMultiLineString(File pFile) {
        try {
            // Line breaks are kept inside the single string, unlike read, which drops them.
            return Files.readString(pFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to read " + pFile, e);
        }
    }

    /** Writes the lines, each ended by a line separator, replacing the file. */
    public static void write(File pFile, List<String> pLines) {
        try {
            // With no open options, Files.write creates the file or truncates it. The parent
            // directory must already exist.
            Files.write(pFile.toPath(), pLines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to write " + pFile, e);
        }
    }

    public static void writeBytesToFile(File pFile, byte[] pBytes) {
        try {
            // Same create-or-truncate behaviour as write, but the bytes go out as given with no
            // encoding.
            Files.write(pFile.toPath(), pBytes);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to write " + pFile, e);
        }
    }

    /** Reads a map written by {@link #writeAsMap} (properties format). */
    public static Map<String, String> readAsMap(File pFile) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(pFile.toPath(), StandardCharsets.UTF_8)) {
            // load unescapes key=value lines and skips lines starting with # or !.
            properties.load(reader);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to read " + pFile, e);
        }
        Map<String, String> map = new HashMap<>();
        // Copies into a plain mutable HashMap. stringPropertyNames leaves out any entry whose key
        // or value is not a String.
        properties.stringPropertyNames().forEach(name -> map.put(name, properties.getProperty(name)));
        return map;
    }

    /** Writes the map in properties format, replacing the file. */
    public static void writeAsMap(File pFile, Map<String, String> pMap) {
        Properties properties = new Properties();
        // Properties is a Hashtable, so putAll rejects a null key or value with
        // NullPointerException.
        properties.putAll(pMap);
        try (Writer writer = Files.newBufferedWriter(pFile.toPath(), StandardCharsets.UTF_8)) {
            // With a null comment, store writes only a date comment line, then one escaped
            // key=value line per entry in no defined order.
            properties.store(writer, null);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to write " + pFile, e);
        }
    }

    /** Copies the file, replacing the target. */
    public static void copyFile(File pSource, File pTarget) {
        try {
            // Without REPLACE_EXISTING, Files.copy would fail when the target already exists.
            Files.copy(pSource.toPath(), pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to copy " + pSource + " to " + pTarget, e);
        }
    }

    /** Owner-only access: rwx------ for a directory, rw------- for a file. */
    public static void setOwnerOnlyFilePermissions(File pFile) {
        try {
            // Directories keep the execute bit so the owner can still list and enter them; plain
            // files get no execute bit.
            Files.setPosixFilePermissions(pFile.toPath(),
                    PosixFilePermissions.fromString(pFile.isDirectory() ? "rwx------" : "rw-------"));
        } catch (UnsupportedOperationException e) {
            // not a POSIX file system
            pFile.setReadable(false, false);
            pFile.setWritable(false, false);
            // Everyone's read and write bits are cleared first, then they are granted with
            // ownerOnly true. The order matters because the owner-only calls leave other users'
            // bits as they were.
            pFile.setReadable(true, true);
            pFile.setWritable(true, true);
        } catch (IOException e) {
            throw new FlexRuntimeException("Unable to set permissions of " + pFile, e);
        }
    }

    /** Deletes a file, or a directory with its content; a missing file is no error. */
    public static void delete(File pFile) throws FlexCheckedException {
        try {
            // The exists test makes a missing path a no-op, because forceDelete throws for a
            // missing file.
            if (pFile.exists()) {
                // forceDelete removes a directory recursively, content first.
                FileUtils.forceDelete(pFile);
            }
        } catch (IOException e) {
            throw new FlexCheckedException("Unable to delete " + pFile, e);
        }
    }

    /** Like {@link #delete} but never fails. */
    public static void deleteSafely(File pFile) {
        // A null path is ignored. deleteQuietly reports failure only through a boolean, which is
        // dropped here.
        if (pFile != null) {
            FileUtils.deleteQuietly(pFile);
        }
    }

    /**
     * This method and deleteDirectorySafely both go to deleteSafely, which handles files and
     * directories alike, so the two behave the same.
     */
    public static void deleteFileSafely(File pFile) {
        deleteSafely(pFile);
    }

    public static void deleteDirectorySafely(File pDirectory) {
        deleteSafely(pDirectory);
    }

    /** Files in the directory whose name ends with "." + pExtension (any case); null if not a directory. */
    public static File[] getListOfFilesMatchingExt(File pDirectory, String pExtension) {
        // The dot is added and both sides are lowercased, so "txt" matches a.TXT but not atxt.
        // Subdirectories are excluded by isFile.
        String suffix = "." + pExtension.toLowerCase();
        return pDirectory.listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(suffix));
    }

    /** Files in the directory whose whole name matches the regular expression. */
    public static List<File> getListOfFilesMatchingRegex(File pDirectory, String pRegex) {
        // String.matches needs the whole name to match: regex a.* matches abc, but regex b does
        // not.
        File[] files = pDirectory.listFiles(f -> f.isFile() && f.getName().matches(pRegex));
        // listFiles gives null when the path is not a listable directory. That becomes an empty
        // list here, unlike getListOfFilesMatchingExt, which returns the null.
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** Extracts the zip into the directory. */
    public static void unZip(File pZipFile, File pTargetDirectory) throws FlexCheckedException {
        // Made absolute and normalized so the startsWith test below compares paths of the same
        // form.
        Path target = pTargetDirectory.toPath().toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(pZipFile.toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Normalizing folds .. segments, so an entry named ../x resolves outside target
                // and is refused before it is written. Entries extracted earlier stay in place.
                Path path = target.resolve(entry.getName()).normalize();
                if (!path.startsWith(target)) {
                    throw new FlexCheckedException("Zip entry " + entry.getName() + " is outside " + target);
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    // Parents are created even when the zip has no directory entries, as many zips
                    // list files only.
                    Files.createDirectories(path.getParent());
                    // Files.copy reads the ZipInputStream only to the end of the current entry.
                    // REPLACE_EXISTING overwrites files already in the target.
                    Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new FlexCheckedException("Unable to unzip " + pZipFile + " to " + pTargetDirectory, e);
        }
    }

    /** Zips the content of the directory (paths relative to it) into the zip file. */
    public static void zip(File pDirectory, String pZipFile) throws FlexCheckedException {
        Path root = pDirectory.toPath();
        // Resources close in reverse order: the walk, then the ZipOutputStream, which writes the
        // zip's central directory, then the file stream.
        try (OutputStream out = Files.newOutputStream(Path.of(pZipFile));
                ZipOutputStream zip = new ZipOutputStream(out);
                Stream<Path> paths = Files.walk(root)) {
            // Files.walk yields root itself first, so it is filtered out. Sorting puts each
            // directory before its content, since a path sorts before any path it is a prefix of.
            for (Path path : (Iterable<Path>) paths.filter(p -> !p.equals(root)).sorted()::iterator) {
                // Names are relative and use '/' on every platform, so sub\x.txt on Windows
                // becomes sub/x.txt. Directories get a trailing '/', which is what makes
                // ZipEntry.isDirectory true when unZip reads them back.
                String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(path, zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new FlexCheckedException("Unable to zip " + pDirectory + " to " + pZipFile, e);
        }
    }
}
