package jaltenix.ff.common.core.context;

import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The context of the current thread: the user's profile and named contexts. Each thread has its
 * own; a pool thread takes over a caller's context through {@link #copy()} and {@link #setCurrent}.
 */
public class FlexContext {
    private static final String FLEX_FOUNDATION_CONTEXT = "jaltenix.ff";

    private static final ThreadLocal<FlexContext> CURRENT = ThreadLocal.withInitial(FlexContext::new);

    private final Map<String, NamedContext> mContexts = new ConcurrentHashMap<>();
    private FlexUserProfile mUserProfile = new FlexUserProfile();

    private FlexContext() {
    }

    /** The current thread's context, created on first use. */
    public static FlexContext singleton() {
        return CURRENT.get();
    }

    /** Makes the given context (e.g. a copy of a caller's) the current thread's context. */
    public static void setCurrent(FlexContext pContext) {
        CURRENT.set(pContext);
    }

    /** A copy with copies of the named contexts; the user profile is shared. */
    public FlexContext copy() {
        FlexContext copy = new FlexContext();
        mContexts.forEach((name, ctx) -> copy.mContexts.put(name, ctx.copy()));
        copy.mUserProfile = mUserProfile;
        return copy;
    }

    public FlexUserProfile getUserProfile() {
        return mUserProfile;
    }

    /** The named context, created empty on first use. */
    public NamedContext getContext(String pName) {
        return mContexts.computeIfAbsent(pName, NamedContext::new);
    }

    public NamedContext getFlexFoundationContext() {
        return getContext(FLEX_FOUNDATION_CONTEXT);
    }

    public void removeContext(String pName) {
        mContexts.remove(pName);
    }

    /** Drops the current thread's context; the next singleton() call starts a fresh one. */
    public void removeRootContext() {
        CURRENT.remove();
    }
}
