package app.map

import android.content.Context
import java.io.File
import java.io.InputStream
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

/**
 * Storage of the map bundle: a zip holding the network, groupings, POIs, icons, translations,
 * package info, the map and its script and config. Bundles are kept as ota/<version>/bundle.zip
 * (the one shipped in the assets is copied there on first run); the active one is unpacked into
 * the "map" dir. Prefs "ota_prefs" hold the active version, city and blacklisted versions.
 */
object MapBundleStore {
    const val TAG = "MapBundleStore"
    /** The bundle shipped in the app's assets. */
    const val BUNDLED_MAP = "mexicocity-v4.1.zip"
    private const val BUNDLE_FILE = "bundle.zip"
    private const val UNPACKED_MARKER = ".version"

    @JvmStatic
    fun getInstance(): MapBundleStore = this

    @JvmStatic
    fun getBundleDir(context: Context, name: String): File = File(context.getDir("ota", 0), name)

    @JvmStatic
    fun saveVersion(context: Context?, city: String?, version: String?) {
        val editor = context!!.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).edit().putString("map_version", version)
        if (city != null) editor.putString("active_city", city)
        editor.apply()
    }

    @JvmStatic
    fun getCurrentVersion(context: Context?): String? =
        context!!.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getString("map_version", null)

    @JvmStatic
    fun getStoredVersion(context: Context?, city: String?): String? = getCurrentVersion(context)

    @JvmStatic
    fun hasMap(context: Context): Boolean {
        val version = getCurrentVersion(context) ?: return false
        return File(getBundleDir(context, version), BUNDLE_FILE).exists()
    }

    /** Copies the shipped bundle into the bundle store and makes it the active version. */
    @JvmStatic
    @Synchronized
    fun copyFromAssets(context: Context?) {
        val bundleDir = getBundleDir(context!!, BUNDLED_MAP)
        bundleDir.mkdirs()
        context.assets.open(BUNDLED_MAP).use { input ->
            File(bundleDir, BUNDLE_FILE).outputStream().use { input.copyTo(it) }
        }
        // A fresh copy is whole again: the revert's last resort (copy, then look for a fallback) finds it.
        val prefs = context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("blacklist", prefs.getStringSet("blacklist", emptySet())!! - BUNDLED_MAP).apply()
        saveVersion(context, null, BUNDLED_MAP)
    }

    @JvmStatic
    fun isUnpacked(context: Context): Boolean {
        val marker = File(context.getDir("map", 0), UNPACKED_MARKER)
        return marker.exists() && marker.readText() == getCurrentVersion(context)
    }

    /** Replaces the "map" dir's files with those of the active bundle. */
    @JvmStatic
    @Synchronized
    fun unpack(context: Context) {
        val version = getCurrentVersion(context) ?: return
        val mapDir = context.getDir("map", 0)
        mapDir.listFiles()?.forEach { it.deleteRecursively() }
        ZipInputStream(File(getBundleDir(context, version), BUNDLE_FILE).inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    File(mapDir, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        File(mapDir, UNPACKED_MARKER).writeText(version)
    }

    /** The first file under dir (searched depth first) whose name matches pattern, or null. */
    @JvmStatic
    fun findFile(dir: File, pattern: Pattern): File? {
        for (file in dir.listFiles() ?: return null) {
            val found = if (file.isDirectory) findFile(file, pattern) else file.takeIf { pattern.matcher(it.name).matches() }
            if (found != null) return found
        }
        return null
    }

    @JvmStatic
    fun readStream(stream: InputStream): String = stream.bufferedReader().readText()

    /** Reads a file of the active bundle: the shipped one is installed first when none is, and the bundle is unpacked when it is not yet. */
    @Synchronized
    private fun readBundleFile(context: Context, name: String): String? {
        if (!hasMap(context)) copyFromAssets(context)
        if (!isUnpacked(context)) unpack(context)
        return findFile(context.getDir("map", 0), Pattern.compile(Pattern.quote(name)))?.readText()
    }

    @JvmStatic
    fun readNetwork(context: Context): String? = readBundleFile(context, "network.json")

    @JvmStatic
    fun readClusterGroups(context: Context): String? = readBundleFile(context, "networkGroupings.json")

    @JvmStatic
    fun readPois(context: Context): String? = readBundleFile(context, "pois.json")

    @JvmStatic
    fun readPackage(context: Context): String? = readBundleFile(context, "package.json")

    @JvmStatic
    fun readIcons(context: Context): String? = readBundleFile(context, "icons.json")

    @JvmStatic
    fun readTranslations(context: Context): String? = readBundleFile(context, "translations.json")

    @JvmStatic
    fun readMap(context: Context): String? = readBundleFile(context, "map.svg")

    @JvmStatic
    fun readMapConfig(context: Context): String? = readBundleFile(context, "config.json")

    @JvmStatic
    fun getJsScript(context: Context): String = readBundleFile(context, "map.js") ?: ""

    /**
     * Marks a version as broken and removes its files; it is never chosen as a fallback. The revert
     * passes the version as shown (MapBundleHelper.getMapVersionString, "4.2" for "mexicocity-v4.2.zip").
     */
    @JvmStatic
    fun blacklist(context: Context?, city: String?, version: String?) {
        val prefs = context!!.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE)
        val blacklisted = HashSet(prefs.getStringSet("blacklist", emptySet())!!)
        for (name in context.getDir("ota", 0).list().orEmpty()) {
            if (name == version || name.substringAfter("-v").removeSuffix(".zip") == version) {
                blacklisted.add(name)
                getBundleDir(context, name).deleteRecursively()
            }
        }
        prefs.edit().putStringSet("blacklist", blacklisted).apply()
    }

    /** The highest stored bundle version that is not blacklisted, or null. */
    @JvmStatic
    fun findFallbackVersion(context: Context?, city: String?): String? {
        val blacklisted = context!!.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getStringSet("blacklist", emptySet())!!
        return context.getDir("ota", 0).listFiles()
            ?.filter { File(it, BUNDLE_FILE).exists() && it.name !in blacklisted }
            ?.map { it.name }?.maxOrNull()
    }

    @JvmStatic
    fun install(context: Context?, city: String?, version: String, listener: MapStateListener?) {
        saveVersion(context, city, version)
        unpack(context!!)
        listener?.onLoadStarted()
    }
}
