/*
 * Shows a word grid above a tab bar, both built in the constructor. The grid takes its items from
 * a WordListAdapter bound to this panel. rebuildTabs fills the bar from TABS and colours the entry
 * that matches selectedTab. wordsFor turns selectedTab into a word list, reading saved words from
 * preferences for tab 0 and the pair's second value otherwise, so selectedTab links the tabs to
 * the grid.
 */
package app.obderia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.obderia.ObdeRiaService;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class WordPanel extends LinearLayout {

    /**
     * There are nine pairs, and a pair's position is the value selectedTab holds for it; wordsFor
     * never reads the second value of entry 0.
     */
    public static final List TABS = CollectionsKt.listOf(new Pair[]{
            new Pair("", ""), new Pair("", ""),
            new Pair("", ""), new Pair("", ""),
            new Pair("", ""), new Pair("", ""),
            new Pair("", ""), new Pair("", ""),
            new Pair("", "")});

    public final GridView grid;
    public final LinearLayout tabBar;
    public final Preferences prefs;
    public final Function0 onClose;
    public final Function0 onBackspace;
    public final Function1<String, Object> onCommit;

    /**
     * rebuildTabs reads this only while building, so after it changes the bar keeps the old
     * highlight until rebuildTabs runs again.
     */
    public int selectedTab;
    public final WordListAdapter gridAdapter;
    public KbTheme theme;
    /**
     * Converts dp to pixels; at 2.0 the 50dp grid column becomes 100 px and the 46dp tab bar 92
     * px.
     */
    public final float density;

    public WordPanel(ObdeRiaService service, Preferences preferences,
            Function0 onClose, Function0 onBackspace, Function1<String, Object> onCommit) {
        super(service);
        this.grid = new GridView(service);
        this.tabBar = new LinearLayout(service);
        this.prefs = preferences;
        this.onClose = onClose;
        this.onBackspace = onBackspace;
        this.onCommit = onCommit;
        this.density = getResources().getDisplayMetrics().density;
        this.theme = new KbTheme(0xFF0E0F12, 0xFF2F3036, 0xFF232429, 0xFF4A4C55,
                0xFF5C5F6A, 0xFFF2F2F4, 0xFF9A9AA2, 0xFF4BA3F0, 0xFF0E0F12,
                0xFF464851, 0xFF2A2B31, true);

        this.gridAdapter = new WordListAdapter(this);
        setOrientation(VERTICAL);
        // -1 is AUTO_FIT and stretch mode 2 is STRETCH_COLUMN_WIDTH, so as many 50dp columns as
        // fit are widened to fill the row.
        grid.setNumColumns(-1);
        grid.setColumnWidth((int) (50 * density));
        grid.setStretchMode(2);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new EmojiRecentClickListener(this));
        // Zero height with weight 1 gives the grid whatever height is left after the fixed-height
        // tab bar.
        this.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setGravity(Gravity.CENTER_VERTICAL);
        addView(tabBar, new LinearLayout.LayoutParams(-1, (int) (46 * density)));
        rebuildTabs();
        // Starts on tab 0 only when saved words exist; an empty saved list selects tab 1.
        selectedTab = loadSavedWords().isEmpty() ? 1 : 0;
    }

    public final void rebuildTabs() {
        // Clearing first lets this run again without stacking duplicate tabs.
        tabBar.removeAllViews();
        TextView mainTab = createTabView("", new CardFactory(0, this));
        tabBar.addView(mainTab, new LinearLayout.LayoutParams(

                (int) (64 * density), -1));
        List list = TABS;
        int index = 0;
        // Each entry shares the width left after the two 64dp end views; at 360dp that is (360 -
        // 128) / 9, about 25.8dp per tab.
        for (Object pair : list) {
            int next = index + 1;
            Pair pair2 = (Pair) pair;
            TextView tab = createTabView((String) pair2.getFirst(), new PageSelectAction(this, index));
            tab.setTextSize(20.0f);
            if (index == selectedTab) {
                tab.setTextColor(theme.accent);
            }
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, -1, 1.0f));
            index = next;
        }
        Context context = getContext();
        View bars = new IndicatorView(this, context);
        bars.setOnClickListener(new ToggleClickListener(this, 0));
        tabBar.addView(bars, new LinearLayout.LayoutParams(

                (int) (64 * density), -1));
    }

    public final ArrayList loadSavedWords() {
        String x = prefs.prefs.getString("", "");
        // Empty pieces are dropped, so an empty preference string yields an empty list.
        Iterable iterable = StringsKt.split(x, new char[0], false, 0);
        ArrayList result = new ArrayList();
        for (Object word : iterable) {
            if (((String) word).length() > 0) {
                result.add(word);
            }
        }
        return result;
    }

    // Tab 0 lists the saved words; every other tab splits the second value of its pair.
    public static final ArrayList wordsFor(WordPanel panel) {
        int tab = panel.selectedTab;
        if (tab == 0) {
            return panel.loadSavedWords();
        }
        // selectedTab must be from 0 to 8, the nine TABS positions, or get throws
        // IndexOutOfBoundsException.
        Object value = ((Pair) TABS.get(tab)).getSecond();
        Iterable iterable = StringsKt.split((CharSequence) value, new char[0], false, 0);
        ArrayList result = new ArrayList();
        for (Object word : iterable) {
            String str = (String) word;
            if (str.length() > 0) {
                result.add(word);
            }
        }
        return result;
    }

    /**
     * Sets the shared base look; rebuildTabs then enlarges TABS entries to 20sp, while the leading
     * tab keeps 15sp.
     */
    public final TextView createTabView(String label, Function0 supplier) {
        TextView tabView = new TextView(getContext());
        tabView.setText(label);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextColor(theme.text);
        tabView.setTypeface(Typeface.DEFAULT_BOLD);
        tabView.setTextSize(15.0f);
        tabView.setOnClickListener(new ButtonClickListener(supplier, 1));
        return tabView;
    }
}
