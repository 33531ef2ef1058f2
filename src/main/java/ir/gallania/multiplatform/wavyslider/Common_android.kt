/*
 * Adds extension checks on Compose key events that compare the underlying Android key code against
 * the directional pad, home, end and page keys, giving key-handling code one boolean test per
 * navigation key.
 */
package ir.gallania.multiplatform.wavyslider

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import android.view.KeyEvent as AndroidKeyEvent

fun KeyEvent.isDirectionUp() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_UP
fun KeyEvent.isDirectionDown() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN
fun KeyEvent.isDirectionRight() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_RIGHT
fun KeyEvent.isDirectionLeft() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT
/**
 * Matches only the move-home key code, not the separate system Home key.
 */
fun KeyEvent.isHome() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_MOVE_HOME // Beginning of the line
fun KeyEvent.isMoveEnd() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_MOVE_END // Ending of the line
fun KeyEvent.isPgUp() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_PAGE_UP
fun KeyEvent.isPgDn() = key.nativeKeyCode == AndroidKeyEvent.KEYCODE_PAGE_DOWN
