/*
 * Wraps Coil's AsyncImage so callers can load an image from any model, such as a URL, passing
 * description, scale and modifier straight through.
 */
package world.respect.app.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

@Composable
fun RespectAsyncImage(
    model: Any?,
    contentDescription: String?,
    contentScale: ContentScale,
    modifier: Modifier = Modifier,
) {
    AsyncImage(model = model, contentDescription = contentDescription, contentScale = contentScale, modifier = modifier)
}
