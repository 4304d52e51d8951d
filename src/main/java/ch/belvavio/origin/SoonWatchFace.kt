/*
 * Renders the watch face and decides how often it redraws. In step mode a main-looper Handler
 * invalidates on each whole second. In sweep mode onDraw invalidates after every frame, so the
 * base engine redraws at frame rate. When the face is hidden or ambient, neither loop runs, and
 * only time ticks, complication updates and mode changes redraw. updateTimer must follow every
 * change to visibility, ambient state or second mode so the one-second loop starts or stops.
 */
package ch.belvavio.origin

import android.app.PendingIntent
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.Log
import android.view.SurfaceHolder
import ch.belvavio.origin.component.BackgroundDrawable
import ch.belvavio.origin.component.Complications
import ch.belvavio.origin.component.HourMinuteDrawable
import ch.belvavio.origin.component.SecondDrawable
import ch.belvavio.origin.config.PreferenceHelper
import java.util.Calendar

private const val MSG_UPDATE_TIME = 0

/**
 * The watch face: background, complications, hour and minute hands and the second hand, in that
 * order.
 */
class SoonWatchFace : CanvasWatchFaceService() {

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    inner class Engine : CanvasWatchFaceService.Engine() {
        private val TAG = javaClass.simpleName
        /**
         * Reused for every frame; onDraw sets it to the current time before any drawable reads it.
         */
        private val calendar = Calendar.getInstance()
        private val complications = Complications()
        private lateinit var backgroundDrawable: BackgroundDrawable
        private lateinit var hourMinuteDrawable: HourMinuteDrawable
        private lateinit var secondDrawable: SecondDrawable
        private lateinit var wakeLockManager: WakeLockManager

        /**
         * Both flags feed isStepping and the sweep check in onDraw, so they are updated before
         * updateTimer runs.
         */
        private var visible = false
        private var ambient = false

        /**
         * Redraws once a second, on the second, while the face ticks in step mode.
         */
        private val updateTimeHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(message: Message) {
                if (message.what == MSG_UPDATE_TIME) {
                    invalidate()
                    if (isStepping()) {
                        // The delay lands on the next whole second. At a reading ending in 250 ms
                        // it waits 750 ms; exactly on a second it waits a full 1000 ms.
                        sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000 - System.currentTimeMillis() % 1000)
                    }
                }
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // Built here rather than at field init because they need the application.
            backgroundDrawable = BackgroundDrawable(application)
            hourMinuteDrawable = HourMinuteDrawable(application)
            secondDrawable = SecondDrawable(application)
            wakeLockManager = WakeLockManager.getInstance(getSystemService(POWER_SERVICE) as PowerManager)

            // One ComplicationDrawable is registered for each id in Complications.activeIds, and
            // the same ids are passed to setActiveComplications.
            Complications.activeIds.forEach {
                complications.addDrawable(it, ComplicationDrawable(this@SoonWatchFace))
            }
            setActiveComplications(*Complications.activeIds)
        }

        override fun onDestroy() {
            // Stops the one-second loop before the base engine tears down drawing.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Bounds are set before super because its handler requests a frame, and that frame
            // should draw at the new size.
            val faceBounds = Rect(0, 0, width, height)
            backgroundDrawable.bounds = faceBounds
            hourMinuteDrawable.bounds = faceBounds
            secondDrawable.bounds = faceBounds
            complications.setBounds(faceBounds)
            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onPropertiesChanged(properties: Bundle) {
            super.onPropertiesChanged(properties)
            // Both properties default to false when the bundle lacks them.
            complications.setLowBitAmbient(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false))
            complications.setBurnInProtection(properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false))
        }

        /**
         * Settings are read again each time the face shows, so changes made in the settings
         * screens apply.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            this.visible = visible
            if (visible) {
                // Read before updateTimer below, which uses the mode to decide whether the
                // one-second loop runs.
                secondDrawable.mode = PreferenceHelper.getSecondMode(applicationContext)
                // The saved colour is a colour resource id.
                secondDrawable.setColor(getColor(PreferenceHelper.getSecondHandColor(applicationContext)))
                invalidate()
            }
            backgroundDrawable.onVisible(applicationContext, visible)
            hourMinuteDrawable.onVisible(applicationContext, visible)
            secondDrawable.onVisible(applicationContext, visible)
            complications.onVisibilityChange(applicationContext, visible)
            // Starts the loop when the face shows in step mode and stops it when hidden.
            updateTimer()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            ambient = inAmbientMode
            backgroundDrawable.ambient = inAmbientMode
            hourMinuteDrawable.ambient = inAmbientMode
            secondDrawable.ambient = inAmbientMode
            complications.setInAmbientMode(inAmbientMode)
            // Screen Time: once interactive, the screen stays on for the chosen number of seconds.
            if (!inAmbientMode) {
                wakeLockManager.keepScreenOnFor(PreferenceHelper.getScreenTime(applicationContext))
            }
            // isStepping is false in ambient, so the loop stops there and restarts once
            // interactive, visible and in step mode.
            updateTimer()
            invalidate()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // In ambient mode this is the only regular redraw, since the one-second loop and the
            // sweep are both off.
            invalidate()
        }

        override fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData?) {
            // Stores the new data, which may be null, and redraws so the change shows at once.
            complications.addData(watchFaceComplicationId, data)
            invalidate()
        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Only completed taps act; touch and touch-cancel events are ignored.
            if (tapType != TAP_TYPE_TAP) return
            val complicationId = complications.getTappedComplicationId(x, y)
            if (complicationId == Complications.NO_ID) return
            try {
                // Nothing is sent when the complication has no data or no tap action; a cancelled
                // pending intent is only logged.
                complications.getData(complicationId)?.tapAction?.send()
            } catch (e: PendingIntent.CanceledException) {
                Log.w(TAG, "tap action of complication $complicationId was cancelled", e)
            }
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // One timestamp feeds both the calendar and the complications, so all layers draw the
            // same instant.
            val now = System.currentTimeMillis()
            calendar.timeInMillis = now

            backgroundDrawable.draw(canvas, calendar)
            complications.draw(canvas, now)
            hourMinuteDrawable.draw(canvas, calendar)
            secondDrawable.draw(canvas, calendar)

            // A sweeping second hand asks for the next frame at once.
            if (visible && !ambient && secondDrawable.mode == 1) {
                invalidate()
            }
        }

        /**
         * Mode 0 ticks once a second through the handler; mode 1 sweeps through onDraw.
         */
        private fun isStepping() = visible && !ambient && secondDrawable.mode == 0

        private fun updateTimer() {
            // Clearing the pending tick first keeps at most one tick queued; the immediate message
            // then starts a fresh chain.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (isStepping()) {
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }
    }
}
