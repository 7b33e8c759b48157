/*
 * Fills one settings card, passed in as a LinearLayout, with the rows of the section chosen by the
 * integer given at construction. Rows are added through the activity's helpers, called inside
 * with(activity), so dp, text colours and theme checks come from that activity. Sections 3 and 4
 * wire rows to SettingsAction instances, and in the setup steps each row gets a check and an
 * action. Section 5 also embeds a keyboard preview driven by the no-op InputMath surface. Any
 * section number outside 0 to 6 builds the language and typing card, and the result is Unit in
 * every case.
 */
package app.obderia.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.obderia.SettingsActivity
import keyboard.Alphabets

/** Fills one card of the settings screen; [section] picks which. */
class SettingsCardBuilder(
    val activity: SettingsActivity,
    /** Which section this instance builds. */
    val section: Int) : (Any?) -> Any {
    override fun invoke(layout: Any?): Any {
        // The caller must pass a LinearLayout; anything else makes this cast throw
        // ClassCastException before any row is added.
        val card = layout as LinearLayout
        with(activity) {
            when (section) {
                // Gesture card: switches take a label, a summary, a preference key and a default,
                // so these flick gestures start enabled.
                0 -> {
                    addSwitch(card, "Swipe up = capital",
                        "Flick a letter up for its capital", "swipe_up", true)
                    addSwitch(card, "Swipe down = symbol",
                        "Flick down for the small symbol on the key",
                        "swipe_down", true)
                    addSwitch(card, "Swipe left = delete",
                        "Swipe left on any letter. Keep dragging or " +
                            "hold to delete more, drag back right to undo",
                        "swipe_left", true)
                    // Choices take the preference key, then the default value, then pairs of
                    // stored value to shown label; "char" must match one of the pair keys.
                    addChoice(card, "Swipe left deletes", "swipe_left_mode",
                        "char", listOf("char" to "One character at a time",
                        "word" to "A whole word"))
                    addChoice(card, "Swipe-delete sensitivity",
                        "delete_sensitivity", "normal", listOf(
                        "low" to "Low: longer swipe per character",
                        "normal" to "Normal",
                        "high" to "High: short swipes delete fast"))
                    addSwitch(card, "Swipe right = restore word",
                        "Bring back the last deleted word", "swipe_right",
                        true)
                    addSwitch(card, "Space bar trackpad",
                        "Slide on a space key to move the cursor, " +
                            "up/down to change lines", "space_cursor", true)
                    addSwitch(card, "Double-tap space to select",
                        "Double-tap and hold space, then drag to select " +
                            "text (like holding a mouse button)",
                        "space_select", true)
                    // Glide typing is the only gesture switch here whose default is false.
                    addSwitch(card, "Glide typing (beta)",
                        "Slide across letters to type a word. Works when " +
                            "the keyboard isn't split. Long letter swipes " +
                            "become words instead of deletes.",
                        "glide", false)
                    // Slider numbers follow the key: default 320, then 150 and 700, so the default
                    // lies between the other two; SettingFormatter(1) chooses how the value is
                    // shown.
                    addSlider(card, "Long-press delay", "long_press", 320,
                        150, 700, SettingFormatter(1))
                }

                1 -> {
                    addSwitch(card, "Keep listening",
                        "Dictate across pauses until you tap stop",
                        "voice_continuous", true)
                    addSwitch(card, "Spoken punctuation",
                        "Say “comma”, “period”, “new line” (English)",
                        "voice_commands", true)
                    addSwitch(card, "Prefer on-device recognition",
                        "Private and works offline when your phone " +
                            "supports it", "voice_offline", true)
                    // Voice card: the silence slider defaults to 20 between 5 and 90, with its own
                    // formatter index 0.
                    addSlider(card, "Stop after silence", "voice_silence",
                        20, 5, 90, SettingFormatter(0))
                }

                2 -> {
                    addChoice(card, "Theme", "theme", "system",
                        listOf("system" to "Follow system", "dark" to "Dark",
                        "amoled" to "Black (AMOLED)", "light" to "Light"))
                    // Labels are derived from the accent ids by uppercasing the first character,
                    // e.g. "blue" is shown as "Blue"; the id stays the stored value.
                    addChoice(card, "Accent color", "accent",
                        "blue",
                        Preferences.accentColors.map { (id, _) ->
                            id to id.replaceFirstChar { it.uppercase() } })
                    addSwitch(card, "Show symbol hints",
                        "Small swipe-down symbol in the key corner",
                        "show_secondary", true)
                    addSwitch(card, "Key press preview",
                        "Show the letter above your finger", "key_popup",
                        true)
                    // Vibration and key sound are both 0 to 100 sliders; sound defaults to 0 and
                    // vibration to 35.
                    addSlider(card, "Vibration", "haptics", 35, 0, 100,
                        SettingFormatter(8))
                    addSlider(card, "Key sound", "sound", 0, 0, 100,
                        SettingFormatter(9))
                }

                3 -> {
                    addSwitch(card, "Clipboard history",
                        "Keep recent copies for quick pasting",
                        "clipboard", true)
                    // Runs SettingsAction case 5, which clears only unpinned clipboard entries.
                    addRow(card, "Clear clipboard history",
                        "Pinned items are kept",
                        SettingsAction(activity, 5))
                    // Case 6 falls to SettingsAction's else branch, which asks for confirmation
                    // before erasing.
                    addRow(card, "Forget learned words",
                        "Erase your personal dictionary and word pairs",
                        SettingsAction(activity, 6))
                    // A plain note with no preference behind it, in the smaller secondary text
                    // style.
                    card.addView(TextView(this).apply {
                        text = "ObdeRia has no internet permission. " +
                            "What you type, learn and copy never leaves " +
                            "this device."
                        textSize = 13f
                        setTextColor(secondaryTextColor())
                        setPadding(0, dp(10), 0, 0)
                    })
                }

                4 -> {
                    // Setup step 1 pairs CardFactory(1, card) with SettingsAction 0, which opens
                    // the system input method settings.
                    addActionRow(card, "1. Turn on ObdeRia",
                        "Enable it in Android's keyboard list",
                        CardFactory(1, card),
                        SettingsAction(activity, 0))
                    // Step 2 pairs check 1 (is this the default keyboard) with action 2, the
                    // system input method picker.
                    addActionRow(card, "2. Make it your keyboard",
                        "Pick ObdeRia as the current input method",
                        SettingsAction(activity, 1),
                        SettingsAction(activity, 2))
                    // Step 3 pairs check 3 (microphone granted) with action 4, which requests the
                    // permission only if it is missing.
                    addActionRow(card, "3. Allow the microphone",
                        "Needed only for voice typing",
                        SettingsAction(activity, 3),
                        SettingsAction(activity, 4))
                    // A test field so the keyboard can be tried inside settings; its text colour
                    // flips between a light and a dark value by theme.
                    card.addView(EditText(this).apply {
                        hint = "Try it here…"
                        setTextColor(if (isDarkTheme()) 0xFFF1F2F5.toInt()
                            else 0xFF15161A.toInt())
                        setHintTextColor(secondaryTextColor())
                        // Flags are combined with bitwise or: plain text, sentence capitalisation
                        // and multiple lines.
                        inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        minLines = 2
                    }, SettingsActivity.fullWidth().apply { topMargin = dp(8) })
                }

                5 -> {
                    // InputMath ignores every surface call, so touches on this preview type
                    // nothing and long presses report false.
                    val preview = KeyboardView(this, InputMath()).apply {
                        // Clipping to the background outline makes the view follow the 14 dp
                        // rounded corners of its black drawable.
                        clipToOutline = true
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                        background = GradientDrawable().apply {
                            setColor(Color.BLACK)
                            cornerRadius = dp(14).toFloat()
                        }
                    }
                    // The activity keeps a reference to this preview in keyboardView.
                    keyboardView = preview
                    card.addView(preview, SettingsActivity.fullWidth().apply {
                        topMargin = dp(10); bottomMargin = dp(6)
                    })
                    // Options come from every entry in Alphabets.ALL, stored by id and shown by
                    // display name.
                    addChoice(card, "Letter arrangement", "alphabet",
                        "qwerty",
                        Alphabets.ALL.map { it.id to it.displayName })
                    addChoice(card, "Key style", "key_style", "hex",
                        listOf("hex" to "Honeycomb (hexagon keys)",
                        "classic" to "Classic (rectangular keys)"))
                    addChoice(card, "Split keyboard", "split_mode",
                        "auto",
                        listOf("auto" to "Automatic: split when unfolded",
                        "always" to "Always split",
                        "never" to "Never split"))
                    addSwitch(card, "Number & symbol panel",
                        "Between the halves when split",
                        "center_panel", true)
                    addSwitch(card, "Microphone key",
                        "Also always available in the top bar",
                        "mic_key", true)
                    addSwitch(card, "Backspace key",
                        "Off: swipe left on the letters to delete",
                        "backspace_key", false)
                    // One-handed mode is offered as off, left or right, defaulting to off.
                    addChoice(card, "One-handed mode (folded)",
                        "one_handed", "off",
                        listOf("off" to "Off", "left" to "Left hand",
                        "right" to "Right hand"))
                }

                6 -> {
                    // Explanatory tip only; the resizing it describes is done on the keyboard, not
                    // by a row here.
                    card.addView(TextView(this).apply {
                        text = "Tip: on the keyboard, tap the ⠿ button " +
                            "(top-left), then Resize, to drag the " +
                            "keyboard's height, width and position like " +
                            "on Samsung Keyboard. Folded and unfolded " +
                            "sizes are saved separately."
                        textSize = 13f
                        setTextColor(secondaryTextColor())
                        setPadding(0, dp(8), 0, dp(4))
                    })
                    // Folded and unfolded heights are separate keys with the same 100 default in a
                    // 60 to 160 range.
                    addSlider(card, "Height when folded", "height_folded",
                        100, 60, 160, SettingFormatter(2))
                    addSlider(card, "Height when unfolded", "height_unfolded",
                        100, 60, 160, SettingFormatter(3))
                    // Layout sliders each use their own formatter index, 4 through 7, with
                    // defaults inside their ranges, e.g. key gap 3 within 0 to 10.
                    addSlider(card, "Gap between split halves", "split_gap",
                        30, 0, 80, SettingFormatter(4))
                    addSlider(card, "Space between keys", "key_gap", 3, 0, 10,
                        SettingFormatter(5))
                    addSlider(card, "Label size", "label_scale", 100, 70,
                        150, SettingFormatter(6))
                    addSlider(card, "Bottom padding", "bottom_padding", 4, 0,
                        40, SettingFormatter(7))
                }

                else -> {
                    // Reached for section 7 and any other unmatched number; the language options
                    // come from Preferences.languages.
                    addChoice(card, "Language & dictionary", "language", "en",
                        Preferences.languages)
                    // Autocorrect levels stored as "off", "mild", "normal" or "aggressive",
                    // defaulting to "normal".
                    addChoice(card, "Autocorrect", "autocorrect",
                        "normal",
                        listOf("off" to "Off", "mild" to "Mild",
                        "normal" to "Normal", "aggressive" to "Aggressive"))
                    addSwitch(card, "Suggestions",
                        "Word completions above the keys",
                        "suggestions", true)
                    addSwitch(card, "Next-word prediction",
                        "Learns which words you use together",
                        "next_word", true)
                    addSwitch(card, "Auto-capitalize",
                        "Capital letter at the start of sentences",
                        "auto_caps", true)
                    addSwitch(card, "Double-space for period",
                        "Type two spaces to end a sentence",
                        "double_space", true)
                    addSwitch(card, "Space after suggestion",
                        "Picking a word adds a space", "auto_space", true)
                    addSwitch(card, "Learn new words",
                        "Names and slang you use are remembered on this device",
                        "learn", true)
                }
            }
        }
        // The card is filled in place, so Unit is returned in every case.
        return Unit
    }
}
