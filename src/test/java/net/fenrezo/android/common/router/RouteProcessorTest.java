/*
 * Compiles a one-class Android screen source at test time with the system Java compiler and
 * RouteProcessor. It then checks that the generated route provider registers the screen with
 * Router and that navigation to its path starts it. The source sits in a temp folder that also
 * receives the generated sources. Class files go into the test classes folder, so they load by
 * name like any test class. tearDown deletes those class files and clears Router's routes, so
 * nothing generated here carries into another test.
 */
package net.fenrezo.android.common.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.fenrezo.xllibannotationprocessor.route.RouteProcessor;

import net.fenrezo.android.core.ui.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/** A module's @XLRouteAnno screen, compiled here with the route processor, opened by its path. */
@RunWith(RobolectricTestRunner.class)
public class RouteProcessorTest {

    /** The test classes' folder: on the class path, so Router's Class.forName finds what is compiled into it. */
    private final File out = testClassesDir();
    /**
     * Class files written into out by this test. Set right after compiling and before any
     * assertion, so tearDown deletes them even when an assertion fails.
     */
    private File[] made = new File[0];

    /**
     * Returns the class-path entry ending in test-classes, with or without a trailing slash, and
     * fails the test when none exists.
     */
    private static File testClassesDir() {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith("test-classes") || entry.endsWith("test-classes/")) {
                return new File(entry);
            }
        }
        throw new AssertionError("no test-classes on the class path");
    }

    @After
    public void tearDown() {
        for (File f : made) {
            f.delete();
        }
        // Router is a singleton, so routes registered here would otherwise stay for later tests in
        // the same JVM.
        Router.getInstance().clearRoutes();
    }

    @Test
    public void processorMakesProviderAndRouterOpensTheScreen() throws Exception {
        File src = Files.createTempDirectory("route").toFile();
        File screen = new File(src, "RoutedDemoActivity.java");
        // The annotation is written by its full name so the source needs no import; demo/page is
        // the path looked up later.
        Files.write(screen.toPath(), ("package routetest;\n"
                + "@android.fenrezo.xllibannotationprocessor.route.XLRouteAnno(path = \"demo/page\")\n"
                + "public class RoutedDemoActivity extends android.app.Activity {}\n").getBytes(StandardCharsets.UTF_8));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager files = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        StringWriter log = new StringWriter();
        // -AmoduleName hands the module name to the processor. The expected provider name shows
        // demo-mod.v2 turned into Demo_mod_v2: first letter upper-cased, - and . replaced by _. -s
        // sends generated sources to src, and the test's own class path lets javac resolve the
        // annotation and Activity.
        JavaCompiler.CompilationTask task = javac.getTask(log, files, null,
                Arrays.asList("-AmoduleName=demo-mod.v2", "-d", out.getPath(), "-s", src.getPath(),
                        "-cp", System.getProperty("java.class.path")),
                null, files.getJavaFileObjects(screen));
        // Only RouteProcessor runs; setting processors explicitly replaces discovery from the
        // class path.
        task.setProcessors(Collections.singletonList(new RouteProcessor()));
        boolean compiled = task.call();
        made = new File[]{new File(out, "routetest/RoutedDemoActivity.class"),
                new File(out, "net/fenrezo/android/common/router/Demo_mod_v2RouteContentProvider.class")};
        // The compiler log is the failure message, so a processor or compile error shows in the
        // report.
        assertTrue(log.toString(), compiled);
        assertTrue(new File(src, "net/fenrezo/android/common/router/Demo_mod_v2RouteContentProvider.java").exists());

        // The same module name as -AmoduleName; the lookup finds the compiled class because out is
        // on the class path.
        Router.getInstance().registerModules("demo-mod.v2");
        assertEquals("routetest.RoutedDemoActivity", Router.getInstance().getRouteClass("demo/page").getName());

        AppContext.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The xuele URI carries the same demo/page path. Robolectric records the start instead of
        // launching, and getNextStartedActivity takes that recorded intent.
        RouteUtils.create("xuele://demo/page").navigateFrom(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals("routetest.RoutedDemoActivity", started.getComponent().getClassName());
    }
}
