package app.obderia.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import suggest.Aggressiveness;

import java.util.List;

// Typed access to the keyboard's SharedPreferences file.
public final class Preferences {

    public static final List languages;
    public static final List accentColors;

    static {
        // In each pair the first element is what gets stored under the preference key, and the
        // second is what the picker shows.
        e.b_2[] ls = new e.b_2[6];
        ls[0] = new e.b_2("en", "English");
        ls[1] = new e.b_2("es", "Español");
        ls[2] = new e.b_2("fr", "Français");
        ls[3] = new e.b_2("de", "Deutsch");
        ls[4] = new e.b_2("it", "Italiano");
        ls[5] = new e.b_2("pt", "Português");
        languages = f.f_2.r(ls);
        e.b_2[] ac = new e.b_2[6];
        // The values are negative because the top (alpha) byte of each ARGB color is set.
        ac[0] = new e.b_2("blue", -11820048);
        ac[1] = new e.b_2("teal", -13912669);
        ac[2] = new e.b_2("orange", -1013188);
        ac[3] = new e.b_2("pink", -1548145);
        ac[4] = new e.b_2("purple", -6587408);
        ac[5] = new e.b_2("green", -10633622);
        accentColors = f.f_2.r(ac);
    }

    public final SharedPreferences prefs;

    public Preferences(ContextWrapper context) {
        // Every instance opens the same private file, "obderia".
        prefs = context.getSharedPreferences("obderia", Context.MODE_PRIVATE);
    }

    // ── Typed getters ───────────────────────────────────────────────────────

    public String readString(String k, String def) {
        // SharedPreferences throws ClassCastException if the key holds a non-string value.
        String v = prefs.getString(k, def);
        return v != null ? v : def;
    }

    public String getLanguage() {
        return readString("language", "en");
    }

    public Aggressiveness getAutocorrectMode() {
        // Missing or unrecognized values fall back to NORMAL.
        String key = readString("autocorrect", "normal");
        switch (key) {
            case "off":        return Aggressiveness.OFF;
            case "mild":       return Aggressiveness.MILD;
            case "aggressive": return Aggressiveness.AGGRESSIVE;
            default:           return Aggressiveness.NORMAL;
        }
    }

    public int getHeight(boolean landscape) {
        // Landscape reads the unfolded height and portrait reads the folded one. Both default to
        // 100.
        return landscape ? prefs.getInt("height_unfolded", 100) : prefs.getInt("height_folded", 100);
    }
}
