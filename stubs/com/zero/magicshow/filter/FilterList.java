// Stands in for magicshow's filter list (not served): the filters the lists offer.
package com.zero.magicshow.filter;

public final class FilterList {
    public static final FilterType[] FILTERS = {FilterType.NONE, FilterType.GRAY, FilterType.SEPIA, FilterType.WARM, FilterType.COOL, FilterType.VIVID, FilterType.FADE, FilterType.INVERT};

    private FilterList() {
    }
}
