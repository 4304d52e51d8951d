/*
 * Robolectric tests of the watch face engine, drawn with native graphics so that the pixels are
 * real. Each test builds a Face, which creates the engine, gives it a 400 x 400 surface and makes
 * it visible. A test then reads pixels from frames made by draw(), or counts the frames posted to
 * the surface while the clock of the paused looper is advanced. Settings are saved in
 * PreferenceHelper before a Face is built, or before a later onVisibilityChanged(true), which the
 * tests use to make the engine apply them. Colours are checked by counting the pixels that match a
 * predicate, optionally inside one rectangle.
 */
package ch.belvavio.origin

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.support.wearable.watchface.WatchFaceService
import ch.belvavio.origin.component.Complications
import ch.belvavio.origin.config.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SoonWatchFaceTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Bounds of the right complication slot; its centre is (235+339)/2 = 287 and (148+252)/2 =
     * 200, the point the tap tests use.
     */
    private val rightSlot = Rect(235, 148, 339, 252)
    /**
     * A loose threshold that matches the red second hand drawn with color_theme_5 saved,
     * antialiased edges included.
     */
    private val red = { c: Int -> Color.red(c) > 150 && Color.green(c) < 60 && Color.blue(c) < 60 }
    /**
     * Requires an exact match with the resolved color_theme_7.
     */
    private val blue = { c: Int -> c == context.getColor(R.color.color_theme_7) }

    /**
     * Scans every pixel of the area, the whole bitmap by default, and counts those that match.
     */
    private fun Bitmap.count(area: Rect = Rect(0, 0, width, height), match: (Int) -> Boolean) =
        (area.left until area.right).sumOf { x -> (area.top until area.bottom).count { y -> match(getPixel(x, y)) } }

    /**
     * Sends short-text data "88", with an optional tap action, to the given slot.
     */
    private fun Face.showText(id: Int, tap: PendingIntent? = null) = engine.onComplicationDataUpdate(
        id, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT).setShortText("88").setTapAction(tap).build()
    )

    @Test
    fun drawsBackgroundHandsAndTheSecondHandInItsColour() {
        PreferenceHelper.saveSecondHandColor(context, R.color.color_theme_5)
        val frame = Face().draw()
        // The corner pixel at (3, 3) shows the interactive background colour.
        assertEquals(Color.parseColor("#1B263B"), frame.getPixel(3, 3))
        // More than 500 near-white pixels come from the hands.
        assertTrue(frame.count { Color.red(it) > 200 && Color.green(it) > 200 && Color.blue(it) > 200 } > 500)
        assertTrue(frame.count(match = red) > 200)
    }

    @Test
    fun secondHandStepsInWholeSecondsOrSweeps() {
        val face = Face()
        var first: Bitmap
        var second: Bitmap
        // Draws two frames within one wall-clock second and retries if a second boundary falls
        // between them, so in step mode both frames must be identical.
        do {
            val now = System.currentTimeMillis() / 1000
            first = face.draw()
            second = face.draw()
        } while (System.currentTimeMillis() / 1000 != now)
        assertTrue(first.sameAs(second))

        PreferenceHelper.saveSecondMode(context, 1)
        // The saved sweep mode takes effect on the next visibility change.
        face.engine.onVisibilityChanged(true)
        first = face.draw()
        // After 200 ms a sweeping hand has moved, so the frames differ.
        Thread.sleep(200)
        assertFalse(first.sameAs(face.draw()))
    }

    @Test
    fun ambientDrawsBlackWithoutSecondHandAndHidesComplicationsWhenMinimalistic() {
        PreferenceHelper.saveSecondHandColor(context, R.color.color_theme_5)
        val face = Face()
        // The right slot gets data so that its border is drawn.
        face.showText(Complications.RIGHT)
        face.engine.onAmbientModeChanged(true)
        var frame = face.draw()
        // In ambient mode the background is black and no second hand is drawn.
        assertEquals(Color.BLACK, frame.getPixel(3, 3))
        assertEquals(0, frame.count(match = red))
        // The slot's border, white in ambient, goes under burn-in protection.
        val border = Rect(330, 190, 338, 210)
        assertTrue(frame.count(border) { it == Color.WHITE } > 0)
        // With burn-in protection on, the border loses its white pixels, but the slot's content
        // still draws white.
        face.engine.onPropertiesChanged(Bundle().apply { putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true) })
        frame = face.draw()
        assertEquals(0, frame.count(border) { it == Color.WHITE })
        assertTrue(frame.count(rightSlot) { it == Color.WHITE } > 0)

        // Minimalistic ambient mode, applied at the next visibility change, leaves the slot blank.
        PreferenceHelper.saveAmbientMode(context, 1)
        face.engine.onVisibilityChanged(true)
        assertEquals(0, face.draw().count(rightSlot) { it == Color.WHITE })
    }

    @Test
    fun complicationDataIsDrawnInItsSlotInTheSlotColour() {
        PreferenceHelper.saveEndComplicationColor(context, R.color.color_theme_7)
        val face = Face()
        // No pixel uses the slot colour before the slot has data.
        assertEquals(0, face.draw().count(match = blue))
        face.showText(Complications.RIGHT)
        val frame = face.draw()
        assertTrue(frame.count(rightSlot, blue) > 20)
        // Every blue pixel in the frame lies inside the right slot.
        assertEquals(frame.count(match = blue), frame.count(rightSlot, blue))
    }

    @Test
    fun tapOnASlotSendsItsTapAction() {
        val face = Face()
        face.showText(Complications.RIGHT, PendingIntent.getBroadcast(context, 0, Intent("tapped"), PendingIntent.FLAG_IMMUTABLE))
        // A tap at (200, 200), outside every slot, sends nothing; a tap at the slot's centre (287,
        // 200) fires its tap action.
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 200, 200, 0)
        assertTrue(shadowOf(context).broadcastIntents.isEmpty())
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 287, 200, 0)
        assertEquals("tapped", shadowOf(context).broadcastIntents.single().action)
    }

    @Test
    fun aSlotWithDataIsDrawnAndTakesTapsWhileEarlierSlotsHaveNoneYet() {
        // Complications is used without the engine. Every active id gets a drawable, but only
        // RIGHT gets data, and that slot alone still draws and resolves taps.
        val complications = Complications()
        Complications.activeIds.forEach { complications.addDrawable(it, ComplicationDrawable(context)) }
        complications.setBounds(Rect(0, 0, 400, 400))
        complications.addData(Complications.RIGHT, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT).setShortText("88").build())
        val frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        complications.draw(Canvas(frame), System.currentTimeMillis())
        assertTrue(frame.count(rightSlot) { it == Color.WHITE } > 20)
        assertEquals(Complications.RIGHT, complications.getTappedComplicationId(287, 200))
    }

    @Test
    fun turningInteractiveKeepsTheScreenOnForTheScreenTime() {
        // Leaving ambient mode with a screen time of 15 s holds the wake lock for that time.
        PreferenceHelper.saveScreenTime(context, 15)
        val face = Face()
        face.engine.onAmbientModeChanged(true)
        face.engine.onAmbientModeChanged(false)
        // WakeLockManager keeps its one wake lock to itself.
        val manager = WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.get(null)
        val wakeLock = manager.javaClass.getDeclaredField("wakeLock").apply { isAccessible = true }.get(manager) as PowerManager.WakeLock
        assertTrue(wakeLock.isHeld)
        // Still held at 14.9 s and released by 15.1 s, which brackets the 15 000 ms screen time.
        looper.idleFor(Duration.ofMillis(14_900))
        assertTrue(wakeLock.isHeld)
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(wakeLock.isHeld)
    }

    @Test
    fun redrawsEachSecondWhenSteppingEachFrameWhenSweepingAndOnTimeTicksInAmbient() {
        val face = Face()
        val engine = face.engine
        // Resets the count after the frames Face posted while it was being set up.
        face.frames = 0
        // In step mode one draw posts one frame and asks for no further frame at once; the next
        // frame comes once the clock reaches the following second.
        engine.draw(engine.surfaceHolder)
        assertEquals(1, face.frames)
        assertFalse(engine.mDrawRequested)
        looper.idleFor(Duration.ofMillis(1100))
        assertTrue(face.frames > 1)

        PreferenceHelper.saveSecondMode(context, 1)
        engine.onVisibilityChanged(true)
        engine.draw(engine.surfaceHolder)
        // In sweep mode each draw asks for the next frame straight away.
        assertTrue(engine.mDrawRequested)
        face.frames = 0
        // One frame at each vsync, 16 ms apart.
        repeat(30) { looper.idleFor(Duration.ofMillis(16)) }
        // With 30 vsync steps, at least 29 frames are drawn.
        assertTrue("${face.frames}", face.frames >= 29)

        // The first 20 ms let a pending frame finish; after that, 3 s in ambient mode draw nothing
        // until onTimeTick draws exactly one frame.
        engine.onAmbientModeChanged(true)
        looper.idleFor(Duration.ofMillis(20))
        face.frames = 0
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(0, face.frames)
        engine.onTimeTick()
        looper.idleFor(Duration.ofMillis(20))
        assertEquals(1, face.frames)
    }
}
