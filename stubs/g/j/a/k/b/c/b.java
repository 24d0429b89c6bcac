// Stands in for magicshow's filter type (not served; the callers know it as g.j.a.k.b.c.b): the
// picture filters of the lists, the adjustment mode and the adjustments that mode sets.
package g.j.a.k.b.c;

public enum b {
    NONE, GRAY, SEPIA, WARM, COOL, VIVID, FADE, INVERT,
    IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN
}
