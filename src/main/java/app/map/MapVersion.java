/*
 * Compares map bundle file names of the form name-v4.N.zip or name-v4.N.M.zip, and extracts the
 * last path segment of a remote URL. isNewer uses isValidVersion and hasMinorVersion to decide
 * which parts it can parse, then compares the major, minor and sub numbers in turn. Both patterns
 * accept only major version 4, so for two valid names the major comparison always ties.
 */
package app.map;

import java.net.URI;
import java.util.regex.Pattern;

public abstract class MapVersion {
    public static final Pattern majorZipPattern = Pattern.compile("[a-z]+-v[4]\\.[0-9]+\\.zip");
    public static final Pattern minorZipPattern = Pattern.compile("[a-z]+-v[4]\\.[0-9]+\\.[0-9]+\\.zip");

    /**
     * Returns whether version1 is newer than version2. A null version2 counts as older than
     * anything, an invalid or null version1 is never newer, and a valid version1 beats an invalid
     * version2.
     */
    public static boolean isNewer(String version1, String version2) {
        if (version2 == null) {
            return true;
        }
        if (version1 != null && version1.equals(version2)) {
            return false;
        }
        if (version1 == null) {
            return false;
        }
        if (!isValidVersion(version1)) {
            return false;
        }
        if (isValidVersion(version1) && !isValidVersion(version2)) {
            return true;
        }
        // The major number is the text after the last "v" of the first dot-separated part, so a
        // name that itself contains a v, such as vienna-v4, still yields 4.
        String majorVersionBase1 = version1.split("\\.")[0];
        String[] majorVersionBase1Array = majorVersionBase1.split("v");
        int majorVersion1 = Integer.parseInt(majorVersionBase1Array[majorVersionBase1Array.length - 1]);
        String majorVersionBase2 = version2.split("\\.")[0];
        String[] majorVersionBase2Array = majorVersionBase2.split("v");
        int majorVersion2 = Integer.parseInt(majorVersionBase2Array[majorVersionBase2Array.length - 1]);
        if (majorVersion1 > majorVersion2) {
            return true;
        }
        if (majorVersion1 < majorVersion2) {
            return false;
        }
        String minorVersionBase1 = version1.split("\\.")[1];
        int minorVersion1 = Integer.parseInt(minorVersionBase1);
        String minorVersionBase2 = version2.split("\\.")[1];
        int minorVersion2 = Integer.parseInt(minorVersionBase2);
        // Example: city-v4.3.zip against city-v4.2.zip splits into minor numbers 3 and 2, so the
        // result is true.
        if (minorVersion1 > minorVersion2) {
            return true;
        }
        if (minorVersion1 < minorVersion2) {
            return false;
        }
        // When the minor numbers are equal, a name with a sub number is newer than one without
        // (4.3.1 beats 4.3). Otherwise the sub numbers are compared as integers, so 4.3.2 is not
        // newer than 4.3.10.
        if (!hasMinorVersion(version1) && !hasMinorVersion(version2)) {
            return false;
        }
        if (hasMinorVersion(version1) && !hasMinorVersion(version2)) {
            return true;
        }
        if (!hasMinorVersion(version1) || !hasMinorVersion(version2)) {
            return false;
        }
        String subVersionBase1 = version1.split("\\.")[2];
        int subVersion1 = Integer.parseInt(subVersionBase1);
        String subVersionBase2 = version2.split("\\.")[2];
        int subVersion2 = Integer.parseInt(subVersionBase2);
        return subVersion1 > subVersion2;
    }

    /**
     * Takes the last non-empty segment of the URL path, since split drops trailing empty strings:
     * a path of /maps/ gives maps, and a path of only / gives null. An unparsable URL rethrows
     * URISyntaxException unchecked.
     */
    public static String getRemoteFilename(String remoteUrl) {
        String name;
        try {
            URI uri = new URI(remoteUrl);
            String[] parts = uri.getPath().split("/");
            if (parts.length > 0) {
                name = parts[parts.length - 1];
                SvgLog.debug(MapVersion.class.getSimpleName(), "getRemoteFilenameFromUrl name[" + name + "]");
            } else {
                SvgLog.error(MapVersion.class.getSimpleName(), "getRemoteFilenameFromUrl NULL");
                name = null;
            }
            return name;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * True only for a valid name with four dot-separated parts and a numeric third part:
     * city-v4.3.1.zip splits into city-v4, 3, 1 and zip.
     */
    public static boolean hasMinorVersion(String version) {
        if (!isValidVersion(version)) {
            return false;
        }
        String[] parts = version.split("\\.");
        if (parts.length == 4) {
            return parts[2].matches("\\d+");
        }
        return false;
    }

    /**
     * Requires a full match of one of the two patterns, that is, lowercase letters, then -v4, then
     * numeric parts and .zip; null is rejected.
     */
    public static boolean isValidVersion(String version) {
        if (version == null) {
            return false;
        }
        if (!majorZipPattern.matcher(version).matches() && !minorZipPattern.matcher(version).matches()) {
            return false;
        }
        try {
            String[] vArr = version.split("\\.");
            return vArr.length > 2 && vArr[1].matches("\\d+");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Rethrows checked exceptions such as URISyntaxException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
