/*
 * Drives the voice broadcast test screen under Robolectric and uses the shadow TextToSpeech to
 * check three things: typed text is spoken with its surrounding spaces trimmed, a click made
 * before the engine finishes initialising is spoken once init reports success, and blank input
 * shows a toast instead of being spoken.
 */
package com.android.smartparking.utils

import android.speech.tts.TextToSpeech
import android.widget.EditText
import com.android.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceBroadcastTestActivityTest {

    @Test
    fun speaksTypedTextAndToastsForBlankInput() {
        val screen = Robolectric.buildActivity(VoiceBroadcastTestActivity::class.java).setup().get()
        // The activity creates its engine during setup, and the shadow's static last-instance hook
        // is the only handle the test has on it.
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val tts = shadowOf(engine)
        val input = screen.findViewById<EditText>(R.id.et_input_text)
        input.setText("  欢迎光临  ")
        screen.findViewById<android.view.View>(R.id.btn_test_tts).performClick() // before the engine is ready
        // Clicking before init must not create a second engine, so the latest instance has to be
        // the same object.
        assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Fires the engine's init callback by hand, and the text clicked earlier is expected to be
        // spoken only now.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("欢迎光临", tts.lastSpokenText)
        input.setText("   ")
        screen.findViewById<android.view.View>(R.id.btn_test_tts).performClick()
        // Whitespace-only input counts as blank.
        assertEquals("请输入要播报的文本", ShadowToast.getTextOfLatestToast())
        input.setText("再见")
        screen.findViewById<android.view.View>(R.id.btn_test_tts).performClick()
        // Only two entries means the blank click spoke nothing.
        assertEquals(listOf("欢迎光临", "再见"), tts.spokenTextList)
    }
}
