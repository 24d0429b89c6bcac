// Stands in for magicshow's filter type (not served): the picture filters of the lists, the
// adjustment mode and the adjustments that mode sets.
package com.zero.magicshow.filter;

public enum FilterType {
    NONE, GRAY, SEPIA, WARM, COOL, VIVID, FADE, INVERT,
    IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN
}
