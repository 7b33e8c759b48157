/*
 * Runs one settings action or check, chosen by the integer given at construction, with the
 * settings activity as receiver. Cases 1 and 3 are checks that return a Boolean. The others open a
 * system screen, show a picker or dialog, request a permission or clear clipboard history, and
 * return Unit.
 */
package app.obderia.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import app.obderia.SettingsActivity

/** One of the actions and checks behind the settings rows. Checks
 *  return a Boolean, actions return Unit. */
class SettingsAction(
    val activity: SettingsActivity,
    /** Which action this instance runs. */
    val action: Int) : () -> Any {
    override fun invoke(): Any {
        with(activity) {
            return when (action) {
                0 -> startActivity(
                    Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS))

                // The default input method is stored as an id such as "pkg/class", so a prefix of
                // this package plus a slash means this keyboard is current. A missing setting
                // gives null, and null compared with true gives false.
                1 -> android.provider.Settings.Secure.getString(contentResolver,
                    android.provider.Settings.Secure.DEFAULT_INPUT_METHOD)
                    ?.startsWith("$packageName/") == true

                2 -> (getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager).showInputMethodPicker()

                3 -> checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED

                4 -> {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                        android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        // Only asks when not yet granted; 7 is the request code the activity
                        // receives with the result.
                        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO),
                            7)
                    }
                    Unit
                }

                5 -> {
                    ClipHistory(prefs).clearUnpinned()
                    Unit
                }

                else -> {
                    // Case 6 lands here; the actual erase happens only when "Forget" triggers
                    // ClearDataListener.
                    android.app.AlertDialog.Builder(this).setTitle(
                        "Forget learned words?").setMessage(
                        "Names, slang and word pairs ObdeRia learned " +
                            "from your typing will be erased.").setPositiveButton(
                        "Forget", ClearDataListener(this)).setNegativeButton(
                        "Cancel", null).show()
                    Unit
                }
            }
        }
    }
}
