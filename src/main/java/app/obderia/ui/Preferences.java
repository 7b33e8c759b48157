/*
 * Wraps the "obderia" SharedPreferences file with getters that supply defaults, and holds two
 * fixed option lists: language codes with display names, and accent color names with ARGB ints.
 * Getters read on each call, so a value written through prefs, as the settings listeners do, shows
 * on the next read.
 */
package app.obderia.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import suggest.Aggressiveness;

import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

// Typed access to the keyboard's SharedPreferences file.
public final class Preferences {

    public static final List<Pair<String, String>> languages;
    public static final List<Pair<String, Integer>> accentColors;

    static {
        Pair[] ls = new Pair[6];
        ls[0] = new Pair("en", "English");
        ls[1] = new Pair("es", "Español");
        ls[2] = new Pair("fr", "Français");
        ls[3] = new Pair("de", "Deutsch");
        ls[4] = new Pair("it", "Italiano");
        ls[5] = new Pair("pt", "Português");
        languages = CollectionsKt.listOf(ls);
        Pair[] ac = new Pair[6];
        ac[0] = new Pair("blue", -11820048);
        ac[1] = new Pair("teal", -13912669);
        ac[2] = new Pair("orange", -1013188);
        ac[3] = new Pair("pink", -1548145);
        ac[4] = new Pair("purple", -6587408);
        ac[5] = new Pair("green", -10633622);
        accentColors = CollectionsKt.listOf(ac);
    }

    public final SharedPreferences prefs;

    public Preferences(ContextWrapper context) {
        // Every instance opens the same private file, "obderia".
        prefs = context.getSharedPreferences("obderia", Context.MODE_PRIVATE);
    }

    // ── Typed getters ───────────────────────────────────────────────────────

    public String readString(String k, String def) {
        // getString throws ClassCastException if this key was stored with another type.
        String v = prefs.getString(k, def);
        return v != null ? v : def;
    }

    public String getLanguage() {
        return readString("language", "en");
    }

    public Aggressiveness getAutocorrectMode() {
        String mode = readString("autocorrect", "normal");
        // Matching is exact and case-sensitive, so "normal", "Off" or any unknown value all give
        // NORMAL.
        switch (mode) {
            case "off":        return Aggressiveness.OFF;
            case "mild":       return Aggressiveness.MILD;
            case "aggressive": return Aggressiveness.AGGRESSIVE;
            default:           return Aggressiveness.NORMAL;
        }
    }

    public int getHeight(boolean wide) {
        // A wide screen reads the unfolded height and a narrow one the folded one. Both default to
        // 100.
        return wide ? prefs.getInt("height_unfolded", 100) : prefs.getInt("height_folded", 100);
    }
}
