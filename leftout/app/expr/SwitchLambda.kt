/*
 * Packs many small parameterless actions into one class: the case number fixed at construction
 * picks the action, and the single captured value is cast to whatever that action needs. Most
 * cases are one-line reads or calls. The larger ones list class path roots (directories, and jar
 * files read as zip archives), open a writable database for a storage object, and build keys,
 * digests, calendars and focus helpers. Cases that only act return Unit.
 */
package app.expr

import M4.h_2
import M4.j_2
import N8.S_2
import R5.k_2
import T5.m_2
import a5.y_2
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Collections

class SwitchLambda(
    val captured: Any?,
    val caseId: Int
) : () -> Any? {
    /**
     * A captured value of the wrong type for its case fails with ClassCastException, and any case
     * number outside 0 to 17 falls to the else branch.
     */
    override fun invoke(): Any? = when (caseId) {
        0 -> A4.f(captured as ExpressionContext, 1)
        1 -> ((captured as a6.a_2).get() as k_2).a
        2 -> K4.b_2(K4.a_2.a(captured as K4.a_2))
        3 -> { (captured as j_2).c() ; Unit }
        4 -> { (captured as h_2).invoke() ; Unit }
        // Returns pairs of a file system and a root path, jar roots first and then class path
        // directories; URLs with any other protocol are dropped.
        5 -> {
            val resourceFileSystem = captured as O8.e
            val classLoader = resourceFileSystem.b
            val fileSystem = resourceFileSystem.c_3
            // Class path directories.
            val fileRoots = Collections.list(classLoader.getResources("")).mapNotNull { url ->
                if (url.protocol != "file") {
                    null
                } else {
                    Pair(fileSystem, j1.e.l(File(url.toURI()).toString(), false))
                }
            }
            // Class path jars, found through their manifests and opened as zip file systems.
            val jarRoots = Collections.list(classLoader.getResources("META-INF/MANIFEST.MF")).mapNotNull { url ->
                val urlString = url.toString()
                // Only jar URLs that point at local files and contain a '!' separator are used.
                if (!urlString.startsWith("jar:file:")) return@mapNotNull null
                val suffixStart = urlString.indexOf("!")
                if (suffixStart == -1) return@mapNotNull null
                // For "jar:file:/x/a.jar!/META-INF/MANIFEST.MF" the substring from index 4 up to
                // the '!' is "file:/x/a.jar".
                val zipPath = j1.e.l(File(URI.create(urlString.substring(4, suffixStart))).toString(), false)
                val fileHandle = fileSystem.f(zipPath)
                val zipFileSystem = try {
                    // Starts 22 bytes before the end, the size of a zip end record with no
                    // comment, and moves back one byte at a time. A comment holds at most 65535
                    // bytes, so the scan stops 65536 bytes earlier or at offset 0; a 1000-byte
                    // file is scanned from 978 down to 0.
                    var scanOffset = fileHandle.b() - 22
                    if (scanOffset < 0L) {
                        throw IOException("not a zip: size=" + fileHandle.b())
                    }
                    val stopOffset = Math.max(scanOffset - 65536L, 0L)
                    lateinit var record: J2.e
                    var commentByteCount = 0
                    // Scan backwards for the end of central directory record.
                    while (true) {
                        val source = N8.b_2.d(fileHandle.c(scanOffset))
                        try {
                            if (source.c() == 101010256) {
                                // The 16-bit fields are masked with 0xffff so they read as
                                // unsigned. A nonzero disk number, or entry counts that differ,
                                // mark a multi-part archive, which is refused.
                                val diskNumber = source.f().toInt() and 0xffff
                                val diskWithCentralDir = source.f().toInt() and 0xffff
                                val entryCount = (source.f().toInt() and 0xffff).toLong()
                                val totalEntryCount = (source.f().toInt() and 0xffff).toLong()
                                if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                    throw IOException("unsupported zip: spanned")
                                }
                                source.skip(4L)
                                val centralDirectoryOffset = source.c().toLong() and 0xffffffffL
                                commentByteCount = source.f().toInt() and 0xffff
                                record = J2.e(entryCount, centralDirectoryOffset, commentByteCount)
                                source.g(commentByteCount.toLong())
                                break
                            }
                        } finally {
                            // Each probe opens a fresh source at its offset and closes it, whether
                            // or not the signature matched.
                            source.close()
                        }
                        scanOffset += -1L
                        if (scanOffset < stopOffset) {
                            throw IOException("not a zip: end of central directory signature not found")
                        }
                    }
                    // Zip64 end of central directory locator, if present.
                    val zip64LocatorOffset = scanOffset - 20
                    if (zip64LocatorOffset > 0L) {
                        N8.b_2.d(fileHandle.c(zip64LocatorOffset)).use { locator ->
                            if (locator.c() == 117853008) {
                                val diskWithZip64Record = locator.c()
                                val zip64RecordOffset = locator.d()
                                if (locator.c() != 1 || diskWithZip64Record != 0) {
                                    throw IOException("unsupported zip: spanned")
                                }
                                N8.b_2.d(fileHandle.c(zip64RecordOffset)).use { zip64Source ->
                                    val signature = zip64Source.c()
                                    if (signature != 101075792) {
                                        throw IOException(
                                            "bad zip: expected " + O8.b_2.c(101075792) +
                                                " but was " + O8.b_2.c(signature)
                                        )
                                    }
                                    zip64Source.skip(12L)
                                    val diskNumber = zip64Source.c()
                                    val diskWithCentralDir = zip64Source.c()
                                    val entryCount = zip64Source.d()
                                    if (entryCount != zip64Source.d() || diskNumber != 0 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    zip64Source.skip(8L)
                                    val centralDirectoryOffset = zip64Source.d()
                                    record = J2.e(entryCount, centralDirectoryOffset, commentByteCount)
                                }
                            }
                        }
                    }
                    val entries = ArrayList<O8.f>()
                    N8.b_2.d(fileHandle.c(record.c_3)).use { source ->
                        val entryCount = record.b
                        var index = 0L
                        while (index < entryCount) {
                            val entry = O8.b_2.d(source)
                            // An entry whose local header offset is not below the central
                            // directory start is rejected as corrupt; entries failing W1.d.o on
                            // entry.a are read but left out.
                            if (entry.h >= record.c_3) {
                                throw IOException("bad zip: local file header offset >= central directory offset")
                            }
                            if (W1.d.o(entry.a)) {
                                entries.add(entry)
                            }
                            index += 1L
                        }
                    }
                    S_2(zipPath, fileSystem, O8.b_2.b(entries))
                } catch (e: Throwable) {
                    try {
                        fileHandle.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                    throw e
                }
                try {
                    fileHandle.close()
                } catch (ignored: Throwable) {
                }
                Pair(zipFileSystem, O8.e.e_3)
            }
            jarRoots + fileRoots
        }
        6 -> {
            val storage = (captured as R5.j_2).b as N3.C_2
            val openHelper = storage.b as M1.a_2
            // Opening the database, raising the counter b and adding the current thread to f all
            // happen under the helper's lock, so no other thread sees one step without the others.
            // The database is then passed to storage.w outside the lock.
            val database = synchronized(openHelper) {
                openHelper.g = (openHelper.c as T5.a_2).writableDatabase
                openHelper.b++
                (openHelper.f as LinkedHashSet<Thread>).add(Thread.currentThread())
                openHelper.g as SQLiteDatabase
            }
            storage.w(database)
        }
        7 -> {
            (captured as Q0.h_2).c_3
            j1.e(14)
        }
        8 -> {
            val key = captured as T4.l_2
            // Joins a, then "#b" only when b is non-empty, then "#c": a="x", b="" and c=3 give
            // "x#3", while b="y" gives "x#y#3".
            val b = key.b
            "${key.a}${if (b.length > 0) "#$b" else ""}#${key.c}"
        }
        9 -> { (captured as C5.b_2).invoke() ; Unit }
        10 -> (captured as List<v4.d>).joinToString(transform = m_2.i)
        11 -> captured as U6.h_2
        // Runs another SwitchLambda and expects its result to be a ViewModelStoreOwner; case 13
        // instead reads the owner from a Lazy, which creates it on first access.
        12 -> (captured as SwitchLambda).invoke() as ViewModelStoreOwner
        13 -> ((captured as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
        // If the platform has no MD5, the failure is reported as an IllegalStateException through
        // captured.b.b and null is returned in place of a digest.
        14 -> try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            (captured as W5.a_2).b.b(IllegalStateException("Storage cannot work with templates!", e))
            null
        }
        15 -> {
            val host = captured as y_2
            val recyclerView = host.recyclerView
            // Without a recycler view the result is null. Otherwise the view is set to take focus
            // only when none of its children want it, and then the helper is built.
            if (recyclerView == null) {
                null
            } else {
                recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                a5.x_2(recyclerView, host)
            }
        }
        16 -> { (captured as View).invalidate() ; Unit }
        17 -> {
            // The calendar is created with p5.b_2.f and set to the captured value's b, read as
            // epoch milliseconds.
            val calendar = Calendar.getInstance(p5.b_2.f)
            calendar.timeInMillis = (captured as p5.b_2).b
            calendar
        }
        else -> {
            (captured as v4.f).div2Component.i()
            E4.c()
        }
    }
}
