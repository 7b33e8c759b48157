/*
 * Shows clipboard history as a vertical panel, with a fixed-height toolbar above a scrolling list
 * of entry rows. The constructor only creates empty containers. rebuild fills both from history
 * and palette, and it must be called to show anything and again after every history change. Each
 * row pastes on tap and toggles its pin on long press, and the toolbar buttons close the panel or
 * clear unpinned entries.
 */
package app.obderia.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.obderia.ObdeRiaService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Clipboard history panel shown inside the keyboard. */
public final class ClipboardPanel extends android.widget.LinearLayout {
  public final ClipHistory history;
  public final Function1<String, Object> onPaste;
  public final Function0 onClose;
  /**
   * This is the number of pixels per dp, read once. Every size below is a dp value times it; for
   * example, 44 dp at density 2.0 gives 88 px.
   */
  public final float density;
  public KbTheme palette;
  public final LinearLayout itemsContainer;
  public final LinearLayout toolbar;

  /** Builds the toolbar row and the scrollable list of entries. */
  public ClipboardPanel(
      ObdeRiaService context,
      ClipHistory history,
      Function1<String, Object> onPaste,
      Function0 onClose) {
    super(context);
    this.history = history;
    this.onPaste = onPaste;
    this.onClose = onClose;
    final float f =
        getResources()
            .getDisplayMetrics()
            .density;
    this.density = f;
    // Default colours are packed ARGB ints. palette is not final, so another theme assigned here
    // takes effect on the next rebuild.
    this.palette = new KbTheme(-15855854, -13684682, -14474199, -11908011, -10723478, -855308,
        -6645086, -11820048, -15855854, -12171183, -14013647, true);
    this.itemsContainer = new LinearLayout(context);
    this.toolbar = new LinearLayout(context);
    setOrientation(LinearLayout.VERTICAL);
    final LinearLayout linearLayout = toolbar;
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    // -1 means MATCH_PARENT width, and the height is fixed at 44 dp.
    addView(
        linearLayout,
        new LinearLayout.LayoutParams(-1, (int) (44 * f)));
    final LinearLayout container = itemsContainer;
    container.setOrientation(LinearLayout.VERTICAL);
    final int pad = (int) (8 * f);
    // Top padding is half the other sides and truncates toward zero. For example, density 1.5
    // gives a pad of 12 px and a top of 6 px.
    container.setPadding(pad, pad / 2, pad, pad);
    final android.widget.ScrollView scrollView = new android.widget.ScrollView(context);
    scrollView.addView(container);
    // Height 0 with weight 1 gives the scroll view all the height left below the toolbar.
    addView(
        scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
  }

  /** Creates one toolbar button with shared clipboard panel styling. */
  public final TextView createButton(
      final String label, final boolean primary, final Function0 action) {
    final TextView btn = new TextView(getContext());
    btn.setText(label);
    btn.setGravity(Gravity.CENTER);
    KbTheme kbTheme = palette;
    // Primary buttons get the text colour in bold, and the others get the accent colour in the
    // default face. Colours are read from palette when the button is built.
    btn.setTextColor(primary ? kbTheme.text : kbTheme.accent);
    btn.setTypeface(primary ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    btn.setTextSize(15.0f);
    btn.setOnClickListener(new ButtonClickListener(action, 0));
    return btn;
  }

  /** Rebuilds the toolbar and the entry rows from the current history. */
  public final void rebuild() {
    final LinearLayout toolbarLayout = toolbar;
    // Both containers are emptied first, so repeated rebuild calls do not stack duplicate buttons
    // or rows.
    toolbarLayout.removeAllViews();
    KbTheme kbTheme = palette;
    toolbarLayout.setBackgroundColor(kbTheme.strip);
    final float f = density;
    final View back =
        createButton("ABC", true, new ClipActionListener(this, 0));
    toolbarLayout.addView(
        back,
        new LinearLayout.LayoutParams(
            (int) (72 * f), -1));
    final TextView title = new TextView(getContext());
    title.setText("Clipboard · long-press to pin");
    title.setTextColor(palette.textDim);
    title.setTextSize(13.0f);
    title.setGravity(Gravity.CENTER);
    // Width 0 with weight 1 lets the title fill the space between the 72 dp and 80 dp buttons.
    toolbarLayout.addView(title,
        new LinearLayout.LayoutParams(0, -1, 1.0f));
    final View clearButton =
        createButton("Clear", false, new ClipActionListener(this, 1));
    toolbarLayout.addView(
        clearButton, new LinearLayout.LayoutParams((int) (80 * f), -1));
    final LinearLayout items = itemsContainer;
    items.removeAllViews();
    // An empty history shows only this placeholder, because the loop below adds nothing.
    if (history.items.isEmpty()) {
      final TextView empty = new TextView(getContext());
      empty.setText("Copied text shows up here.");
      empty.setTextColor(palette.textDim);
      empty.setTextSize(15.0f);
      empty.setGravity(Gravity.CENTER);
      empty.setPadding(0, (int) (40 * f), 0, 0);
      items.addView(empty);
    }
    // Rows follow the order of history.items. Each listener captures its own entry, so taps act on
    // that entry's text.
    for (final ClipEntry clipEntry : history.items) {
      final boolean showPinMarker = clipEntry.pinned;
      final String text = clipEntry.text;
      final String prefix = showPinMarker ? "📌 " : "";
      final String labelText =
          new StringBuilder().append(prefix).append(text).toString();
      final TextView row = new TextView(getContext());
      row.setText(labelText);
      row.setMaxLines(3);
      row.setEllipsize(TextUtils.TruncateAt.END);
      row.setTextColor(palette.text);
      row.setTextSize(15.0f);
      // A single 12 dp value serves as the padding on every side and as the corner radius. The
      // padding is truncated to whole pixels.
      final float radius = 12.0f * f;
      final int radiusInt = (int) radius;
      row.setPadding(
          radiusInt, radiusInt, radiusInt, radiusInt);
      final GradientDrawable bg =
          new GradientDrawable();
      bg.setColor(palette.key);
      bg.setCornerRadius(radius);
      row.setBackground(bg);
      row.setOnClickListener(
          new ClipItemClickListener(this, clipEntry));
      row.setOnLongClickListener(
          new ClipItemLongClickListener(this, clipEntry));
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(-1, -2);
      params.topMargin = (int) (6.0f * f);
      items.addView(row, params);
    }
  }
}
