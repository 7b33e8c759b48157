/*
 * Runs the keyboard as an Android input method service and turns key, gesture, toolbar and voice
 * events into edits on the current InputConnection. onCreate builds the shared helpers, and
 * onCreateInputView builds the view tree: a toolbar above a frame that holds the key view and,
 * when opened, a word or clipboard panel on top of it. onStartInputView reads the editor's input
 * type and IME options into InputController flags, which later edits check. Preference and size
 * changes end in rebuildLayout, which sizes the keys, the view height and the open panels. Resize
 * drags in setBounds write their values back to preferences and then rebuild.
 */
package app.obderia

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.inputmethodservice.InputMethodService
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.obderia.ui.ClipHistory
import app.obderia.ui.ClipboardListener
import app.obderia.ui.ClipboardPanel
import app.obderia.ui.CorrectionTask
import app.obderia.ui.FeedbackHelper
import app.obderia.ui.InputController
import app.obderia.ui.KbTheme
import app.obderia.ui.KeyboardSurface
import app.obderia.ui.KeyboardView
import app.obderia.ui.LearnedStore
import app.obderia.ui.Preferences
import app.obderia.ui.ServiceHandler
import app.obderia.ui.SwipeTask
import app.obderia.ui.ToggleState
import app.obderia.ui.ToolbarAction
import app.obderia.ui.ToolbarView
import app.obderia.ui.ViewConfig
import app.obderia.ui.VoiceInputListener
import app.obderia.ui.WindowInsetsListener
import app.obderia.ui.WordPanel
import app.obderia.ui.CommonUtilKt.isWhitespaceChar
import app.obderia.ui.CommonUtilKt.isWordChar
import app.obderia.ui.CommonUtilKt.resolveTheme
import suggest.PunctuationFormatter
import suggest.WordSuggester
import keyboard.Alphabets
import keyboard.Key
import keyboard.KeyIndex
import keyboard.KeyShape
import keyboard.KeyType
import keyboard.KeyboardLayouts
import keyboard.LayoutSpec
import keyboard.Page
import java.util.Locale
import kotlin.math.min

/** Main service — wires the layout, toolbar, panels, prefs and feedback together. */
class ObdeRiaService : InputMethodService(), KeyboardSurface {

    /**
     * Must be set before controller is built and before syncDictionary runs, since both read
     * preferences.
     */
    lateinit var prefs: Preferences
    lateinit var controller: InputController
    private lateinit var feedback: FeedbackHelper
    /**
     * Shared with the clipboard panel; onStartInputView replaces its items with a fresh read from
     * preferences.
     */
    lateinit var clipHistory: ClipHistory
    private lateinit var voice: VoiceInputListener

    /**
     * The view fields stay null until onCreateInputView runs, so every use below checks them for
     * null.
     */
    private var rootLayout: LinearLayout? = null
    @JvmField var toolbar: ToolbarView? = null
    @JvmField var keyboardView: KeyboardView? = null
    private var container: FrameLayout? = null
    private var wordPanel: WordPanel? = null
    @JvmField var clipboardPanel: ClipboardPanel? = null

    /**
     * Startup palette only; refreshTheme replaces it with resolveTheme's result before any view is
     * drawn.
     */
    private var theme = KbTheme(
        0xFF0E0F12.toInt(), 0xFF2F3036.toInt(), 0xFF232429.toInt(), 0xFF4A4C55.toInt(),
        0xFF5C5F6A.toInt(), 0xFFF2F2F4.toInt(), 0xFF9A9AA2.toInt(), 0xFF4BA3F0.toInt(),
        0xFF0E0F12.toInt(), 0xFF464851.toInt(), 0xFF2A2B31.toInt(), true
    )
    /**
     * Chooses the page rebuildLayout builds; SYMBOLS and LETTERS keys, SYMBOLS_ALT and
     * onStartInputView change it.
     */
    private var keyboardMode = Page.LETTERS
    /**
     * Created with the instance so the same listener object can be removed in onDestroy.
     */
    private val clipboardListener = ClipboardListener(this)

    /**
     * Resize state: panelHeight is a height percentage clamped to 55..170 by setBounds, with 100
     * as the default.
     */
    private var panelHeight = 100f
    private var wideLayout = false
    private var keyboardHeight = 0
    @JvmField var basePadding = 0
    /**
     * Side insets are in thousandths of the key view width, and each is capped so the two together
     * stay at or below 500.
     */
    private var insetLeft = 0f
    private var insetRight = 0f
    /**
     * Extra bottom space in dp, clamped to 0..240 by setBounds.
     */
    private var bottomOffset = 0f
    /**
     * Set only from a letters page, so it keeps the letter layout while a symbols page is shown.
     */
    @JvmField var keyIndex: KeyIndex? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Preferences(this)
        feedback = FeedbackHelper(this)
        clipHistory = ClipHistory(prefs)
        voice = VoiceInputListener(this, this)
        // controller is created before syncDictionary, which reads controller.suggester; reading
        // an uninitialized lateinit property throws.
        controller = InputController(this)
        val mgr = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        // The listener is registered for the service's lifetime and removed again in onDestroy.
        mgr?.addPrimaryClipChangedListener(clipboardListener)
        syncDictionary()
    }

    override fun onCreateInputView(): View {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val tb = ToolbarView(this, this)
        // Both views take the service as their surface, so their key and toolbar events come back
        // to the overrides below.
        val kv = KeyboardView(this, this)
        val cont = FrameLayout(this)
        // The key view sits alone in the frame; panels are later added to the same frame and cover
        // it.
        cont.addView(kv, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        root.addView(tb, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        root.addView(cont, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The insets listener is attached to the root, whose bottom padding applyBottomPadding
        // sets from basePadding.
        root.setOnApplyWindowInsetsListener(WindowInsetsListener(this))
        rootLayout = root;
        toolbar = tb;
        keyboardView = kv;
        container = cont
        // A new view tree picks up a voice session that may still be running, so the mic state is
        // copied from voice.
        tb.setMicActive(voice.listening);
        tb.setVoiceText(if (voice.listening) "" else null);
        kv.micActive = voice.listening
        // The old panels belonged to the old container, so they are dropped and rebuilt lazily on
        // the next toggle.
        wordPanel = null;
        clipboardPanel = null
        // Runs after the view fields are set, because refreshTheme and rebuildLayout style and
        // size those views.
        refreshTheme()
        return root
    }

    override fun onEvaluateFullscreenMode(): Boolean = false

    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // Reloads the dictionary only when the language preference changed since the suggester was
        // built.
        syncDictionary()
        // The settings screen may have cleared the stored history while the keyboard was hidden.
        clipHistory.items = ClipHistory(prefs).items
        // Number, phone and date fields open on the symbols page; every other class opens on
        // letters.
        keyboardMode = if ((info.inputType and InputType.TYPE_MASK_CLASS)
            in listOf(InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME)
        ) Page.SYMBOLS else Page.LETTERS
        refreshTheme()
        resetOverlays()
        controller.editorInfo = info
        controller.inputType = info.inputType
        val klass = controller.inputType and InputType.TYPE_MASK_CLASS
        val vari = controller.inputType and InputType.TYPE_MASK_VARIATION
        // noAuto marks password fields, text or numeric; they turn off suggestions, learning and
        // auto-capitals.
        val noAuto = (klass == InputType.TYPE_CLASS_TEXT && vari in InputController.PASSWORD_VARIATIONS) ||
            (klass == InputType.TYPE_CLASS_NUMBER && vari == InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        // Limited text variations keep suggestions but turn off the model and auto-capitals.
        val limited = klass == InputType.TYPE_CLASS_TEXT && vari in InputController.LIMITED_VARIATIONS
        val noSuggestions = (controller.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
        // Suggestions need a text field, no password variation, no NO_SUGGESTIONS flag and the
        // "suggestions" preference.
        controller.suggestionsEnabled = klass == InputType.TYPE_CLASS_TEXT && !noAuto && !noSuggestions &&
            controller.service.prefs.prefs.getBoolean("suggestions", true)
        controller.modelEnabled = controller.suggestionsEnabled && !limited
        // Learning also honours the editor's request for no personalized learning.
        controller.learningEnabled = !noAuto && controller.service.prefs.prefs.getBoolean("learn", true) &&
            (info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) == 0
        controller.autoCapitalize = controller.service.prefs.prefs.getBoolean("auto_caps", true) &&
            klass == InputType.TYPE_CLASS_TEXT && !limited && !noAuto
        // Per-field editing state is reset before updateAutoShift and updateSuggestions, so
        // neither sees state from the last field.
        controller.clearComposing();
        controller.lastCorrection = null
        controller.history.clear();
        controller.autoCorrectPending = false;
        controller.primaryAlternative = null
        controller.composingLength = 0;
        controller.shiftAutoPending = false
        controller.setShiftState(ToggleState.OFF)
        controller.updateAutoShift();
        controller.updateSuggestions()
        // Null when the editor forbids an enter action or asks for an action with no label here; a
        // label is shown only for the six listed actions.
        keyboardView?.enterLabel = controller.editorInfo?.let { ei ->
            if ((ei.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) null
            else when (ei.imeOptions and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_GO -> "Go";
                EditorInfo.IME_ACTION_SEARCH -> "Search"
                EditorInfo.IME_ACTION_SEND -> "Send";
                EditorInfo.IME_ACTION_NEXT -> "Next"
                EditorInfo.IME_ACTION_DONE -> "Done";
                EditorInfo.IME_ACTION_PREVIOUS -> "Prev"
                else -> null
            }
        }
    }

    /**
     * Parameters are old, new and composing start and end, in that order.
     */
    override fun onUpdateSelection(oS: Int, oE: Int, nS: Int, nE: Int, cS: Int, cE: Int) {
        super.onUpdateSelection(oS, oE, nS, nE, cS, cE)
        controller.selectionStart = nS
        controller.selectionEnd = nE
        // Skips selection updates while a voice partial is composing, so the keyboard's own
        // edits do not end composing.
        if (controller.composingLength > 0) return
        // Ends composing when there is no composing span (cE is -1) or the selection is not a
        // caret at its end; for example, a tap at 4 while "hel" ends at 10 gives nS 4 and cE 10.
        if (controller.composing.isNotEmpty() && (cE == -1 || nS != cE || nE != cE)) {
            controller.service.currentInputConnection?.finishComposingText()
            controller.clearComposing()
            controller.lastCorrection = null; controller.autoCorrectPending = false; controller.primaryAlternative = null
        }
        if (controller.composing.isEmpty()) {
            // One-shot flag: it is cleared here, and composing restarts on the word at the cursor
            // only when the selection is a caret.
            if (controller.wasSuggestingOnDelete) { controller.wasSuggestingOnDelete = false
                if (nS == nE) controller.startComposingWord(nS) }
            controller.updateAutoShift()
            controller.updateSuggestions()
        }
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        // Voice is cancelled before composing is finished, so no late result lands in a field that
        // is closing.
        if (voice.listening) voice.cancel()
        keyboardView?.resizeMode = false
        if (controller.composing.isNotEmpty()) controller.service.currentInputConnection?.finishComposingText()
        controller.clearComposing()
        keyboardView?.clearPointers()
        // Learned words are saved each time the keyboard hides, not only when the service is
        // destroyed.
        LearnedStore.INSTANCE.persistPending(this)
        super.onFinishInputView(finishingInput)
    }

    override fun onDestroy() {
        val mgr = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        mgr?.removePrimaryClipChangedListener(clipboardListener)
        // listening is cleared and pending callbacks are removed before the recognizer is
        // destroyed.
        voice.listening = false
        voice.handler.removeCallbacksAndMessages(null)
        voice.destroyRecognizer(false)
        LearnedStore.INSTANCE.persistPending(this)
        super.onDestroy()
    }

    /** Tear down the extra panels before showing the plain keyboard page. */
    fun resetOverlays() {
        // Does nothing before onCreateInputView has built the container.
        val cont = container ?: return
        // removeView on a panel that is not attached leaves the container as it was, so both
        // removals can run every time.
        val wp = wordPanel; if (wp != null) cont.removeView(wp)
        val cp = clipboardPanel; if (cp != null) cont.removeView(cp)
        // Shows the keys again, since opening a panel made them invisible.
        keyboardView?.visibility = View.VISIBLE
    }

    private fun refreshTheme() {
        theme = resolveTheme(this, prefs)
        // Haptic strength defaults to 35 and sound volume to 0, which the feedback helper then
        // uses.
        feedback.strength = prefs.prefs.getInt("haptics", 35)
        feedback.volume = prefs.prefs.getInt("sound", 0)
        // Screens 600dp wide or more use the wide keys for insets, height and bottom space and get
        // five toolbar slots instead of three.
        wideLayout = resources.configuration.screenWidthDp >= 600
        toolbar?.let {
            it.theme = theme;
            it.slots = if (wideLayout) 5 else 3
        }
        container?.setBackgroundColor(theme.background)
        (toolbar?.parent as? View)?.setBackgroundColor(theme.background)
        wordPanel?.let { p ->
            p.theme = theme
            p.setBackgroundColor(theme.background)
            p.tabBar.setBackgroundColor(theme.strip)
            p.rebuildTabs()
            p.gridAdapter.notifyDataSetChanged()
        }
        clipboardPanel?.let {
            it.palette = theme
            it.setBackgroundColor(theme.background)
            it.rebuild()
        }
        // Rebuilds last, so the layout sees the new wideLayout and theme.
        rebuildLayout()
    }

    /** Build the key layout and (re)apply view configuration for the current prefs. */
    private fun rebuildLayout() {
        val kv = keyboardView ?: return
        val splitMode = prefs.readString("split_mode", "auto")
        // "auto" splits only on wide screens; the centre panel can be on only when the layout is
        // split.
        val split = when (splitMode) { "always" -> true; "never" -> false; else -> wideLayout }
        val shapePref = if (prefs.readString("key_style", "hex") == "classic") KeyShape.RECT else KeyShape.HEX
        val alphabet = Alphabets.fromId(prefs.readString("alphabet", "qwerty"))
        // split_gap is kept in tenths, so the default 30 gives 3.0.
        val layout = KeyboardLayouts.INSTANCE.buildLayout(LayoutSpec(
            alphabet, keyboardMode, shapePref, split, split && prefs.prefs.getBoolean("center_panel", true),
            prefs.prefs.getInt("split_gap", 30) / 10f,
            prefs.prefs.getBoolean("mic_key", true), prefs.prefs.getBoolean("backspace_key", false)
        ))
        // Only a letters page replaces keyIndex and the suggester's key index. Symbol pages leave them
        // as they were.
        if (keyboardMode == Page.LETTERS) { keyIndex = layout; controller.suggester?.setKeyIndex(layout) }
        // Stored insets are thousandths of the width; 50 gives 0.05 of the width on one side.
        val leftInset = prefs.prefs.getInt(if (wideLayout) "inset_l_u" else "inset_l_f", 0) / 1000f
        val rightInset = prefs.prefs.getInt(if (wideLayout) "inset_r_u" else "inset_r_f", 0) / 1000f

        val dm = resources.displayMetrics
        val densityDpi = dm.densityDpi.toFloat()
        // Trust the reported ydpi only when it is close to the density bucket.
        val dpi = dm.ydpi.takeIf { it > 0.6f * densityDpi && it < densityDpi * 1.6f } ?: densityDpi
        // 25.4 mm per inch: 420 dpi gives about 16.5 px per mm.
        val pxPerMm = dpi / 25.4f
        val tall = layout.rows >= 5
        // Layouts of five or more rows get a smaller maximum key size, and wide screens a larger
        // one.
        val maxKeyMm = when {
            wideLayout && tall -> 10.0f
            wideLayout -> 10.5f
            tall -> 9.0f
            else -> 9.5f
        }
        // Width per column after the insets: 1080 px, no insets and 10 columns give 108 px.
        val byWidth = dm.widthPixels * (1f - leftInset - rightInset) / layout.columns
        // The key unit is the smaller of the physical maximum and a width-based size; rect keys
        // use 1.6 × 108 = 172.8, so with 9.5 mm × 16.5 ≈ 157 px the unit is 157 px.
        val keyUnitPx = min(maxKeyMm * pxPerMm, if (shapePref == KeyShape.HEX) byWidth / 1.1547f * 1.3f else byWidth * 1.6f)
        // The height preference scales the unit as a percentage, so 100 keeps 157 px.
        val keySizePx = prefs.getHeight(wideLayout) / 100f * keyUnitPx
        // Hex layouts get one third of a row extra: 4 rows count as about 4.33.
        val rows = if (shapePref == KeyShape.HEX) layout.rows + 1 / 3f
            else layout.rows.toFloat()
        val screenShare = if (dm.widthPixels > dm.heightPixels) 0.55f else 0.5f
        // Adds 8dp; four rect rows of 157 px at density 2.625 give 628 + 21 = 649 px.
        val contentH = rows * keySizePx + dp(8)
        // Cap the keyboard at a share of the screen height.
        val panelFill = (prefs.getHeight(wideLayout) / 100f).coerceAtLeast(1f) * (dm.heightPixels * screenShare)
        val target = if (contentH > panelFill) panelFill else contentH
        keyboardHeight = target.toInt()
        kv.theme = theme
        kv.config = ViewConfig(
            keyboardHeight,
            dp(prefs.prefs.getInt("key_gap", 3)).toFloat(),
            prefs.prefs.getInt("label_scale", 100) / 100f,
            prefs.prefs.getBoolean("show_secondary", true),
            if (wideLayout) "off" else prefs.readString("one_handed", "off"),
            prefs.prefs.getBoolean("swipe_up", true),
            prefs.prefs.getBoolean("swipe_down", true),
            prefs.prefs.getBoolean("swipe_left", true),
            prefs.readString("swipe_left_mode", "char") == "char",
            prefs.prefs.getBoolean("swipe_right", true),
            prefs.prefs.getBoolean("space_cursor", true),
            prefs.prefs.getBoolean("space_select", true),
            prefs.prefs.getBoolean("glide", false),
            prefs.prefs.getInt("long_press", 320),
            prefs.prefs.getBoolean("key_popup", true),
            when (prefs.readString("delete_sensitivity", "normal")) { "low" -> 1.4f; "high" -> .7f; else -> 1f },
            leftInset, rightInset
        )
        applyBottomPadding()
        // Shows the name of the current language on the space bar, or nothing if the language is
        // not in the list.
        kv.spaceLabel = Preferences.languages.firstOrNull { it.first == prefs.language }?.second ?: ""
        kv.setLayout(layout)
        // Shift is applied again after setLayout, so a page change keeps ON or LOCKED.
        kv.shift = controller.shiftState
        // Open panels follow the new key height so they cover the keys exactly.
        wordPanel?.layoutParams?.height = keyboardHeight
        clipboardPanel?.layoutParams?.height = keyboardHeight
    }

    /** Bottom padding: system inset plus the configured extra space. */
    fun applyBottomPadding() {
        val root = rootLayout ?: return
        // The sum of three parts: basePadding, already in px, plus bottom_padding (default 4dp)
        // plus the per-screen resize offset in dp; for example 63 + 10 + 0 = 73 px at density
        // 2.625.
        val pad = basePadding + dp(prefs.prefs.getInt("bottom_padding", 4)) +
            dp(prefs.prefs.getInt(if (wideLayout) "bottom_u" else "bottom_f", 0))
        root.setPadding(0, 0, 0, pad)
    }

    /**
     * Converts dp to px and drops the fraction: 3dp at density 2.625 gives 7.
     */
    private fun dp(n: Int): Int = (n * resources.displayMetrics.density).toInt()

    private fun syncDictionary() {
        val lang = prefs.language
        // Keeps the current suggester when it is already for this language.
        if (controller.suggester?.language == lang) return
        controller.suggester = null
        // The same handler gets the dictionary from the cache hit or from the background load.
        val onLoaded = ServiceHandler(this, 0)
        val appContext = applicationContext
        // Use a cached dictionary, or start loading one unless a load is already running.
        synchronized(LearnedStore.INSTANCE) {
            val cached = LearnedStore.cache[lang]
            if (cached != null) {
                // A cached dictionary is handed over at once, inside the lock.
                onLoaded(cached)
                return
            }
            // add returns false when the language is already in the set, so a second call while
            // loading just returns.
            if (!LearnedStore.loading.add(lang)) return
        }
        LearnedStore.executor.execute(SwipeTask(appContext, lang, onLoaded, 0))
    }

    fun commitVoiceText(text: String) {
        // Formatting runs first; the preference decides whether spoken commands are handled.
        val formatted = PunctuationFormatter.formatText(text, prefs.language, prefs.prefs.getBoolean("voice_commands", true))
        controller.service.currentInputConnection?.let { ic ->
            val pre = controller.getContextBefore()
            // prepareInsertion gets the text before the cursor, so it can fit spacing and capitals
            // to what is already there.
            val out = PunctuationFormatter.prepareInsertion(pre, formatted, controller.autoCapitalize)
            // An empty result is still committed while a voice partial is composing.
            if (out.isEmpty()) { if (controller.composingLength > 0) ic.commitText("", 1) }
            else ic.commitText(out, 1)
            controller.composingLength = 0
            // Keeps at most the last 64 chars of context, built locally so the next voice result
            // needs no read from the editor.
            controller.cachedContextBefore = (pre + out).takeLast(64)
        }
        // While listening, the toolbar shows the raw recognized text, not the formatted text.
        if (voice.listening) toolbar?.setVoiceText(text)
    }

    fun setVoiceState(listening: Boolean, hint: String?) {
        toolbar?.setVoiceText(if (listening) "" else null)
        toolbar?.setMicActive(listening)
        keyboardView?.micActive = listening
        // When listening stops, the composing voice partial is finished and the cached context is
        // dropped, so the next edit reads the editor again.
        if (!listening) {
            if (controller.composingLength > 0) controller.service.currentInputConnection?.finishComposingText()
            controller.composingLength = 0
            controller.cachedContextBefore = null
            controller.updateAutoShift()
            controller.updateSuggestions()
        }
        hint?.let { showHint(it) }
    }

    fun showHint(msg: String) {
        toolbar?.let { tb ->
            tb.hint = msg
            // The pending hide task is removed before a new one is posted, so each new hint gets
            // its full 2600 ms.
            tb.removeCallbacks(tb.flashTask)
            tb.postDelayed(tb.flashTask, 2600)
            tb.invalidate()
        }
    }

    fun recentClipText(): String? {
        if (!prefs.prefs.getBoolean("clipboard", true)) return null
        // Only the newest entry counts, and only if it is under 60 s old: one from 45 s ago is
        // returned, one from 61 s ago gives null, and an empty history gives null.
        return clipHistory.items.maxByOrNull { it.time }
            ?.takeIf { System.currentTimeMillis() - it.time < 60_000 }?.text
    }

    // --- toggles ---------------------------------------------------------

    private fun toggleWordPanel() {
        val cont = container ?: return
        var panel = wordPanel
        // The panel is built once and kept; later calls only restyle it and add it back.
        if (panel == null) {
            panel = WordPanel(this, prefs,
                { resetOverlays() },
                { controller.deleteBackward() },
                { word ->
                    controller.service.currentInputConnection?.let { ic ->
                        controller.commitComposing(false)
                        controller.addToHistory(word); ic.commitText("$word ", 1)
                        controller.lastCorrection = null; controller.autoCorrectPending = false
                        controller.updateAutoShift(); controller.updateSuggestions()
                    }
                }
            )
            wordPanel = panel
        }
        panel.theme = theme
        panel.setBackgroundColor(theme.background)
        panel.tabBar.setBackgroundColor(theme.strip)
        panel.rebuildTabs()
        panel.gridAdapter.notifyDataSetChanged()
        // Only one panel is shown at a time, so the clipboard panel is taken out first.
        clipboardPanel?.let { cont.removeView(it) }
        // The panel is added at the current key height; rebuildLayout and setFolded keep that
        // height up to date later.
        if (panel.parent == null) cont.addView(panel, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight))
        // INVISIBLE keeps the key view's space in the frame, so the frame size stays the same
        // under the panel.
        keyboardView?.visibility = View.INVISIBLE
    }

    private fun toggleClipboard() {
        val cont = container ?: return
        var panel = clipboardPanel
        // A second toggle while the panel is attached closes it and shows the keys again.
        if (panel != null && panel.parent != null) { resetOverlays(); return }
        if (panel == null) {
            panel = ClipboardPanel(this, clipHistory,
                { text -> controller.commitTyped(text) },
                { toggleClipboard() }
            )
            clipboardPanel = panel
        }
        panel.palette = theme
        panel.setBackgroundColor(theme.background)
        panel.rebuild()
        wordPanel?.let { cont.removeView(it) }
        if (panel.parent == null) cont.addView(panel, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight))
        keyboardView?.visibility = View.INVISIBLE
    }

    private fun toggleVoice() {
        if (voice.listening) { voice.cancel(); return }
        // Without the microphone permission, the settings screen opens with request_mic set and
        // voice does not start.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            showHint("Allow the microphone to use voice typing")
            startActivity(Intent(this, SettingsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("request_mic", true))
            return
        }
        // Stops with a hint when the device has no speech recognizer.
        if (!SpeechRecognizer.isRecognitionAvailable(voice.service)) { showHint("No speech recognizer installed on this device"); return }
        // Bank pending letters before the engine takes the microphone.
        if (controller.composing.isNotEmpty()) controller.commitComposing(false)
        controller.composingLength = 0
        controller.cachedContextBefore = null
        val lang = prefs.language
        // The device locale is used when its language matches: "fr" with fr-CA gives "fr-CA", with
        // en-US it gives "fr-FR", and an unlisted code is passed through as it is.
        val tag = Locale.getDefault().takeIf { it.language == lang }?.toLanguageTag()
            ?: when (lang) {
                "en" -> "en-US"; "es" -> "es-ES"; "fr" -> "fr-FR"
                "de" -> "de-DE"; "it" -> "it-IT"; "pt" -> "pt-BR"; else -> lang
            }
        voice.language = tag
        voice.continuous = prefs.prefs.getBoolean("voice_continuous", true)
        voice.preferOffline = prefs.prefs.getBoolean("voice_offline", true)
        // The setting is in seconds: the default 20 gives 20000 ms.
        voice.maxQuietMs = prefs.prefs.getInt("voice_silence", 20) * 1000L
        voice.lastSpeechMs = SystemClock.uptimeMillis()
        voice.partialText = ""
        voice.errorStreak = 0; voice.retryCount = 0
        // listening is set before setVoiceState and startListening, so key presses in between
        // cancel the session through pressKey.
        voice.listening = true
        voice.service.setVoiceState(true, null)
        voice.startListening()
    }

    // --- keyboard callbacks ---------------------------------------------

    override fun startSelection() {
        feedback.performFeedback(true)
        val ic = controller.service.currentInputConnection ?: return
        // A space typed less than 800 ms before a selection gesture is taken back.
        if (controller.spaceJustTyped && SystemClock.uptimeMillis() - controller.lastSpaceTime < 800) {
            // Drop the space that was just typed.
            val before = ic.getTextBeforeCursor(1, 0)
            if (before?.toString() == " ") ic.deleteSurroundingText(1, 0)
        }
        controller.spaceJustTyped = false
        if (controller.composing.isNotEmpty()) { ic.finishComposingText(); controller.clearComposing() }
        val now = SystemClock.uptimeMillis()
        // Sends a shift-down only; later cursor moves extend the selection until finishGesture
        // sends the matching shift-up.
        ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0,
            KeyEvent.META_SHIFT_LEFT_ON or KeyEvent.META_SHIFT_ON))
    }

    override fun undoDelete() {
        val ic = controller.service.currentInputConnection ?: return
        // Composing text is committed first, so the restored text goes after it.
        if (controller.composing.isNotEmpty()) controller.commitComposing(false)
        // history acts as a stack: the newest deleted text comes back first, and an empty history
        // does nothing.
        val text = controller.history.removeLastOrNull()
        if (text != null) {
            ic.commitText(text, 1)
            controller.updateAutoShift()
            controller.updateSuggestions()
        }
    }

    override fun deleteWord() {
        val ic = controller.service.currentInputConnection ?: return
        controller.primaryAlternative = null
        controller.lastCorrection = null
        controller.autoCorrectPending = false
        if (controller.composing.isNotEmpty()) {
            // A composing word is deleted whole and recorded, so undoDelete can bring it back.
            controller.addToHistory(controller.composing.toString())
            controller.clearComposing()
            ic.commitText("", 1)
        } else {
            val selected = ic.getSelectedText(0)
            if (!selected.isNullOrEmpty()) {
                controller.addToHistory(selected.toString())
                ic.commitText("", 1)
            } else {
                // Looks back at most 80 chars, so one call deletes no more than that.
                val before = ic.getTextBeforeCursor(80, 0)
                if (before.isNullOrEmpty()) return
                // Skip trailing whitespace, then remove a whole word or a single other character.
                var start = before.length
                while (start > 0 && isWhitespaceChar(before[start - 1])) start--
                if (start > 0 && isWordChar(before[start - 1])) {
                    while (start > 0 && isWordChar(before[start - 1])) start--
                } else if (start > 0) {
                    start--
                }
                // The removed span, spaces included, goes into history before the delete.
                controller.addToHistory(before.subSequence(start, before.length).toString())
                ic.deleteSurroundingText(before.length - start, 0)
            }
        }
        controller.updateAutoShift()
        controller.updateSuggestions()
    }

    override fun onGlide(xs: FloatArray, ys: FloatArray, count: Int) {
        val suggester = controller.suggester ?: return
        // Glide uses the composing word, or the word before the cursor as context. It runs on
        // controller.executor.
        val word = if (controller.composing.isNotEmpty()) controller.composing.toString() else controller.getPrecedingWord()
        // The shift state is passed in as it is now, so a later shift change does not affect this
        // glide.
        controller.executor.execute(CorrectionTask(suggester, xs, ys, count, word, controller, controller.shiftState))
    }

    override fun longPressKey(type: KeyType): Boolean = when (type) {
        KeyType.SPACE -> {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
            true
        }
        KeyType.SHIFT -> {
            controller.shiftAutoPending = false
            // Long-pressing shift locks it at once, with no double tap.
            controller.setShiftState(ToggleState.LOCKED)
            true
        }
        KeyType.EMOJI, KeyType.CLIPBOARD -> {
            // Long-pressing emoji or clipboard opens settings and does not open the panel.
            startActivity(Intent(this, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        }
        else -> false
    }

    override fun typeLabel(label: String, x: Float, y: Float, resolved: Boolean) {
        val ic = controller.service.currentInputConnection ?: return
        controller.primaryAlternative = null
        controller.spaceJustTyped = false
        val alpha = label.length == 1 && label[0].isLetter()
        var text = label
        // A single letter is uppercased when the caller marked it as resolved or when shift is ON
        // or LOCKED.
        if (alpha && (resolved || controller.shiftState != ToggleState.OFF)) text = label.uppercase()
        val ch = text[0]
        // Only single letters, and an apostrophe inside a word, go into composing; for example
        // "don" + "'" + "t" stays one composing word.
        val useComposing = controller.suggestionsEnabled && text.length == 1 &&
            (ch.isLetter() || (ch == '\'' && controller.composing.isNotEmpty()))
        if (useComposing) {
            controller.composing.append(text)
            controller.touchX.add(x); controller.touchY.add(y)
            ic.setComposingText(controller.composing, 1)
            controller.autoCorrectPending = false; controller.lastCorrection = null
        } else if (!controller.suggestionsEnabled) {
            ic.commitText(text, 1)
        } else {
            // With suggestions on, anything else commits the composing word first; the flag tells
            // commitComposing whether punctuation follows.
            val punctuation = text.length == 1 && ".,!?;:".contains(ch)
            if (controller.composing.isNotEmpty()) controller.commitComposing(punctuation)
            // After an autocorrect space, "hello " + "," becomes "hello, ": the space moves after
            // the mark in one batch edit.
            if (punctuation && controller.autoCorrectPending) {
                val before = ic.getTextBeforeCursor(1, 0)
                if (before?.toString() == " ") {
                    ic.beginBatchEdit(); ic.deleteSurroundingText(1, 0); ic.commitText("$text ", 1); ic.endBatchEdit()
                    // The flag stays set, so another mark right after moves the space again.
                    controller.autoCorrectPending = true
                } else { ic.commitText(text, 1); controller.autoCorrectPending = false }
            } else {
                ic.commitText(text, 1); controller.autoCorrectPending = false
            }
        }
        // ON lasts for one letter; LOCKED stays until shift is pressed again.
        if (controller.shiftState == ToggleState.ON && alpha) {
            controller.setShiftState(ToggleState.OFF); controller.shiftAutoPending = false
        }
        // Auto-shift is checked only between words, not while composing.
        if (controller.composing.isEmpty()) controller.updateAutoShift()
        controller.updateSuggestions()
    }

    override fun pressKey(type: KeyType) {
        when (type) {
            KeyType.CHAR -> {} // handled via typeLabel
            KeyType.SPACE -> {
                val service = controller.service
                val ic = service.currentInputConnection ?: return
                controller.primaryAlternative = null
                val now = SystemClock.uptimeMillis()
                if (controller.composing.isNotEmpty()) {
                    // Committing the word and then a space marks a pending autocorrect, so
                    // punctuation right after can swap with that space.
                    controller.commitComposing(true); ic.commitText(" ", 1); controller.autoCorrectPending = true
                } else {
                    val before = ic.getTextBeforeCursor(2, 0)
                    // A second space within 700 ms after a letter, digit, quote or parenthesis and
                    // a space turns "word " into "word. ".
                    if (service.prefs.prefs.getBoolean("double_space", true) && controller.suggestionsEnabled &&
                        now - controller.lastSpaceTime < 700 && before?.length == 2 &&
                        before[1] == ' ' && (before[0].isLetterOrDigit() || before[0] in "\"')")
                    ) {
                        ic.beginBatchEdit(); ic.deleteSurroundingText(1, 0); ic.commitText(". ", 1); ic.endBatchEdit()
                        controller.autoCorrectPending = true
                    } else { ic.commitText(" ", 1); controller.autoCorrectPending = false }
                }
                // The time is stored on every space, so the double-space check measures from the
                // last one.
                controller.lastSpaceTime = now
                controller.spaceJustTyped = true
                controller.updateAutoShift(); controller.updateSuggestions()
            }
            KeyType.BACKSPACE -> controller.deleteBackward()
            KeyType.ENTER -> {
                val ic = controller.service.currentInputConnection ?: return
                if (controller.composing.isNotEmpty()) controller.commitComposing(true)
                controller.autoCorrectPending = false; controller.primaryAlternative = null
                val info = controller.editorInfo
                val ime = info?.imeOptions ?: 0
                val action = ime and EditorInfo.IME_MASK_ACTION
                val multiline = (controller.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                // With no usable action, multiline fields get a newline and other fields a raw
                // Enter key; otherwise the editor's action runs.
                when {
                    (ime and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE ||
                        action == EditorInfo.IME_ACTION_UNSPECIFIED ->
                        if (multiline) ic.commitText("\n", 1)
                        else controller.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
                    else -> ic.performEditorAction(action)
                }
                controller.updateAutoShift(); controller.updateSuggestions()
            }
            KeyType.SHIFT -> {
                val now = SystemClock.uptimeMillis()
                controller.shiftAutoPending = false
                val next = when (controller.shiftState) {
                    ToggleState.OFF -> { controller.lastPressTime = now; ToggleState.ON }
                    // A second tap within 400 ms of turning shift on locks it; a later tap turns
                    // it off.
                    ToggleState.ON -> if (now - controller.lastPressTime < 400) ToggleState.LOCKED else ToggleState.OFF
                    ToggleState.LOCKED -> ToggleState.OFF
                }
                controller.setShiftState(next)
            }
            KeyType.SYMBOLS -> { keyboardMode = Page.SYMBOLS; rebuildLayout() }
            KeyType.LETTERS -> { keyboardMode = Page.LETTERS; rebuildLayout() }
            KeyType.SYMBOLS_ALT -> {
                // From symbols it goes to the second symbols page; from any other page it goes to
                // symbols.
                keyboardMode = if (keyboardMode == Page.SYMBOLS) Page.SYMBOLS_ALT else Page.SYMBOLS
                rebuildLayout()
            }
            KeyType.EMOJI -> toggleWordPanel()
            KeyType.MIC -> toggleVoice()
            KeyType.CLIPBOARD -> toggleClipboard()
        }
    }

    override fun pressKey(key: Key) {
        val type = key.type
        // Any key but the mic cancels a running voice session.
        if (voice.listening && type != KeyType.MIC) voice.cancel()
        // The argument is false only for character keys.
        feedback.performFeedback(type != KeyType.CHAR)
    }

    override fun finishGesture() {
        val ic = controller.service.currentInputConnection ?: return
        val now = SystemClock.uptimeMillis()
        // Releases the shift that startSelection pressed down.
        ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0))
        controller.updateSuggestions()
    }

    override fun flush() {
        if (controller.deletedTexts.isNotEmpty()) {
            // deletedTexts has the newest entry last, so reversing restores document order: [c, b,
            // a] becomes "abc", one undo entry.
            controller.addToHistory(controller.deletedTexts.reversed().joinToString(""))
        }
        controller.deletedTexts.clear()
        // Resets the step count so the next setDeleteCount starts a new sequence.
        controller.deleteSteps = 0
        // Resume composing on the word at a collapsed cursor.
        controller.service.currentInputConnection?.getExtractedText(ExtractedTextRequest(), 0)?.let { et ->
            val start = et.selectionStart
            // Extracted offsets are relative to startOffset, which is added to give the editor
            // position.
            if (start == et.selectionEnd && start >= 0) controller.startComposingWord(et.startOffset + start)
        }
        controller.updateAutoShift()
        controller.updateSuggestions()
    }

    /**
     * Deletes or restores text so that deleteSteps ends up equal to value. Each step up pushes
     * what it removed onto deletedTexts, and each step down pops the newest entry and commits
     * it again. For example, going from 0 to 3 before "abc" gives the stack [c, b, a]; going back
     * down to 1 commits "a" and then "b".
     */
    override fun setDeleteCount(value: Int) {
        feedback.performFeedback(false)
        val ic = controller.service.currentInputConnection ?: return
        // Both at zero means a new delete sequence, so typing state is reset and composing is
        // ended once.
        if (controller.deleteSteps == 0 && controller.deletedTexts.isEmpty()) {
            controller.primaryAlternative = null; controller.autoCorrectPending = false
            controller.spaceJustTyped = false
            if (controller.composing.isNotEmpty()) { ic.finishComposingText(); controller.clearComposing() }
        }
        // All steps run in one batch edit, so the editor sees one change.
        ic.beginBatchEdit()
        while (controller.deleteSteps < value) {
            var restored = false
            if (controller.deleteSteps == 0) {
                // The first step puts back the word a fresh autocorrection replaced.
                val correction = controller.lastCorrection
                if (correction != null) {
                    val original = correction.first
                    val corrected = correction.second
                    // For ("teh", "the") with "the " before the cursor, 4 chars are removed and
                    // "teh" is committed.
                    val before = ic.getTextBeforeCursor(corrected.length + 1, 0)?.toString()
                    val count = when {
                        before == null -> 0
                        before.endsWith("$corrected ") -> corrected.length + 1
                        before.endsWith(corrected) -> corrected.length
                        else -> 0
                    }
                    if (count > 0) {
                        ic.deleteSurroundingText(count, 0)
                        ic.commitText(original, 1)
                        // The original word is learned, with null as the second argument, so it is
                        // not corrected again.
                        controller.suggester?.learnWord(original, null)
                        // An empty entry keeps each step paired with one stack entry; stepping
                        // back down commits "" and the restored word stays.
                        controller.deletedTexts.add("")
                        controller.lastCorrection = null
                        restored = true
                    }
                }
            }
            if (!restored) {
                val text = ic.getSelectedText(0)
                if (text != null && text.isNotEmpty()) {
                    controller.deletedTexts.add(text.toString()); ic.commitText("", 1)
                } else {
                    val before = ic.getTextBeforeCursor(2, 0)
                    // Stops early at the start of the field. deleteSteps can then stay below
                    // value.
                    if (before.isNullOrEmpty()) break
                    // A surrogate pair before the cursor is removed as one step, so no half
                    // character is left.
                    val units = if (before.length == 2 && Character.isSurrogatePair(before[0], before[1])) 2 else 1
                    controller.deletedTexts.add(before.subSequence(before.length - units, before.length).toString())
                    ic.deleteSurroundingText(units, 0)
                }
            }
            controller.deleteSteps += 1
        }
        // Steps back down only while entries remain, so deleteSteps cannot drop below what was
        // actually deleted.
        while (controller.deleteSteps > value && controller.deletedTexts.isNotEmpty()) {
            ic.commitText(controller.deletedTexts.removeAt(controller.deletedTexts.lastIndex), 1)
            controller.deleteSteps -= 1
        }
        ic.endBatchEdit()
        // Cleared after every call, so a correction can be reverted only as the first step of a
        // sequence.
        controller.lastCorrection = null
    }

    override fun moveCursor(dx: Int, dy: Int, precision: Boolean) {
        feedback.performFeedback(false)
        val ic = controller.service.currentInputConnection ?: return
        // Composing is ended and correction state cleared, since moving the cursor leaves the
        // current word.
        if (controller.composing.isNotEmpty()) { ic.finishComposingText(); controller.clearComposing() }
        controller.lastCorrection = null
        controller.autoCorrectPending = false; controller.spaceJustTyped = false
        // In precision mode the arrow keys carry shift, so the moves extend the selection.
        val meta = if (precision) KeyEvent.META_SHIFT_LEFT_ON or KeyEvent.META_SHIFT_ON else 0
        // The sign picks the direction and the magnitude the number of repeats: dx -3 sends
        // DPAD_LEFT three times.
        if (dx != 0) KeyEvent.KEYCODE_DPAD_RIGHT.let { InputController.sendKeyRepeat(ic, meta, if (dx < 0) KeyEvent.KEYCODE_DPAD_LEFT else it, kotlin.math.abs(dx)) }
        if (dy != 0) KeyEvent.KEYCODE_DPAD_DOWN.let { InputController.sendKeyRepeat(ic, meta, if (dy < 0) KeyEvent.KEYCODE_DPAD_UP else it, kotlin.math.abs(dy)) }
    }

    override fun setFolded(folded: Boolean) {
        // true puts the resize values back to their defaults; setBounds with zeros then saves them
        // and rebuilds.
        if (folded) { // reset the resized panel to its defaults
            panelHeight = 100f; insetLeft = 0f; insetRight = 0f; bottomOffset = 0f
            setBounds(0f, 0f, 0f, 0f)
        } else {
            // false leaves resize mode and sets the open panels to the current key height.
            keyboardView?.resizeMode = false
            wordPanel?.layoutParams?.height = keyboardHeight
            clipboardPanel?.layoutParams?.height = keyboardHeight
        }
    }

    override fun setBounds(dHeight: Float, dLeft: Float, dRight: Float, dBottom: Float) {
        // A zero width is treated as 1, so the divisions below stay finite.
        val w = keyboardView?.width?.takeIf { it >= 1 } ?: 1
        // Height scales by the share of the key height dragged: 100 × (600 + 60) / 600 = 110,
        // clamped to 55..170.
        if (dHeight != 0f && keyboardHeight > 0) panelHeight = (panelHeight * (keyboardHeight + dHeight) / keyboardHeight).coerceIn(55f, 170f)
        // Drags in px become thousandths of the view width: 50 px on a 1000 px view gives 50.
        val left = dLeft / w * 1000f
        val right = dRight / w * 1000f
        // Equal and opposite edge moves slide the keyboard sideways without changing its width.
        if (dLeft != 0f && dRight != 0f && left == -right) {
            val delta = left.coerceIn(-insetLeft, insetRight)
            insetLeft += delta; insetRight -= delta
        } else {
            // Otherwise each inset grows or shrinks on its own; the right cap uses the new left
            // value, so the two stay at or below 500.
            insetLeft = (insetLeft + left).coerceIn(0f, 500f - insetRight)
            insetRight = (insetRight + right).coerceIn(0f, 500f - insetLeft)
        }
        // The px drag is turned into dp before clamping to 0..240.
        bottomOffset = (bottomOffset + dBottom / resources.displayMetrics.density).coerceIn(0f, 240f)
        // Values are saved under the keys for this screen width, which rebuildLayout and
        // applyBottomPadding read back.
        prefs.prefs.edit()
            .putInt(if (wideLayout) "height_unfolded" else "height_folded", panelHeight.toInt())
            .putInt(if (wideLayout) "inset_l_u" else "inset_l_f", insetLeft.toInt())
            .putInt(if (wideLayout) "inset_r_u" else "inset_r_f", insetRight.toInt())
            .putInt(if (wideLayout) "bottom_u" else "bottom_f", bottomOffset.toInt())
            .apply()
        rebuildLayout()
    }

    fun onToolbarAction(action: ToolbarAction) {
        feedback.performFeedback(true)
        when (action) {
            ToolbarAction.SETTINGS -> startActivity(Intent(this, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            ToolbarAction.EMOJI -> toggleWordPanel()
            ToolbarAction.MIC -> toggleVoice()
            ToolbarAction.CLIPBOARD -> toggleClipboard()
            ToolbarAction.RESIZE -> {
                resetOverlays()
                // Loads the saved values for this screen width into the working fields, so resize
                // drags start from what is stored.
                panelHeight = prefs.getHeight(wideLayout).toFloat()
                insetLeft = prefs.prefs.getInt(if (wideLayout) "inset_l_u" else "inset_l_f", 0).toFloat()
                insetRight = prefs.prefs.getInt(if (wideLayout) "inset_r_u" else "inset_r_f", 0).toFloat()
                bottomOffset = prefs.prefs.getInt(if (wideLayout) "bottom_u" else "bottom_f", 0).toFloat()
                keyboardView?.resizeMode = true
                showHint("Resize: drag the handles, then tap Done")
            }
            // Hides the keyboard window through the input method service.
            ToolbarAction.HIDE -> requestHideSelf(0)
        }
    }
}
