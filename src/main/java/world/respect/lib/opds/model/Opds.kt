/*
 * Serializable data classes that kotlinx.serialization decodes an OPDS 2.0 feed into: a feed holds
 * navigation links, publications and groups, and each group holds the same two lists. Optional
 * fields default to null, so absent keys decode without error.
 */
package world.respect.lib.opds.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

// OPDS 2.0 / Readium Web Publication Manifest JSON: rel and language may be one string or an array.
object StringListSerializer : JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
    /**
     * A lone string such as "icon" is wrapped as ["icon"] before list decoding, while an array
     * passes through unchanged.
     */
    override fun transformDeserialize(element: JsonElement) =
        element as? JsonArray ?: JsonArray(listOf(element))
}

/**
 * href is the only required field, and alternate holds links of this same shape, so links can nest
 * to any depth.
 */
@Serializable
data class ReadiumLink(
    val href: String,
    val title: String? = null,
    @Serializable(with = StringListSerializer::class) val rel: List<String>? = null,
    @Serializable(with = StringListSerializer::class) val language: List<String>? = null,
    val duration: Double? = null,
    val alternate: List<ReadiumLink>? = null,
)

@Serializable
data class OpdsPublicationMetadata(
    val identifier: String? = null,
    // A plain string or a language-to-string map: see getTitle.
    val title: JsonElement,
    @Serializable(with = StringListSerializer::class) val language: List<String>? = null,
    val duration: Double? = null,
)

@Serializable
data class OpdsPublication(
    val metadata: OpdsPublicationMetadata,
    val links: List<ReadiumLink>,
    val images: List<ReadiumLink>? = null,
)

@Serializable
data class OpdsFeedMetadata(val title: String)

@Serializable
data class OpdsGroup(
    val metadata: OpdsFeedMetadata,
    val navigation: List<ReadiumLink>? = null,
    val publications: List<OpdsPublication>? = null,
)

/**
 * A feed differs from a group only in having groups, so groups do not nest.
 */
@Serializable
data class OpdsFeed(
    val metadata: OpdsFeedMetadata,
    val navigation: List<ReadiumLink>? = null,
    val publications: List<OpdsPublication>? = null,
    val groups: List<OpdsGroup>? = null,
)
