/*
 * Scans the classpath for extension enums and registers them in two static sets, one for
 * CmdClazzParameterNameIF and one for CmdClazzNameIF. create gathers classpath URLs and lists
 * class names under the com.sap.hdb.sl.lib.ext prefix, using readDir for directories and readJar
 * for jars. It then loads each class and wraps each matching enum in ExtCmdClazzParameterName or
 * ExtCmdClazzName. The getters return the live sets, which stay empty until create has run. The
 * wrappers do not override equals, so each further call to create adds new wrapper objects.
 */
package com.sap.hdb.sl.lib.extension;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzNameIF;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ExtensionFactory {

    private static Set<ExtCmdClazzParameterName> cmdClazzParameterNameClasses = new HashSet<ExtCmdClazzParameterName>();

    private static Set<ExtCmdClazzName> cmdClazzNameClasses = new HashSet<ExtCmdClazzName>();

    public static Set<ExtCmdClazzParameterName> getCmdClazzParameterNameClasses() {
        return ExtensionFactory.cmdClazzParameterNameClasses;
    }

    public static Set<ExtCmdClazzName> getCmdClazzNameClasses() {
        return ExtensionFactory.cmdClazzNameClasses;
    }

    private static Set<String> readJar(File file) throws IOException {
        Set<String> list = new HashSet<String>();
        JarFile jar = new JarFile(file);
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry jarEntry = entries.nextElement();
            if (!jarEntry.isDirectory() && jarEntry.getName().endsWith(".class")) {
                // Strips the six-character .class suffix and turns slashes into dots, e.g.
                // com/sap/hdb/sl/lib/ext/Foo.class becomes com.sap.hdb.sl.lib.ext.Foo.
                String fqClassName = jarEntry.getName().substring(0, jarEntry.getName().length() - 6).replaceAll("/",
                        ".");
                // The prefix test is a plain startsWith, so packages such as
                // com.sap.hdb.sl.lib.extension pass as well.
                if (!fqClassName.startsWith("com.sap.hdb.sl.lib.ext")) {
                    continue;
                }
                list.add(fqClassName);
            }
        }
        try {
            jar.close();
        } catch (IOException e) {
            throw new HdbException(e);
        }
        return list;
    }

    /**
     * Recursively walks a classpath directory and builds the package name from subdirectory names;
     * the root call passes an empty name so no leading dot is added. A class file is kept only
     * when its package name carries the extension prefix, so files in the root or outside the
     * prefix are skipped.
     */
    private static Set<String> readDir(File dir, String packageName) throws IOException {
        Set<String> list = new HashSet<String>();
        if (!dir.isDirectory()) {
            return list;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                list.addAll(readDir(file, packageName + (packageName.isEmpty() ? "" : ".") + file.getName()));
            } else {
                if (file.getName().endsWith(".class") && packageName.startsWith("com.sap.hdb.sl.lib.ext")) {
                    list.add(packageName + (packageName.isEmpty() ? "" : ".")
                            + file.getName().substring(0, file.getName().length() - 6));
                }
            }
        }
        return list;
    }

    public static void create() {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        Set<String> classes = new HashSet<String>();
        try {
            // Since Java 9 the application class loader is no URLClassLoader; its entries are those
            // of java.class.path.
            List<URL> urls = new ArrayList<URL>();
            if (contextClassLoader instanceof URLClassLoader) {
                urls.addAll(Arrays.asList(((URLClassLoader) contextClassLoader).getURLs()));
            } else {
                for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                    urls.add(new File(entry).toURI().toURL());
                }
            }
            for (URL url : urls) {
                // Entries that are neither a directory nor a regular file, such as missing paths,
                // are ignored.
                File file = new File(url.toURI());
                if (file.isDirectory()) {
                    classes.addAll(readDir(file, ""));
                } else if (file.isFile()) {
                    classes.addAll(readJar(file));
                }
            }
            for (String className : classes) {
                if (null != className) {
                    // Loads with initialization through the context loader. A class that fails to
                    // load aborts the whole scan through the catch below.
                    Class<?> c = Class.forName(className, true, contextClassLoader);
                    // The parameter-name interface is tested first, so an enum implementing both
                    // interfaces is registered only as a parameter-name extension.
                    if (Arrays.asList(c.getInterfaces()).contains(CmdClazzParameterNameIF.class) && c.isEnum()) {
                        String cmdClazzParameterNameClass = c.getName();
                        ExtensionFactory.cmdClazzParameterNameClasses
                                .add(new ExtCmdClazzParameterName(cmdClazzParameterNameClass));
                    } else if (Arrays.asList(c.getInterfaces()).contains(CmdClazzNameIF.class) && c.isEnum()) {
                        String cmdClazzNameClass = c.getName();
                        ExtensionFactory.cmdClazzNameClasses.add(new ExtCmdClazzName(cmdClazzNameClass));
                    }
                }
            }
        } catch (Exception e) {
            throw new HdbException(e);
        }
    }
}
