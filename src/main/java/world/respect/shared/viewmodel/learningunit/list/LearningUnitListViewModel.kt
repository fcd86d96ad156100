/*
 * Loads an OPDS feed from a URL, publishes it as immutable UI state through a StateFlow, and
 * reloads when a navigation link is clicked. The current feed URL is shared state: every load
 * resolves against it and replaces it on success, and publication links are resolved against it
 * too. A chosen sort order is kept and applied again to each newly loaded feed.
 */
package world.respect.shared.viewmodel.learningunit.list

import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import world.respect.lib.opds.model.OpdsFeed
import world.respect.lib.opds.model.OpdsGroup
import world.respect.lib.opds.model.OpdsPublication
import world.respect.lib.opds.model.ReadiumLink
import world.respect.shared.util.SortOrderOption
import world.respect.shared.viewmodel.app.appstate.getTitle

data class LearningUnitListUiState(
    val navigation: List<ReadiumLink> = emptyList(),
    val publications: List<OpdsPublication> = emptyList(),
    val groups: List<OpdsGroup> = emptyList(),
)

class LearningUnitListViewModel(
    private var url: String,
    private val uriHandler: UriHandler,
) : ViewModel() {

    /**
     * Feeds may carry keys the model classes lack, and without this setting decoding would fail on
     * them.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val _uiState = MutableStateFlow(LearningUnitListUiState())

    val uiState: StateFlow<LearningUnitListUiState> = _uiState.asStateFlow()

    /**
     * Null keeps publications in feed order.
     */
    private var sortOrder: SortOrderOption? = null

    init {
        load(url)
    }

    // Hrefs are resolved against the URL of the feed on show.
    private fun load(href: String) {
        viewModelScope.launch {
            // On init href equals url, so resolving returns the URL itself; later, "maths.json"
            // against "file:/x/feed.json" gives "file:/x/maths.json".
            val feedUrl = URI(url).resolve(href)
            val feed = withContext(Dispatchers.IO) {
                json.decodeFromString<OpdsFeed>(feedUrl.toURL().readText())
            }
            // Set only after the fetch and decode succeed, so relative hrefs keep resolving
            // against the last feed actually shown.
            url = feedUrl.toString()
            _uiState.value = LearningUnitListUiState(
                navigation = feed.navigation ?: emptyList(),
                publications = feed.publications ?: emptyList(),
                groups = feed.groups ?: emptyList(),
            ).sorted()
        }
    }

    private fun LearningUnitListUiState.sorted(): LearningUnitListUiState {
        val byTitle = compareBy<OpdsPublication> { getTitle(it.metadata.title) }
        // Each list is sorted on its own: top-level publications and each group's publications are
        // never merged, and navigation links keep their order.
        val comparator = when (sortOrder ?: return this) {
            SortOrderOption.TITLE_ASCENDING -> byTitle
            SortOrderOption.TITLE_DESCENDING -> byTitle.reversed()
        }
        return copy(
            publications = publications.sortedWith(comparator),
            groups = groups.map { it.copy(publications = it.publications?.sortedWith(comparator)) },
        )
    }

    fun onSortOrderChanged(sortOrder: SortOrderOption) {
        this.sortOrder = sortOrder
        _uiState.update { it.sorted() }
    }

    fun onClickNavigation(navigation: ReadiumLink) {
        load(navigation.href)
    }

    // OPDS 2.0 requires a publication to have an acquisition link.
    fun onClickPublication(pub: OpdsPublication) {
        // first throws if no link's rel starts with the acquisition prefix.
        val link = pub.links.first { link -> link.rel?.any { it.startsWith("http://opds-spec.org/acquisition") } == true }
        uriHandler.openUri(URI(url).resolve(link.href).toString())
    }
}
