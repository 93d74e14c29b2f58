/*
 * Describes an attachment; every field is optional and defaults to null.
 */
package co.teltarex.co.model

data class Attachment(
    val fallbackText: String? = null,
    val images: List<String>? = null,
    val item: Item? = null,
    val thumbnails: List<String>? = null,
    val type: String? = null
)
