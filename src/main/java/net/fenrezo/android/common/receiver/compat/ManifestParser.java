/*
 * Builds, from the manifest of an installed package, one ManifestEntry per receiver that the
 * package manager knows, each with its IntentFilter objects and ActivityInfo. parse walks the
 * binary AndroidManifest.xml with a pull parser and tracks the open receiver and the open
 * intent-filter. readFilterItem turns action, category and data tags into filter calls, and
 * resolveName expands short class names. Any failure other than an unknown receiver ends the whole
 * parse with a ParseException.
 */
package net.fenrezo.android.common.receiver.compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.core.ui.AppContext;

/**
 * Reads the receivers and their intent filters from an installed package's manifest.
 */
public class ManifestParser {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * The instance is made when Holder is first used, which the JVM does once, under its
     * class-initialization lock.
     */
    public static class Holder {
        private static final ManifestParser INSTANCE = new ManifestParser();

        public static ManifestParser getInstance() {
            return INSTANCE;
        }
    }

    public static class ParseException extends Exception {
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * One &lt;receiver&gt;: its intent filters, its component info and a way to make one.
     */
    public static class ManifestEntry {
        /**
         * Filled in manifest order; a receiver with no intent-filter keeps an empty list.
         */
        public final List<IntentFilter> filters = new ArrayList<>();
        public ActivityInfo info;
        private String className;

        /**
         * A new instance of the receiver class, or null when it cannot be made.
         */
        public BroadcastReceiver newReceiver() {
            try {
                // Needs a public no-argument constructor; a missing class, a null name, a failing
                // constructor or a class that is not a BroadcastReceiver all end in null.
                return (BroadcastReceiver) Class.forName(className).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * @param apk the package file of an installed package, e.g. the app's own
     */
    public List<ManifestEntry> parse(File apk) throws ParseException {
        Context app = AppContext.getApplication();
        PackageManager pm = app.getPackageManager();
        List<ManifestEntry> entries = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apk.getPath(), 0);
            // When the archive cannot be read as a package, the app's own package name is used
            // instead.
            String packageName = packageInfo != null ? packageInfo.packageName : app.getPackageName();
            Context packageContext = app.createPackageContext(packageName, 0);
            // The manifest is read from the installed package's assets, not from the file passed
            // in; the file only supplies the package name.
            parser = packageContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
            ManifestEntry entry = null;
            IntentFilter filter = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // entry marks an open receiver and filter an open intent-filter. An
                    // intent-filter under an activity or service is ignored because entry is null
                    // there, and so are its child tags.
                    if ("receiver".equals(tag)) {
                        entry = new ManifestEntry();
                        entry.className = resolveName(packageName, parser.getAttributeValue(ANDROID_NS, "name"));
                    } else if (entry != null && "intent-filter".equals(tag)) {
                        filter = new IntentFilter();
                        // Priority defaults to 0 when the attribute is absent.
                        filter.setPriority(parser.getAttributeIntValue(ANDROID_NS, "priority", 0));
                    } else if (filter != null) {
                        readFilterItem(parser, tag, filter);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("intent-filter".equals(tag) && entry != null && filter != null) {
                        entry.filters.add(filter);
                        filter = null;
                    } else if ("receiver".equals(tag) && entry != null) {
                        // Only receivers the package manager resolves are added; entry is reset
                        // either way, so the next receiver starts fresh.
                        try {
                            entry.info = pm.getReceiverInfo(new ComponentName(packageName, entry.className), 0);
                            entries.add(entry);
                        } catch (PackageManager.NameNotFoundException e) {
                            // A receiver the package manager does not know is left out.
                        }
                        entry = null;
                    }
                }
            }
        } catch (Exception e) {
            // Wraps every failure, including a malformed mime type from readFilterItem, so no
            // partial list is ever returned.
            throw new ParseException("cannot read the manifest of " + apk, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return entries;
    }

    private static String resolveName(String packageName, String name) {
        if (name == null) {
            return null;
        }
        // With package a.b, ".Foo" becomes a.b.Foo, a bare "Foo" also becomes a.b.Foo, and
        // "x.y.Foo" is kept as is.
        if (name.startsWith(".")) {
            return packageName + name;
        }
        return name.indexOf('.') < 0 ? packageName + "." + name : name;
    }

    private static void readFilterItem(XmlResourceParser parser, String tag, IntentFilter filter) throws IntentFilter.MalformedMimeTypeException {
        if ("action".equals(tag)) {
            filter.addAction(parser.getAttributeValue(ANDROID_NS, "name"));
        } else if ("category".equals(tag)) {
            filter.addCategory(parser.getAttributeValue(ANDROID_NS, "name"));
        } else if ("data".equals(tag)) {
            String scheme = parser.getAttributeValue(ANDROID_NS, "scheme");
            if (scheme != null) {
                filter.addDataScheme(scheme);
            }
            String host = parser.getAttributeValue(ANDROID_NS, "host");
            if (host != null) {
                // A null port leaves the port unrestricted.
                filter.addDataAuthority(host, parser.getAttributeValue(ANDROID_NS, "port"));
            }
            String path = parser.getAttributeValue(ANDROID_NS, "path");
            if (path != null) {
                // path, pathPrefix and pathPattern map to literal, prefix and simple-glob
                // matching, as in a manifest.
                filter.addDataPath(path, android.os.PatternMatcher.PATTERN_LITERAL);
            }
            String prefix = parser.getAttributeValue(ANDROID_NS, "pathPrefix");
            if (prefix != null) {
                filter.addDataPath(prefix, android.os.PatternMatcher.PATTERN_PREFIX);
            }
            String pattern = parser.getAttributeValue(ANDROID_NS, "pathPattern");
            if (pattern != null) {
                filter.addDataPath(pattern, android.os.PatternMatcher.PATTERN_SIMPLE_GLOB);
            }
            String mimeType = parser.getAttributeValue(ANDROID_NS, "mimeType");
            if (mimeType != null) {
                // A bad type throws MalformedMimeTypeException, which parse reports as a
                // ParseException.
                filter.addDataType(mimeType);
            }
        }
    }
}
