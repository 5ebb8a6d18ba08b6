/*
 * Mutable holder of a start and end value plus an active flag; start is fixed after construction,
 * while end and active can change.
 */
package com.meldaro.diaries.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Range {
    private long start;
    private long end;
    private boolean active;

    /**
     * Mask 3 sets both default bits, so a Range built with no arguments has start -1, end -1 and
     * active false.
     */
    public Range() {
        this(0L, 0L, 3, (DefaultConstructorMarker) null);
    }

    public final void setEnd(long end) {
        this.end = end;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }

    public Range(long s, long e) {
        this.start = s;
        this.end = e;
    }

    // bit 1 of mask: start defaults to -1, bit 2: end defaults to -1
    public Range(long start, long end, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1L : start, (mask & 2) != 0 ? -1L : end);
    }
}
