/*
 * Chooses whether publication titles are listed A to Z or Z to A.
 */
package world.respect.shared.util

enum class SortOrderOption { TITLE_ASCENDING, TITLE_DESCENDING }
