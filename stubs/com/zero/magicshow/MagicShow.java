// Part of the small replacement for the magicshow image library (not served): the application
// context that App hands it at start.
package com.zero.magicshow;

import android.content.Context;

public final class MagicShow {
    public static Context context;

    private MagicShow() {
    }
}
