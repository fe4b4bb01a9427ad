package jaltenix.css.oracle.ebs.migration.impl.playback.dff;

import java.util.Collections;
import java.util.List;

/**
 * Metadata about a DFF used for Forms playback file modeling. Loaded dynamically
 * from the EBS source instance flexfield definition tables.
 */
public class EbsDffPlaybackMetadata {

  public static final String QUALIFIERS_FLEXFIELD_NAME = "QUALIFIERS";

  private final boolean mHasContext;
  private final boolean mContextVisible;
  private final boolean mContextSync;
  private final int mNumGeneralSegments;
  private final boolean mHasNonDisplayGeneralSegments;
  private final boolean mContextEnterable;

  /**
   * Display flag of each enabled segment in the general (global) context,
   * in column sequence order. Empty if none.
   */
  private final List<Boolean> mGeneralNonDisplaySegments;

  /**
   * 0-based output line position to skip (context boundary when not-visible),
   * or -1 if no skip.
   */
  private final int mSkipSegment;

  public EbsDffPlaybackMetadata(boolean pHasContext, boolean pContextVisible, boolean pContextSync,
      int pNumGeneralSegments, boolean pHasNonDisplayGeneralSegments, List<Boolean> pGeneralNonDisplaySegments) {
    mHasContext = pHasContext;
    mContextVisible = pContextVisible;
    mContextSync = pContextSync;
    mNumGeneralSegments = pNumGeneralSegments;
    mHasNonDisplayGeneralSegments = pHasNonDisplayGeneralSegments;
    // The context is enterable only when visible and not synchronized.
    mContextEnterable = pContextVisible && !pContextSync;
    // Copied so the caller's later changes cannot leak in. Null becomes empty, and a null element
    // makes List.copyOf throw.
    mGeneralNonDisplaySegments = pGeneralNonDisplaySegments != null ? List.copyOf(pGeneralNonDisplaySegments) : Collections.emptyList();
    // With a hidden context and 3 general segments this is 3, the position right after the general
    // segments. Otherwise it is -1, which the processor's counter (starting at 0) never equals.
    mSkipSegment = mHasContext && !mContextVisible ? mNumGeneralSegments : -1;
  }

  public static EbsDffPlaybackMetadata qualifiers() {
    // No context, no general segments, and a skip position of -1.
    return new EbsDffPlaybackMetadata(false, false, false, 0, false, Collections.emptyList());
  }

  public boolean hasContext() {
    return mHasContext;
  }

  public boolean isContextVisible() {
    return mContextVisible;
  }

  public boolean isContextSync() {
    return mContextSync;
  }

  public int getNumGeneralSegments() {
    return mNumGeneralSegments;
  }

  public boolean hasNonDisplayGeneralSegments() {
    return mHasNonDisplayGeneralSegments;
  }

  public boolean isContextEnterable() {
    return mContextEnterable;
  }

  public List<Boolean> getGeneralNonDisplaySegments() {
    return mGeneralNonDisplaySegments;
  }

  public int getSkipSegment() {
    return mSkipSegment;
  }
}
