// Stands in for magicshow's crop ratio item (not served; g.j.a.l.a): a name and, when fixed, the
// width:height ratio the crop keeps.
package g.j.a.l;

public class a {
    public final String name;
    private final boolean fixed;
    private final int x;
    private final int y;

    public a(String name, boolean fixed, int x, int y) {
        this.name = name;
        this.fixed = fixed;
        this.x = x;
        this.y = y;
    }

    /** Ratio width part. */
    public int a() {
        return x;
    }

    /** Ratio height part. */
    public int b() {
        return y;
    }

    /** Whether the crop keeps this ratio (false: free crop). */
    public boolean e() {
        return fixed;
    }
}
