package com.normevo.findpeace

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.concurrent.futures.await
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Wearable
import com.normevo.findpeace.ui.theme.FindPeaceWatchFaceTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sent as the data URI of the ACTION_VIEW intent started on the watch.
 */
const val store_link = "https://play.google.com/store/apps/details?id=com.normevo.findpeace"

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FindPeaceWatchFaceTheme {
                MainFunction(getString(R.string.app_name))
            }
        }
    }
}

@Composable
fun MainFunction(name: String, modifier: Modifier = Modifier) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(WindowInsets.statusBars.asPaddingValues()), // Add padding for status bar
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top // Align items to the top
    ) {
        // Add some space below the status bar
        Spacer(modifier = Modifier.height(40.dp)) // Adjust height if needed

        Text(
            text = name, // Accepts the custom `name` parameter
            modifier = Modifier.padding(bottom = 8.dp), // Padding below the text
            fontSize = 24.sp, // Font size
            fontWeight = FontWeight.Bold, // Bold font weight
            textAlign = TextAlign.Center // Center-align the text
        )
        Image(
            painter = painterResource(id = R.drawable.watch_image),
            contentDescription = "Watch face image",
            modifier = Modifier
                .width(300.dp) // Set custom width
                .height(500.dp) // Set custom height
                .padding(top = 8.dp), // Add padding above the image
            contentScale = ContentScale.Fit // Scale image to fit within the given size
        )
        InstallWatchFaceButton()
    }
}

@Composable
fun InstallWatchFaceButton() {
    val context = LocalContext.current

    // State to track loading state
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on context, so the same lambda is reused across recompositions until the context
    // changes.
    val onClick = remember(context) {
        {
            // This launches on Main so the isLoading writes and the Toasts happen on the UI
            // thread. The spinner stays until openLinkInMySmartWatch returns.
            CoroutineScope(Dispatchers.Main).launch {
                // Set loading state to true when the process starts
                isLoading = true

                val success = openLinkInMySmartWatch(context)
                if (success) {
                    Toast.makeText(context, "Play Store opened on the watch!", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Failed to open Play Store on the watch", Toast.LENGTH_SHORT).show()
                }

                // Hide the spinner after the process completes
                isLoading = false
            }
            // Returning Unit makes the lambda () -> Unit, matching Button's onClick, instead of
            // returning the launched Job.
            Unit
        }
    }

    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(top = 16.dp)
            .width(200.dp)
            .height(50.dp)
    ) {
        // Create a Row for horizontal arrangement of the icon and text
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Watch icon
            Image(
                painter = painterResource(id = R.drawable.smart_watch),
                contentDescription = "Watch Icon",
                modifier = Modifier.size(20.dp) // Size of the icon
            )

            // Add spacing between the icon and text
            Spacer(modifier = Modifier.width(8.dp))

            // Show text when not loading, or show a spinner when loading
            if (isLoading) {
                // This is sized to 20.dp like the icon so the button layout does not jump while
                // loading.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.Black,
                    strokeWidth = 2.dp
                )
            } else {
                Text(text = "Open in your watch")
            }
        }
    }
}


@Preview(showBackground = true)
@Composable
fun MainFunctionPreview() {
    FindPeaceWatchFaceTheme {
    }
}
/**
 * Opens a link in the Play Store on a connected Wear OS smartwatch.
 *
 * @param context The context used to reach the wearable APIs.
 * @return true if the link was opened on the watch, false otherwise.
 */
suspend fun openLinkInMySmartWatch(context: Context): Boolean {
    // The blocking node query and remote start run on IO, and the Boolean comes back to the
    // caller's dispatcher, so the caller can show a Toast directly.
    return withContext(Dispatchers.IO) {
        try {
            // Check if the watch is connected
            val nodeClient = Wearable.getNodeClient(context)
            // Tasks.await blocks the calling thread and throws if called on the main thread, which
            // is why this body runs on Dispatchers.IO.
            val connectedNodes = Tasks.await(nodeClient.connectedNodes) // Blocking call

            // With no watch connected, nothing is sent and the caller shows the failure Toast.
            if (connectedNodes.isEmpty()) {
                return@withContext false // No connected watch
            }

            // Get RemoteActivityHelper
            val remoteActivityHelper = RemoteActivityHelper(context)

            // Create the intent to open the Play Store
            val intentAndroid = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(store_link)
                // startRemoteActivity accepts only ACTION_VIEW intents with CATEGORY_BROWSABLE and
                // a data URI. Any other intent throws and ends up returning false.
                addCategory(Intent.CATEGORY_BROWSABLE)
            }

            // Start the remote activity on the watch
            val nodeId = connectedNodes.first().id // Get the ID of the first connected watch
            // This suspends until the watch accepts or rejects the request. A rejection throws,
            // and the catch below turns it into false.
            remoteActivityHelper.startRemoteActivity(intentAndroid, nodeId).await()

            true
        } catch (exception: Exception) {
            // Every exception, including a device without the Wearable API, is logged and reported
            // as false rather than crashing the click handler.
            exception.printStackTrace()
            false
        }
    }
}
