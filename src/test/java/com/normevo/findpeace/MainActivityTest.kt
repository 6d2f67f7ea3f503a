/*
 * Tests MainActivity through the helpers in Launch. The screen must show exactly the title and
 * then the button text. An accepting paired Watch must receive one browsable VIEW intent for
 * store_link, and the success toast must show. With no watch, or with a rejecting watch, the
 * failure toast must show.
 */
package com.normevo.findpeace

import android.content.Intent
import com.google.android.gms.wearable.Watch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @Test
    fun showsTitleAndButton() {
        assertEquals(listOf("Find Peace Watch Face", "Open in your watch"), texts(start()))
    }

    @Test
    fun opensStorePageOnPairedWatch() {
        val watch = Watch("watch-1").apply { pair(getApplication()) }
        assertEquals("Play Store opened on the watch!", clickAndAwaitToast(start()))
        val intent = watch.opened.single()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(store_link, intent.dataString)
    }

    @Test
    fun failsWithoutWatchOrWhenTheWatchRejects() {
        val activity = start()
        assertEquals("Failed to open Play Store on the watch", clickAndAwaitToast(activity))
        // The watch is paired after the first click. The second click then meets a watch that
        // answers 1 and records nothing, and the failure toast is still expected.
        Watch("watch-2", accepts = false).pair(getApplication())
        assertEquals("Failed to open Play Store on the watch", clickAndAwaitToast(activity))
    }
}
