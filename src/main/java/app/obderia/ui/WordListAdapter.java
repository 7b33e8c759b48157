/*
 * Count, items and rows all come from WordPanel.wordsFor(panel) at call time, so the list views
 * see whatever that list holds whenever they ask.
 */
package app.obderia.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Adapts the panel's word list to centered text rows. */
public final class WordListAdapter extends BaseAdapter {

    public final WordPanel panel;

    public WordListAdapter(WordPanel panel) {
        this.panel = panel;
    }

    @Override
    public int getCount() {
        return WordPanel.wordsFor(panel).size();
    }

    @Override
    public Object getItem(int position) {
        return WordPanel.wordsFor(panel).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the words
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled TextViews are reused. Only new ones get the centered style, the fixed size and
        // a full-width row 52 density units tall.
        TextView label = convertView instanceof TextView ? (TextView) convertView : null;
        if (label == null) {
            label = new TextView(panel.getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(27);
            label.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * panel.density)));
        }
        // Text and color are set on every bind, because a recycled row still carries its previous
        // word.
        label.setText((CharSequence) WordPanel.wordsFor(panel).get(position));
        label.setTextColor(panel.theme.text);
        return label;
    }
}
