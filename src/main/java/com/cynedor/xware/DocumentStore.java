/*
 * Finds the folder that documents live in for the running platform, and reads, writes, deletes and
 * measures documents there. A non-blank root from getDocumentsPath means paths are built with
 * joinPath and handled through FileSystemStorage; a blank one, as on the desktop, means names are
 * used as Storage keys. In the other helpers, a name containing the file separator is taken as a
 * file system path and any other name as a Storage key. Both readLine methods share one static
 * buffer and its position, so lines must come from one stream at a time, and openDocument resets
 * that state for each new stream. Roots found on iOS and Android are cached in statics after the
 * first successful search.
 */
package com.cynedor.xware;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentStore {

    /**
     * Root found by findWritableRoot; set only on success.
     */
    private static String cachedRoot;
    /**
     * Documents folder from androidDocumentsPath, ending in a separator; set only on success.
     */
    private static String androidRoot;
    // shared read buffer and position state for readLine
    private static byte[] buffer = new byte[1024 * 10];
    /**
     * readPos indexes the next unread byte in buffer, and bufferLength counts the bytes left from
     * readPos on. A value of zero or less makes the next readLine refill the buffer.
     */
    private static int readPos = -1;
    private static int bufferLength = -1;

    public static InputStream openDocument(String docName) throws IOException {

        InputStream input = null;
        // Clears leftover bytes from an earlier stream so that readLine starts with a fresh fill
        // from this one.
        readPos = -1;
        bufferLength = -1;
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String rootPath = getDocumentsPath();
        // Returns null, not an exception, when the document is missing in either place.
        if (!Platform.isBlank(rootPath)) {
            String path = joinPath(rootPath, docName);
            AppLog.log("createDocumentsInputStream looking for:" + path);
            if (!fileSystem.exists(path)) {
                AppLog.log("createDocumentsInputStream looking for:" + path + " NOT FOUND");
            } else {
                AppLog.log("createDocumentsInputStream looking for:" + path + " OPENED");
                input = fileSystem.openInputStream(path);
            }
        } else {
            com.codename1.io.Storage storage = com.codename1.io.Storage.getInstance();
            AppLog.log("createDocumentsInputStream using Storage, looking for:" + docName);
            if (!storage.exists(docName)) {
                AppLog.log("createDocumentsInputStream using Storage, looking for:" + docName + " NOT FOUND");
            } else {
                AppLog.log("createDocumentsInputStream using Storage, looking for:" + docName + " OPENED");
                input = storage.createInputStream(docName);
            }
        }
        return input;
    }

    /**
     * An existing document of the same name is deleted before the stream is opened.
     */
    public static OutputStream createOutputStream(String docName) throws IOException {
        OutputStream output = null;
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String rootPath = getDocumentsPath();
        if (!Platform.isBlank(rootPath)) {
            String path = joinPath(rootPath, docName);
            if (fileSystem.exists(path)) fileSystem.delete(path);
            output = fileSystem.openOutputStream(path);
        } else {
            com.codename1.io.Storage storage = com.codename1.io.Storage.getInstance();
            if (storage.exists(docName)) storage.deleteStorageFile(docName);
            output = storage.createOutputStream(docName);
        }
        return output;
    }

    /**
     * The desktop and any platform other than iOS and Android get an empty path, which sends
     * callers to Storage.
     */
    public static String getDocumentsPath() throws IOException {
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String path = "";
        if (Platform.isDesktop()) {
            path = "";
        } else if (Platform.isIos()) {
            path = findWritableRoot();
        } else if (Platform.isAndroid()) {
            path = androidDocumentsPath();
        }
        AppLog.log("Documents path=" + path);
        return path;
    }

    /**
     * Names holding a separator are returned unchanged. Other names get the iOS root in front:
     * root "/docs" with "a.db" gives "/docs/a.db". On other platforms root stays null and joinPath
     * returns the name as it is.
     */
    public static String resolvePath(String docName) throws IOException {
        String result = docName;
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String sep = "" + fileSystem.getFileSystemSeparator();
        int slash = docName.indexOf(sep);
        if (slash == -1) {
            String root = null;
            if (com.codename1.ui.Display.getInstance().getPlatformName().equals("ios")) {
                root = findWritableRoot();
            }
            result = joinPath(root, docName);
        }
        return result;
    }

    public static void deleteDocument(String docName) throws IOException {
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String rootPath = getDocumentsPath();
        if (!Platform.isBlank(rootPath)) {
            String path = joinPath(rootPath, docName);
            if (fileSystem.exists(path)) fileSystem.delete(path);
        } else {
            com.codename1.io.Storage storage = com.codename1.io.Storage.getInstance();
            if (storage.exists(docName)) storage.deleteStorageFile(docName);
        }
    }

    /**
     * Same separator rule as openDataInput: a name with a separator is a file system path, and any
     * other name is a Storage key.
     */
    public static boolean documentExists(String fileName) {
        boolean result = false;
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String separator = "" + fileSystem.getFileSystemSeparator();
        int slash = fileName.indexOf(separator);
        if (slash != -1) {
            result = fileSystem.exists(fileName);
        } else {
            com.codename1.io.Storage storage = com.codename1.io.Storage.getInstance();
            result = storage.exists(fileName);
        }
        return result;
    }

    /**
     * Only file system paths are measured; a name without a separator counts as a Storage key and
     * gives -1.
     */
    public static long documentSize(String fileName) {
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        long size = -1;
        String separator = "" + fileSystem.getFileSystemSeparator();
        int slash = fileName.indexOf(separator);
        if (slash == -1) return size;
        size = fileSystem.getLength(fileName);
        return size;
    }

    /**
     * Returns the next line without its "\n", and without a "\r" just before it in the same fill,
     * or null at the end of input. start marks where the line began in the current fill. When the
     * scan reaches the last byte of a fill, the bytes from start up to that byte go into pending
     * and the buffer is refilled.
     */
    public static String readLine(InputStream input, String encoding) throws IOException {
        int nl = 0;
        int start = 0;
        String result = null;
        // bytes of the line from earlier buffer fills, decoded with the rest so that a character
        // split between two fills stays whole
        java.io.ByteArrayOutputStream pending = null;
        if (bufferLength <= 0) {
            readPos = 0;
            bufferLength = input.read(buffer);
            if (bufferLength == -1) return result;
        }
        nl = start = readPos;
        while (true) {
            byte b = buffer[readPos];
            if (b == '\n') {
                nl = start;
                break;
            }
            // Here readPos is on the last valid byte. After a refill of n bytes, readPos is -1 and
            // bufferLength is n+1, so the shared ++readPos and --bufferLength below land on 0 with
            // n bytes left.
            if (bufferLength == 1) {
                int length = (readPos - start) + 1;
                if (pending == null) {
                    pending = new java.io.ByteArrayOutputStream();
                }
                pending.write(buffer, start, length);
                readPos = -1;
                bufferLength = input.read(buffer);
                // input ended without a trailing newline
                if (bufferLength == -1) return new String(pending.toByteArray(), encoding);
                ++bufferLength;
                nl = start = 0;
            }
            ++readPos;
            --bufferLength;
        }
        // length leaves out the newline: "ab\r\n" read from 0 stops with readPos 3, so length is 3
        // and then 2 once the "\r" is dropped.
        int length = readPos - nl;
        if (readPos >= 1 && buffer[readPos - 1] == '\r') --length;
        if (pending == null) {
            result = new String(buffer, nl, length, encoding);
        } else {
            pending.write(buffer, nl, length);
            result = new String(pending.toByteArray(), encoding);
        }
        // Steps past the newline; if that leaves bufferLength at 0, the next call refills.
        ++readPos;
        --bufferLength;
        return result;
    }

    /**
     * Same scan as the version with an encoding, but each fill is decoded on its own with the
     * platform default charset, and the pieces are joined as strings.
     */
    public static String readLine(InputStream input) throws IOException {
        int nl = 0;
        int start = 0;
        String result = null;
        if (bufferLength <= 0) {
            readPos = 0;
            bufferLength = input.read(buffer);
            if (bufferLength == -1) return result;
        }
        nl = start = readPos;
        while (true) {
            byte b = buffer[readPos];
            if (b == '\n') {
                nl = start;
                break;
            }
            if (bufferLength == 1) {
                int length = (readPos - start) + 1;
                if (result == null) {
                    result = new String(buffer, start, length);
                } else {
                    result += new String(buffer, start, length);
                }
                readPos = -1;
                bufferLength = input.read(buffer);
                // input ended without a trailing newline
                if (bufferLength == -1) return result;
                ++bufferLength;
                nl = start = 0;
            }
            ++readPos;
            --bufferLength;
        }
        int length = readPos - nl;
        if (readPos >= 1 && buffer[readPos - 1] == '\r') --length;
        if (result == null) {
            result = new String(buffer, nl, length);
        } else {
            result += new String(buffer, nl, length);
        }
        ++readPos;
        --bufferLength;
        return result;
    }

    /**
     * Returns null both at the end of input and for a blank line; other lines are split by
     * TextResultParser.
     */
    public static String[] readCsvRow(InputStream input, String encoding) throws IOException {
        String[] results = null;
        String textLine = readLine(input, encoding);
        if (Platform.isBlank(textLine)) return results;
        results = new TextResultParser().parseLine(textLine);
        return results;
    }

    /**
     * Blank text writes nothing. Trailing "\r" and "\n" bytes are dropped and one "\n" is added,
     * so "abc\r\n" is written as "abc\n". The bytes come from the platform default charset.
     */
    public static void writeLine(OutputStream output, String text) throws IOException {
        if (Platform.isBlank(text)) return;
        byte[] b = text.getBytes();
        int length = b.length;
        while (b[length - 1] == '\n' || b[length - 1] == '\r') {
            --length;
        }
        output.write(b, 0, length);
        output.write("\n".getBytes());
    }

    // returns the first root that holds the marker file, deleting the marker
    public static String findWritableRoot() throws IOException {
        String root = null;

        if (!Platform.isBlank(cachedRoot)) {
            root = cachedRoot;
        } else {
            // Opening or creating a database named rw.tst produces the marker file that the loop
            // below looks for.
            com.codename1.db.Database.openOrCreate("rw.tst");
            com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
            String separator = "" + fileSystem.getFileSystemSeparator();
            String[] roots = fileSystem.getRoots();
            if (roots != null) {
                for (int i = 0; i < roots.length; i++) {
                    root = roots[i];
                    // Adds a separator only when the root lacks one, so "/a" gives "/a/rw.tst".
                    String path = (!root.endsWith(separator) ? root + separator : root) + "rw.tst";
                    if (fileSystem.exists(path)) {
                        fileSystem.delete(path);
                        cachedRoot = root;
                        return root;
                    }
                }
                // No root held the marker. Null is returned and nothing is cached, so the next
                // call repeats the search; a null roots array also ends in null.
                return null;
            }
        }
        return root;
    }

    /**
     * A "Cynedor" folder that already exists on any root comes first; otherwise one is created
     * on the first root that allows it. The result ends with a separator, for example "/sdcard/"
     * gives "/sdcard/Cynedor/". A null result is not cached, so the next call tries again.
     */
    public static String androidDocumentsPath() throws IOException {
        String root = null;
        String fullRoot = null;

        if (!Platform.isBlank(androidRoot)) {
            fullRoot = androidRoot;
        } else {
            AppLog.log("getAndroidDocumentsPath()");
            com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
            String docsName = "Cynedor";
            String[] roots = fileSystem.getRoots();
            // No roots at all gives null without touching the cache.
            if (roots == null || roots.length == 0) {
                AppLog.log("getAndroidDocumentsPath() - NO ROOTS RETURNED");
                return fullRoot;
            }
            // First pass: the first root that already holds the folder wins.
            for (int i = 0; i < roots.length; i++) {
                root = roots[i];
                AppLog.log("getAndroidDocumentsPath() - ROOT=" + root + " (" + fileSystem.getRootType(root) + ")");
                fullRoot = joinPath(root, docsName + fileSystem.getFileSystemSeparator());
                AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + fullRoot);
                if (fileSystem.exists(fullRoot)) {
                    AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + fullRoot + " FOUND");
                    break;
                }
                // Reset on each miss so that a miss on the last root leaves fullRoot null for the
                // checks below.
                fullRoot = null;
            }
            // no existing folder: try to create one on the first root that allows it
            if (Platform.isBlank(fullRoot)) {
                for (int i = 0; i < roots.length; i++) {
                    root = roots[i];
                    AppLog.log("getAndroidDocumentsPath() - ROOT=" + root + " (" + fileSystem.getRootType(root) + ")");
                    String candidate = joinPath(root, docsName + fileSystem.getFileSystemSeparator());
                    AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + candidate);
                    // Only missing folders are made, and exists is called afterwards to confirm
                    // the mkdir worked. A failed root is logged and the next one is tried.
                    if (!fileSystem.exists(candidate)) {
                        AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + candidate + " CREATING");
                        fileSystem.mkdir(candidate);
                        if (fileSystem.exists(candidate)) {
                            AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + candidate + " CREATED");
                            fullRoot = candidate;
                            break;
                        }
                        AppLog.log("getAndroidDocumentsPath() - FULL ROOT=" + candidate + " CREATION FAILED");
                    }
                }
            }

            if (Platform.isBlank(fullRoot)) {
                AppLog.log("getAndroidDocumentsPath() - NO ROOT AVAILABLE");
                return null;
            }
            AppLog.log("getAndroidDocumentsPath() - FINAL ROOT=" + fullRoot);
            androidRoot = fullRoot;
            fullRoot = androidRoot;
        }
        return fullRoot;
    }

    /**
     * Puts exactly one separator between a root that lacks it and path; a blank root returns path
     * unchanged. "/sdcard" with "Cynedor/" gives "/sdcard/Cynedor/".
     */
    public static String joinPath(String root, String path) throws IOException {
        String result = null;
        String fileSeparator = "" + com.codename1.io.FileSystemStorage.getInstance().getFileSystemSeparator();

        if (!Platform.isBlank(root)) {
            if (!root.endsWith(fileSeparator)) root += fileSeparator;
            result = root + path;
        } else {
            result = path;
        }
        return result;
    }

    /**
     * Blank input gives null. Otherwise the text from the last dot on is cut, so "a.b.db" gives
     * "a.b", and a name without a dot comes back whole.
     */
    public static String stripExtension(String name) {
        String result = name;
        if (Platform.isBlank(result)) {
            result = null;
        } else {
            int dot = result.lastIndexOf(".");
            if (dot != -1) {
                result = result.substring(0, dot);
            }
        }
        return result;
    }

    /**
     * Keeps what follows the last separator, then cuts at the first ".data": "/x/lib.data" gives
     * "lib", and "a.data.bak" gives "a".
     */
    public static String baseName(String fullPath) {
        String base = fullPath;
        String separator = "" + com.codename1.io.FileSystemStorage.getInstance().getFileSystemSeparator();
        int dot = base.lastIndexOf(separator);
        if (dot != -1) {
            base = base.substring(dot + 1);
        }
        int nextDot = base.indexOf(".data");
        if (nextDot != -1) {
            base = base.substring(0, nextDot);
        }
        return base;
    }

    /**
     * A path with a separator is opened from the file system and any other name from Storage. The
     * stream is wrapped for reading primitive values.
     */
    public static DataInputStream openDataInput(String path) throws IOException {
        com.codename1.io.FileSystemStorage fileSystem = com.codename1.io.FileSystemStorage.getInstance();
        String separator = "" + fileSystem.getFileSystemSeparator();
        com.codename1.io.Storage storage = com.codename1.io.Storage.getInstance();
        InputStream input = null;
        if (path.indexOf(separator) != -1) {
            input = fileSystem.openInputStream(path);
        } else {
            input = storage.createInputStream(path);
        }
        AppLog.log("IN-" + path);
        return new DataInputStream(input);
    }
}
