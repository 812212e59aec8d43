package unnamed;

/**
 * Test data: a suite's MIDlet class (no screen) whose constant pool holds every tag that
 * ClassFile reads, and which names another class of its suite.
 */
public class SampleGame implements Runnable {
    /**
     * These fields put Long, Double, Float and Integer entries into the pool. 123456789 exceeds
     * the short range, so it needs an Integer entry.
     */
    static long big = 1234567890123L;
    static double ratio = 2.5;
    static float half = 0.5f;
    static int large = 123456789;
    private SampleHelper helper = new SampleHelper();
    private String result;

    public void run() {
        // The call through Runnable adds an interface method reference.
        Runnable runnable = helper;
        runnable.run();
        result = helper.describe(big, ratio, half, large);
    }

    public String toString() {
        return result;
    }
}

class SampleHelper implements Runnable {
    // Shares its Utf8 entry with this class's own name.
    static String home = "unnamed/SampleHelper";
    /**
     * The array type adds a class entry with an array descriptor.
     */
    SampleHelper[] others = new SampleHelper[2];
    int runs;

    public void run() {
        runs++;
    }

    String describe(long l, double d, float f, int i) {
        return l + " " + d + " " + f + " " + i + " " + runs + " " + others.length + " " + home;
    }
}
