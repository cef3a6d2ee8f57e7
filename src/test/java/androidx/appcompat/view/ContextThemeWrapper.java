package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * Test-only work-around for the JVM the tests run on. Glide's DrawableDecoderCompat names this
 * optional appcompat class; Android's runtime tolerates its absence, but the JVM's bytecode
 * verifier must load it to verify that Glide class, so every Glide placeholder failed with
 * NoClassDefFoundError. With this class present Glide verifies, finds no AppCompatResources, and
 * falls back to its own drawable loading, as it does on a phone.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
