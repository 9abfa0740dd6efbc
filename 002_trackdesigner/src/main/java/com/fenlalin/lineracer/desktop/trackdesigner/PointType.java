package com.fenlalin.lineracer.desktop.trackdesigner;

/**
 * The various types of points that can be created in the designer.
 */
public enum PointType {

    /** The type of <code>Point</code> that defines the position of an outer line. */
    OUTER_LINE_POS,
    /** The type of <code>Point</code> that defines the position of an inner line. */
    INNER_LINE_POS,
    /** The type of <code>Point</code> that defines where the finish line starts. */
    FINISH_LINE_START_POS,
    /** The type of <code>Point</code> that defines where the finish line ends. */
    FINISH_LINE_END_POS,
    /** The type of <code>Point</code> that defines where a check line starts. */
    CHECK_LINE_START_POS,
    /** The type of <code>Point</code> that defines where a check line ends. */
    CHECK_LINE_END_POS,
    /** The type of <code>Point</code> that defines a start position for players. */
    START_POS;

    /**
     * Returns the message key for this <code>PointType</code>.
     */
    public String getMessageKey() {
        // The key is derived from the constant name, so renaming a constant changes its key too.
        // For example, START_POS gives "start_pos", and the text resources must use that spelling.
        return name().toLowerCase();
    }

}
