/*
 * Checks JSON decoding of fields that take a single string or an array, and of both title forms,
 * setting the default locale to French inside try so that finally can restore it.
 */
package world.respect

import java.util.Locale
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import world.respect.lib.opds.model.OpdsPublicationMetadata
import world.respect.lib.opds.model.ReadiumLink
import world.respect.shared.viewmodel.app.appstate.getTitle

class OpdsJsonTest {

    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun relAndLanguageTakeAStringOrAnArray() {
        // The unknown "type" key is skipped because ignoreUnknownKeys is set.
        val link = json.decodeFromString<ReadiumLink>("""{"href": "a", "rel": "icon", "language": ["en", "fr"], "type": "x"}""")
        assertEquals(listOf("icon"), link.rel)
        assertEquals(listOf("en", "fr"), link.language)
    }

    @Test
    fun titleIsAStringOrALanguageMap() {
        fun title(title: String) = getTitle(json.decodeFromString<OpdsPublicationMetadata>("""{"title": $title}""").title)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRENCH)
        try {
            // A plain string is returned as is, whatever the locale.
            assertEquals("Ants", title("\"Ants\""))
            assertEquals("Fourmis", title("""{"en": "Ants", "fr": "Fourmis"}"""))
            // There is no "fr" key here, so getTitle falls back to the first entry, "de".
            assertEquals("Ameisen", title("""{"de": "Ameisen", "en": "Ants"}"""))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
