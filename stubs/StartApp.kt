// The README's start: runs the backend replacement and opens the launcher activity under Robolectric.
package com.example.swiftprocessorv1.stubs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.swiftprocessorv1.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = Backend().apply { start() }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        printScreen(activity.window.decorView)
        backend.shutdown()
    }

    private fun printScreen(view: View) {
        if (!view.isShown) return
        when (view) {
            is EditText -> println("[${view.hint}: ${view.text}]")
            is Button -> println("(${view.text})")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> (0 until view.childCount).forEach { printScreen(view.getChildAt(it)) }
        }
    }
}
