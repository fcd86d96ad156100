/*
 * Declares the two string resources the UI reads, each a lazily built StringResource that points
 * at one byte range of the compiled strings file.
 */
@file:OptIn(InternalResourceApi::class)

package world.respect.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// Written by hand where the Gradle plugin would generate it: each value is the line at that byte
// offset and length in strings.cvr, `string|<key>|<base64 of the value>`.
object Res {
    object string
}

private fun stringResource(key: String, offset: Long, size: Long) = StringResource(
    "string:$key", key, setOf(ResourceItem(setOf(), "composeResources/values/strings.cvr", offset, size))
)

val Res.string.classes: StringResource by lazy { stringResource("classes", 0, 27) }

/**
 * Offset 28 sits one byte past the 27-byte entry at 0, and that gap holds the line break.
 */
val Res.string.duration: StringResource by lazy { stringResource("duration", 28, 28) }
