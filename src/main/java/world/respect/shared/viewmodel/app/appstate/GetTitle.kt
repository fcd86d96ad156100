package world.respect.shared.viewmodel.app.appstate

import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

// A title is a plain string, or a language map: the default locale's language, else its first entry.
fun getTitle(title: JsonElement): String =
    (if (title is JsonObject) title[Locale.getDefault().language] ?: title.values.first() else title)
        .jsonPrimitive.content
