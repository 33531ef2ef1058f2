/*
 * Locates a sibling of an event file by a fragment of its name, and checks whether a file counts
 * as annotated by delegating to EventFileType.REGULAR.
 */
package com.talvato.android.quinoa.lib.visit;

import android.text.TextUtils;

import com.talvato.android.quinoa.lib.events.EventFileType;

import java.io.File;
import java.io.FilenameFilter;

public class VisitEventFileUtils {

    public VisitEventFileUtils() {

    }

    /**
     * Returns null for an empty name, for a last path segment without an underscore, for a
     * remainder after the first underscore without exactly one dot, or for a name without a parent
     * folder. For example, "/data/events/visit_abc.json" gives the segment "visit_abc.json", then
     * "abc.json", then the fragment "abc". The parent "/data/events" is then searched for any name
     * containing "abc". The given file itself can be the match if it still exists.
     */
    public File getFileWithSimilarName(String aFileName) {
        if (TextUtils.isEmpty(aFileName)) {
            return null;
        }

        String fileNamePart;

        File eventFile = new File(aFileName);
        // The character class splits on backslash, pipe or the platform separator, so both slash
        // styles separate segments.
        String[] strings = aFileName.split("[\\\\|" + File.separator + "]");
        String lastFileNamePart = strings[strings.length - 1];

        String[] completeFileNameParts = lastFileNamePart.split("_", 2);
        if (completeFileNameParts.length == 2) {
            String secondPart = completeFileNameParts[1];
            String[] stringParts = secondPart.split("\\.");
            if (stringParts.length == 2) {
                fileNamePart = stringParts[0];
            } else {
                return null;
            }
        } else {
            return null;
        }

        if (eventFile.getParentFile() == null) {
            return null;
        }

        File matchedFile = getFileContainingName(eventFile.getParentFile(), fileNamePart);
        return matchedFile;
    }

    private File getFileContainingName(File folder, final String nameContains) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.contains(nameContains);
            }
        };

        File[] fileMatches = folder.listFiles(filter);

        // listFiles returns null when the folder cannot be listed, so null is returned then. When
        // several names match, the first entry is taken, and the order of listFiles is not
        // guaranteed.
        return fileMatches != null && fileMatches.length > 0 ? fileMatches[0] : null;
    }

    public boolean isAnnotated(File eventFile) {
        return EventFileType.REGULAR.is(eventFile);
    }
}
