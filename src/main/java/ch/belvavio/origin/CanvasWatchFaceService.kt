/*
 * Draws a watch face onto the engine's surface with a hardware canvas, paced by the display's
 * frame clock. invalidate marks a draw as requested and posts one Choreographer frame callback.
 * The callback calls draw, which clears the flag, locks the surface, hands the canvas to onDraw
 * and posts it. Surface creation and size changes ask for a frame, a redraw request draws at once,
 * and postInvalidate reaches invalidate through a Handler message.
 */
package ch.belvavio.origin

import android.annotation.TargetApi
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.wearable.watchface.WatchFaceService
import android.util.Log
import android.view.Choreographer
import android.view.SurfaceHolder
import androidx.annotation.RequiresApi

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class CanvasWatchFaceService : WatchFaceService() {

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    open inner class Engine : WatchFaceService.Engine() {
        /**
         * Set only by onDestroy; a frame callback that still fires afterwards sees it and skips
         * drawing.
         */
        var mDestroyed: Boolean = false
        private val mChoreographer: Choreographer = Choreographer.getInstance()

        /**
         * Stays true from invalidate until draw starts, so repeated invalidate calls within one
         * frame post just one callback.
         */
        var mDrawRequested = false
        private val mFrameCallback: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (!mDestroyed && mDrawRequested) {
                    draw(surfaceHolder)
                }
            }
        }

        open fun onDraw(canvas: Canvas, bounds: Rect) {}

        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates the
         * engine; message 0 means invalidate.
         */
        private val mHandler = object : Handler() {
            override fun handleMessage(message: Message) {
                when (message.what) {
                    0 -> invalidate()
                }
            }
        }

        override fun onDestroy() {
            mDestroyed = true
            mHandler.removeMessages(0)
            // Both the pending message and the frame callback are removed, so neither reaches draw
            // after the engine is destroyed.
            mChoreographer.removeFrameCallback(mFrameCallback)
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Log.d("CanvasWatchFaceService", "onSurfaceChanged")
            super.onSurfaceChanged(holder, format, width, height)
            invalidate()
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            Log.d("CanvasWatchFaceService", "onSurfaceRedrawNeeded")
            super.onSurfaceRedrawNeeded(holder)
            draw(holder)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            Log.d("CanvasWatchFaceService", "onSurfaceCreated")
            super.onSurfaceCreated(holder)
            invalidate()
        }

        fun invalidate() {
            if (!mDrawRequested) {
                mDrawRequested = true
                mChoreographer.postFrameCallback(mFrameCallback)
            }
        }

        fun postInvalidate() {
            mHandler.sendEmptyMessage(0)
        }

        @RequiresApi(Build.VERSION_CODES.M)
        fun draw(holder: SurfaceHolder) {
            // Cleared before onDraw runs, so an invalidate from inside onDraw posts the next frame
            // instead of being dropped.
            mDrawRequested = false
            val canvas: Canvas? = holder.surface.lockHardwareCanvas()

            if (canvas != null) {
                try {
                    onDraw(canvas, holder.surfaceFrame)
                } finally {
                    holder.surface.unlockCanvasAndPost(canvas)
                }
            }
        }
    }
}
