package jaltenix.ff.common.core.logging;

/**
 * Writes bare messages to standard output. Usable where java.util.logging may already be shut
 * down, e.g. in shutdown hooks.
 */
public class FlexMessageOnlyLogger {
    private static final FlexMessageOnlyLogger INSTANCE = new FlexMessageOnlyLogger();

    private FlexMessageOnlyLogger() {
    }

    public static FlexMessageOnlyLogger singleton() {
        return INSTANCE;
    }

    public void log(String pMessage) {
        System.out.println(pMessage);
    }
}
