package ch.belvavio.origin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Looper
import android.view.Surface
import com.android.internal.view.BaseSurfaceHolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Plays Wear OS's part: creates the watch face service and its engine as Wear OS does, gives the
 * engine a 400 x 400 screen (a surface that draws on a Bitmap and counts the frames posted to it),
 * and shows the face.
 */
class Face {
    val engine = Robolectric.buildService(SoonWatchFace::class.java).create().get().onCreateEngine()
    private val screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
    var frames = 0

    init {
        // Frames come at each vsync as the clock moves, not all at once while the looper idles.
        ShadowChoreographer.setPaused(true)
        engine.onCreate(engine.surfaceHolder)
        (engine.surfaceHolder as BaseSurfaceHolder).mSurface = object : Surface() {
            override fun lockHardwareCanvas() = Canvas(screen)
            override fun unlockCanvasAndPost(canvas: Canvas) {
                frames++
            }
        }
        engine.surfaceHolder.surfaceFrame.set(0, 0, 400, 400)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 400, 400)
        engine.onVisibilityChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** One frame on a Bitmap, whose pixels can be read. */
    fun draw(): Bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also {
        engine.onDraw(Canvas(it), Rect(0, 0, 400, 400))
    }
}
