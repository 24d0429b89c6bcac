// Stands in for magicshow's filter list (not served; g.j.a.j.b.a): the filters the lists offer.
package g.j.a.j.b;

import g.j.a.k.b.c.b;

public final class a {
    public static final b[] a = {b.NONE, b.GRAY, b.SEPIA, b.WARM, b.COOL, b.VIVID, b.FADE, b.INVERT};

    private a() {
    }
}
