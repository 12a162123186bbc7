package dev.prironex.weather

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SizeF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Plays the launcher under Robolectric, as a home screen does on a phone: binds widgets, sends
 * their update broadcasts, and reads and taps the views that the widgets' RemoteViews build.
 */
object Launcher {
    val context get() = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(context)
    private var started: Any? = null
    /** Glance keeps each widget's session in a static map, so ids stay unique across tests. */
    private var lastId = 0

    /** Binds a new widget of that provider at that size in dp, as the launcher sets it. */
    fun bind(provider: Class<*>, widthDp: Int = 110, heightDp: Int = 110): Int {
        // Robolectric creates no content providers: this one starts with the app's process.
        if (started !== context) {
            // androidx keeps its singletons across Robolectric's tests, each of which is a new app
            // process: forget the last one's start-up and WorkManager, as a new process would.
            listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDefaultInstance",
                WorkManagerImpl::class.java to "sDelegatedInstance").forEach { (type, field) ->
                type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            Robolectric.setupContentProvider(InitializationProvider::class.java, "dev.prironex.weather.androidx-startup")
            started = context
        }
        val component = ComponentName(context, provider)
        val id = ++lastId
        val options = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp)
            putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, arrayListOf(SizeF(widthDp.toFloat(), heightDp.toFloat())))
        }
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(id, component, options)
        shadowOf(manager).putWidgetInfo(id, AppWidgetProviderInfo().apply {
            this.provider = component
            minWidth = widthDp
            minHeight = heightDp
        })
        return id
    }

    fun update(id: Int) {
        // Robolectric also hands an explicit broadcast to every receiver whose filter matches its
        // action; a data URI that no filter names keeps it to its component, as on a phone.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("widget:$id"))
                .setComponent(manager.getAppWidgetInfo(id).provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        ShadowLooper.idleMainLooper()
    }

    fun view(id: Int): View? = shadowOf(manager).getViewFor(id)

    /** The texts that the widget shows, in layout order. */
    fun texts(id: Int): List<String> = view(id)?.let { collect(it) }.orEmpty()

    private fun collect(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets Glance's work run until the widget's texts pass the check, for ten seconds at most. */
    fun waitFor(id: Int, check: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val texts = texts(id)
            if (check(texts)) return texts
            Thread.sleep(20)
        }
        throw AssertionError("widget $id still shows ${texts(id)}")
    }

    /** Taps the first button that shows one of those texts or has it as description. */
    fun tap(id: Int, vararg labels: String) {
        var target = find(view(id) ?: throw AssertionError("widget $id shows nothing"), labels)
            ?: throw AssertionError("widget $id has none of ${labels.toList()}: ${texts(id)}")
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun find(view: View, labels: Array<out String>): View? = when {
        (view as? TextView)?.text?.toString() in labels || view.contentDescription in labels -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), labels) }
        else -> null
    }
}
