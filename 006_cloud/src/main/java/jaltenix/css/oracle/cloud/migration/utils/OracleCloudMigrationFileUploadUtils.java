/*
 * Turns migration files into base64 strings for upload payloads. The zip helper first writes a
 * real zip file into the execution root, then reads that file back through
 * getBase64ContentFromFile.
 */
package jaltenix.css.oracle.cloud.migration.utils;

import jaltenix.css.migration.exception.MigrationAPIException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Prepares migration files for upload as base64 content.
 */
public final class OracleCloudMigrationFileUploadUtils {

	private OracleCloudMigrationFileUploadUtils() {
	}

	public static String getBase64ContentFromFile(File pFile) throws IOException {
		// The whole file is read into memory and encoded with the basic base64 alphabet, without
		// line breaks.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(pFile.toPath()));
	}

	/**
	 * Zips the regular files directly inside pSourceDirectory (by name, sorted) into
	 * pExecutionRootDirectory/pZipFileName and returns the zip as base64.
	 */
	public static String createZipFileAndGetBase64Content(String pZipFileName, Path pSourceDirectory, String pExecutionRootDirectory) throws MigrationAPIException {
		// Files.newOutputStream with default options truncates an existing file at this path, so
		// an earlier zip of the same name is replaced.
		File zipFile = Paths.get(pExecutionRootDirectory, pZipFileName).toFile();
		try {
			List<Path> files;
			try (Stream<Path> listing = Files.list(pSourceDirectory)) {
				// Subdirectories are skipped and not descended into. Sorting the paths from one
				// directory orders them by file name, which gives a stable entry order.
				files = listing.filter(Files::isRegularFile).sorted().toList();
			}
			// The streams are closed before the encode step, so the zip's central directory is
			// written before the file is read back.
			try (OutputStream out = Files.newOutputStream(zipFile.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
				for (Path file : files) {
					// Entries use bare file names, so the zip is flat.
					zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
					Files.copy(file, zip);
					zip.closeEntry();
				}
			}
			return getBase64ContentFromFile(zipFile);
		} catch (IOException pE) {
			throw new MigrationAPIException(pE);
		}
	}
}
