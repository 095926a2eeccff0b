/*
 * Moves remote content onto the local side. `downloadFile` derives a file name from the URL's last
 * path segment. It writes the content into a new uniquely named temporary directory and returns
 * the File. `downloadFileAsString` streams the response into a UTF-8 string.
 * `getContentTypeFromName` guesses an HTTP content type from a file's extension, falling back to
 * binary.
 */
package com.draralio.apiautomator.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.hc.core5.http.ContentType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileDownloadUtils {
    private static final Logger log = LogManager.getLogger(FileDownloadUtils.class);

    public static File downloadFile(String downloadUrl) {
        String fileName = null;
        try {
            URL url = new URL(downloadUrl);
            fileName = getFileNameFromUrl(url);
            // A 25-character alphanumeric prefix keeps each download in its own directory, so
            // repeated downloads of the same name do not overwrite each other.
            String randomHash = RandomStringUtils.random(25, true, true);
            Path tempDirectory = Files.createTempDirectory(randomHash);
            File file = new File(tempDirectory.toString() + "/" + fileName);
            Path basePath = tempDirectory.toAbsolutePath().normalize();
            // The decoded name is resolved and normalized. Any name that lands outside the
            // temporary directory is refused before anything is written.
            if (!file.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
                throw new IOException("Invalid file name '" + fileName + "' in download url");
            }
            FileUtils.copyURLToFile(url, file);
            return file;
        } catch (FileNotFoundException e) {
            log.error(e.getLocalizedMessage(), e);
            throw new RuntimeException("Failure: Uploaded File '" + fileName + "' not available. Please Re-upload the file and try again.");
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The whole body is read one character at a time into memory. I/O and URL errors propagate to
     * the caller as checked exceptions.
     */
    public static String downloadFileAsString(String downloadUrl) throws Exception {
        URL url = new URL(downloadUrl);
        URLConnection connection = url.openConnection();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            int character;
            while ((character = in.read()) != -1) {
                response.append((char) character);
            }
            return response.toString();
        }
    }


    /**
     * Splitting drops trailing empty segments. "/a/b/file%20x.pdf" gives "file%20x.pdf", which is
     * then decoded, and "/a/b/" gives "b".
     */
    public static String getFileNameFromUrl(URL url) {
        String path = url.getPath();
        String[] parts = path.split("/");
        String filePart = parts[parts.length - 1];
        return URLEncoderUtils.getURLDecodedString(filePart);
    }

    public static ContentType getContentTypeFromName(File file) {
        // The guess uses only the extension in the name. An unknown or missing extension yields
        // null or empty, which maps to application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (StringUtils.isEmpty(mimeType)) {
            return ContentType.DEFAULT_BINARY;
        }
        return ContentType.create(mimeType);
    }
}
