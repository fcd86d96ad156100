/*
 * Opens a desktop Compose window listing the feed named by the first argument, with the window's
 * URI handler passed on for opening links.
 */
package world.respect.app

import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import world.respect.app.view.learningunit.list.LearningUnitListScreen
import world.respect.shared.viewmodel.learningunit.list.LearningUnitListViewModel

// Started with the URL of an OPDS 2.0 JSON feed (http, https or file).
fun main(args: Array<String>) = application {
    Window(onCloseRequest = ::exitApplication, title = "Learning units") {
        val uriHandler = LocalUriHandler.current
        // remember keeps one view model across recompositions, so the feed is loaded only once.
        LearningUnitListScreen(remember { LearningUnitListViewModel(args[0], uriHandler) })
    }
}
