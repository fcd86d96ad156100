/*
 * Renders an OPDS feed as one scrolling list: the top-level navigation links first, then the
 * top-level publications, then each group as a header row followed by its own navigation links and
 * publications. The first LearningUnitListScreen collects the view model's state and forwards
 * clicks to it, while the second draws only from a LearningUnitListUiState snapshot and the
 * callbacks it is given. NavigationListItem and PublicationListItem each draw one row with a
 * title, a classes label, languages, duration and an icon. When tapped, a row passes back the
 * exact item it was built from.
 */
package world.respect.app.view.learningunit.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import world.respect.app.app.RespectAsyncImage
import world.respect.lib.opds.model.OpdsPublication
import world.respect.lib.opds.model.ReadiumLink
import world.respect.shared.generated.resources.Res
import world.respect.shared.generated.resources.classes
import world.respect.shared.generated.resources.duration
import world.respect.shared.util.SortOrderOption
import world.respect.shared.viewmodel.app.appstate.getTitle
import world.respect.shared.viewmodel.learningunit.list.LearningUnitListUiState
import world.respect.shared.viewmodel.learningunit.list.LearningUnitListViewModel

/**
 * Stateful entry point that connects the view model to the stateless overload below.
 */
@Composable
fun LearningUnitListScreen(
    viewModel: LearningUnitListViewModel,
){
    // Each new state the view model emits recomposes the list from a fresh snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The callbacks are remembered per view model, so the same lambda instances are passed on
    // every recomposition. A new lambda each time would make the parameters unequal, and Compose
    // could then not skip redrawing unchanged rows.
    LearningUnitListScreen(
        uiState = uiState,
        onSortOrderChanged = remember(viewModel) { viewModel::onSortOrderChanged },
        onClickPublication = remember(viewModel) { { pub: OpdsPublication -> viewModel.onClickPublication(pub) } },
        onClickNavigation = remember(viewModel) { { navigation: ReadiumLink -> viewModel.onClickNavigation(navigation) } }
    )
}

/**
 * Reads nothing but its parameters, so it can be shown with any hand-built UI state.
 */
@Composable
fun LearningUnitListScreen(
    uiState: LearningUnitListUiState,
    onSortOrderChanged: (SortOrderOption) -> Unit = {},
    onClickPublication: (OpdsPublication) -> Unit,
    onClickNavigation: (ReadiumLink) -> Unit,
){

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // Sections appear in the order they are declared below, with 16dp between every row, group
        // header rows included.
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys share one namespace with every other keyed item in this LazyColumn, including
            // the group sections below. Compose throws on a duplicate key, so each key names its
            // section and index as well as the href, which may repeat.
            itemsIndexed(
                items = uiState.navigation,
                key = { index, item -> "navigation-$index-${item.href}" },
            ) { _, item ->
                NavigationListItem(
                    navigation = item,
                    onClickNavigation = onClickNavigation
                )
            }

           // Publications are keyed the same way by their identifier, which may repeat or be absent.
           itemsIndexed(
                items = uiState.publications,
                key = {index, item -> "publication-$index-${item.metadata.identifier}" },
            ) { _, item ->
               PublicationListItem(
                   publication = item,
                   onClickPublication = onClickPublication,
               )
            }

            // The group index is part of each key so that equal hrefs or identifiers in different
            // groups still differ. For example, two groups whose first link has href "a" give
            // "group-0-navigation-0-a" and "group-1-navigation-0-a".
            for((groupIndex, group) in uiState.groups.withIndex()){
                // The header row has no explicit key, so Compose gives it a position-based key
                // that cannot collide with the string keys.
                item{
                    ListItem(headlineContent = {
                        Text(group.metadata.title)
                    })
                }
                // A null navigation or publications list is treated as empty, so a group that has
                // neither shows only its header.
                itemsIndexed(
                    items = group.navigation ?: listOf(),
                    key = { index, item -> "group-$groupIndex-navigation-$index-${item.href}" },
                ) { _, item ->
                    NavigationListItem(
                        navigation = item,
                        onClickNavigation = onClickNavigation
                    )
                }

                itemsIndexed(
                    items = group.publications ?: listOf(),
                    key = {index, item -> "group-$groupIndex-publication-$index-${item.metadata.identifier}" },
                ) { _, item ->
                    PublicationListItem(
                        publication = item,
                        onClickPublication = onClickPublication,
                    )
                }
            }
        }
    }

}

@Composable
fun NavigationListItem(
    navigation: ReadiumLink,
    onClickNavigation: (ReadiumLink) -> Unit
){
    // Keyed on both the link and the callback, so the click lambda is rebuilt whenever either
    // changes rather than calling with an old value.
    val onClick = remember(navigation, onClickNavigation) {
        {
            onClickNavigation(navigation)
        }
    }
    ListItem(
        headlineContent = {
            Text(navigation.title ?: "")
        },
        modifier = Modifier.fillMaxWidth()
            .height(IntrinsicSize.Max)
            .clickable(onClick = onClick),
        supportingContent = {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The same fixed classes label is shown on every row, whatever the link.
                Text(stringResource(Res.string.classes))
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Languages are joined with commas, so ["en", "fr"] shows "en, fr". A null
                    // list shows no text at all.
                    navigation.language?.let {
                        Text(it.joinToString(", "))
                    }

                    navigation.duration?.let {
                        // Shows the duration label, then " - ", then the duration value as given.
                        Text("${stringResource(Res.string.duration)} - $it")
                    }
                }

            }
        },
        leadingContent = {
            val iconUrl = navigation.alternate?.firstOrNull {
                // The icon is the first alternate link whose rel contains "icon". A null rel does
                // not match because of the == true check, and when no link matches iconUrl is
                // null.
                it.rel?.contains("icon") == true
            }?.href
            Box(
                modifier = Modifier.fillMaxHeight().width(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // The image is a fixed 36dp square centred in a 48dp box that fills the row
                // height, so titles line up across rows.
                RespectAsyncImage(
                    model = iconUrl,
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(36.dp),
                )
            }
        }
    )
}

/**
 * Same layout as NavigationListItem, but the title, languages and duration come from the
 * publication's metadata.
 */
@Composable
fun PublicationListItem(
    publication: OpdsPublication,
    onClickPublication: (OpdsPublication) -> Unit
){
    // Keyed on the publication and the callback, for the same reason as in NavigationListItem.
    val onClick = remember(publication, onClickPublication) {
        {
            onClickPublication(publication)
        }
    }
    ListItem(
        headlineContent = {
            Text(getTitle(publication.metadata.title))
        },
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max)
            .clickable(onClick = onClick),
        supportingContent = {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(stringResource(Res.string.classes))
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    publication.metadata.language?.let {
                        Text(it.joinToString(", "))
                    }

                    publication.metadata.duration?.let {
                        Text("${stringResource(Res.string.duration)} - $it")
                    }
                }

            }
        },
        leadingContent = {
            val iconUrl = publication.images?.firstOrNull()?.href
            Box(
                modifier = Modifier.fillMaxHeight().width(48.dp),
                contentAlignment = Alignment.Center
            ){
                // Unlike navigation rows, the icon here is simply the first entry in images, with
                // no rel check. It is null when there are no images.
                RespectAsyncImage(
                    model = iconUrl,
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(36.dp),
                )
            }
        }
    )
}
