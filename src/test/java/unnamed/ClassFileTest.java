/*
 * Checks ClassFile against compiled test classes taken from the test classpath. Parsing a class
 * and writing it back must give the same bytes. Moving two classes into package "m3" must give
 * classes that load and run with nothing else on hand. load defines classes from a map alone; play
 * builds one instance, runs it once and returns its toString.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class ClassFileTest {

    static byte[] classBytes(String name) throws IOException {
        return CodecTest.readAll(ClassFileTest.class.getResourceAsStream("/" + name + ".class"));
    }

    /**
     * Defines the given classes alone, over the bootstrap loader, so a reference that was not
     * moved fails to resolve.
     */
    static Class<?> load(final Map<String, byte[]> classes, String name) throws Exception {
        return new ClassLoader(null) {
            protected Class<?> findClass(String className) throws ClassNotFoundException {
                // The map keys are entry paths such as "m3/unnamed/SampleGame.class", so a binary
                // name like "m3.unnamed.SampleGame" is turned into that form before the lookup.
                byte[] bytes = classes.get(className.replace('.', '/') + ".class");
                if (bytes == null) {
                    throw new ClassNotFoundException(className);
                }
                return defineClass(className, bytes, 0, bytes.length);
            }
        }.loadClass(name);
    }

    static String play(Class<?> game) throws Exception {
        // The class needs a no-argument constructor and must implement Runnable, or the cast
        // fails.
        Runnable runnable = (Runnable)game.getDeclaredConstructor().newInstance();
        runnable.run();
        return runnable.toString();
    }

    @Test
    public void classWrittenBackIsTheSame() throws Exception {
        // ClassFile's own compiled form is included, so the round trip covers a larger class than
        // the two samples.
        for (String name : new String[] {"unnamed/SampleGame", "unnamed/SampleHelper", "unnamed/ClassFile"}) {
            byte[] bytes = classBytes(name);
            assertArrayEquals(name, bytes, new ClassFile(bytes).toByteArray());
        }
    }

    @Test
    public void movedClassesLoadAndRun() throws Exception {
        // The keys name the classes to move; the values are left as empty strings.
        Hashtable<String, String> suite = new Hashtable<>();
        suite.put("unnamed/SampleGame", "");
        suite.put("unnamed/SampleHelper", "");
        Map<String, byte[]> moved = new HashMap<>();
        for (String name : suite.keySet()) {
            ClassFile classFile = new ClassFile(classBytes(name));
            classFile.moveTo("m3", suite);
            // Stored under the prefixed path, which is the form load looks up.
            moved.put("m3/" + name + ".class", classFile.toByteArray());
        }
        Class<?> game = load(moved, "m3.unnamed.SampleGame");
        assertEquals("m3.unnamed.SampleGame", game.getName());
        // The numbers are SampleGame's four statics, then runs is 1 after one run, and
        // others.length is 2; the last field must stay "unnamed/SampleHelper" even though the
        // class that shares its Utf8 entry was renamed.
        assertEquals("1234567890123 2.5 0.5 123456789 1 2 unnamed/SampleHelper", play(game));
    }
}
