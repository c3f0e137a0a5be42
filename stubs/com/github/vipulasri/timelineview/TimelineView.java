// Stand-in for the timeline view library: only the helper that picks a row's timeline type.
package com.github.vipulasri.timelineview;

public final class TimelineView {

    /** A row between the first and the last. */
    public static final int NORMAL = 0;
    /** The first row of several. */
    public static final int START = 1;
    /** The last row of several. */
    public static final int END = 2;
    /** The only row. */
    public static final int ONLY_ONE = 3;

    /**
     * The library's TimelineView is a View for layouts; this one cannot be created.
     */
    private TimelineView() {
        throw new AssertionError("No instances");
    }

    /** The timeline type of the row at position in a list of totalSize rows. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1)
            return ONLY_ONE;
        if (position == 0)
            return START;
        if (position == totalSize - 1)
            return END;
        return NORMAL;
    }
}
