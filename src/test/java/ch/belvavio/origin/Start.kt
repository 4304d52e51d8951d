package ch.belvavio.origin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, not a test: `mvn test -Dtest=Start`. It does Wear OS's part and no more (see
 * [Face]), draws one frame into target/watchface.png, then opens the settings and writes their
 * screen to target/config.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h400dp-round")
class Start {

    @Test
    fun start() {
        val face = Face()
        write(face.draw(), "watchface.png")
        face.engine.onDestroy()

        val screen = Robolectric.buildActivity(ConfigActivity::class.java).setup().get().window.decorView
        // Laid out at the next vsync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val settings = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(settings))
        write(settings, "config.png")
    }

    private fun write(bitmap: Bitmap, name: String) {
        val file = File("target", name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath}")
    }
}
