package com.talvato.android.quinoa.lib.helpers;

/**
 * Helper class to handle file name extensions.
 */
public class PathHelper {

    /**
     * Gets the extension of a filename
     * @param filename the filename whose extension is to be retrieved
     * @return the extension of the filename (if any), else an empty string is returned
     */
    public static String getFileExtension(String filename) {
        // Whitespace is trimmed first. "a.tar.gz " gives "gz", "file." gives "", and ".bashrc"
        // gives "bashrc". A null filename throws.
        filename = filename.trim();

        int extensionIndex = filename.lastIndexOf('.');
        if (extensionIndex < 0) {
            return "";
        }
        return filename.substring(extensionIndex + 1);
    }

    /**
     * Gets the name of a file without its extension.
     * @param filename the filename that is expected to have an extension of format: [file-name].[file-extension]
     * @return [filename] if a '.' is found, else the whole [filename] provided.
     */
    public static String stripFileExtension(String filename) {
        // "a.tar.gz" gives "a.tar", and ".bashrc" gives "".
        filename = filename.trim();

        int extensionIndex = filename.lastIndexOf('.');
        if (extensionIndex < 0) {
            return filename;
        }

        return filename.substring(0, extensionIndex);
    }
}
