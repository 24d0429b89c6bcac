// Stands in for magicshow's crop ratio item (not served): a name and, when fixed, the
// width:height ratio the crop keeps.
package com.zero.magicshow.crop;

public class CropRatio {
    public final String name;
    private final boolean fixed;
    private final int x;
    private final int y;

    public CropRatio(String name, boolean fixed, int x, int y) {
        this.name = name;
        this.fixed = fixed;
        this.x = x;
        this.y = y;
    }

    /** Ratio width part. */
    public int getRatioX() {
        return x;
    }

    /** Ratio height part. */
    public int getRatioY() {
        return y;
    }

    /** Whether the crop keeps this ratio (false: free crop). */
    public boolean isFixed() {
        return fixed;
    }
}
