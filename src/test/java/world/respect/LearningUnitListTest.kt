/*
 * UI tests drive LearningUnitListScreen with a real view model over a bundled feed.json, then
 * check row order by screen position, navigation, publication clicks and sorting. The view model
 * loads asynchronously, so each test waits for expected text before asserting.
 */
package world.respect

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import world.respect.app.view.learningunit.list.LearningUnitListScreen
import world.respect.shared.util.SortOrderOption
import world.respect.shared.viewmodel.app.appstate.getTitle
import world.respect.shared.viewmodel.learningunit.list.LearningUnitListViewModel

class LearningUnitListTest {

    @get:Rule
    val rule = createComposeRule()

    /**
     * A resource URL, so relative hrefs in the feed resolve to sibling test resources.
     */
    private val feedUrl = javaClass.getResource("/feed.json")!!.toString()

    private var opened: String? = null

    /**
     * The handler only records the last URI it receives, which lets tests check what was opened.
     */
    private val viewModel = LearningUnitListViewModel(feedUrl, object : UriHandler {
        override fun openUri(uri: String) {
            opened = uri
        }
    })

    private fun showAndWaitFor(text: String) {
        rule.setContent { LearningUnitListScreen(viewModel) }
        waitFor(text)
    }

    /**
     * Polls for up to 10,000 ms until at least one node carries the text, because loading runs in
     * a coroutine.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun showsFeedRowsInOrder() {
        showAndWaitFor("Maths")
        val rows = listOf("Maths", "en, fr", "Duration - 90.0", "Ants", "Birds", "Science", "Algebra", "Cells", "Atoms")
        // Takes each row's top y-coordinate; if the list already equals its sorted copy, the rows
        // appear top to bottom in this order.
        val tops = rows.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("Duration - 60.0").assertExists()
        assertEquals(6, rule.onAllNodesWithText("Classes").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("Duration", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun clickingNavigationShowsLinkedFeed() {
        showAndWaitFor("Maths")
        rule.onNodeWithText("Maths").performClick()
        waitFor("Fractions")
        // Birds is a top-level publication of the first feed, so it is gone once the linked feed
        // replaces the state.
        rule.onNodeWithText("Birds").assertDoesNotExist()
        for (repeated in listOf("Geometry", "Fractions"))
            assertEquals(2, rule.onAllNodesWithText(repeated).fetchSemanticsNodes().size)
    }

    @Test
    fun clickingPublicationOpensAcquisitionLink() {
        showAndWaitFor("Birds")
        rule.onNodeWithText("Birds").performClick()
        assertEquals(feedUrl.replace("feed.json", "birds.html"), opened)
    }

    @Test
    fun sortOrderReordersPublicationsByTitle() = runBlocking {
        // Suspends until the first load has filled publications.
        val state = viewModel.uiState.first { it.publications.isNotEmpty() }
        fun titles() = viewModel.uiState.value.let { s ->
            (s.publications + s.groups.flatMap { it.publications!! }).map { getTitle(it.metadata.title) }
        }
        assertEquals(listOf("Ants", "Birds", "Cells", "Atoms"), titles())
        viewModel.onSortOrderChanged(SortOrderOption.TITLE_DESCENDING)
        // Descending order sorts each list on its own: the top level becomes Birds, Ants, while
        // the group's Cells, Atoms already descend.
        assertEquals(listOf("Birds", "Ants", "Cells", "Atoms"), titles())
        viewModel.onSortOrderChanged(SortOrderOption.TITLE_ASCENDING)
        assertEquals(listOf("Ants", "Birds", "Atoms", "Cells"), titles())
        assertEquals(state.navigation, viewModel.uiState.value.navigation)
    }
}
