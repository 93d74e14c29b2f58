/*
 * Screen-view event for image upload while adding an item; it has no data, so it is a singleton.
 */
package co.teltarex.co

object AddItemImageUploadEvent : AnalyticsEvent(name = "VIEW_ADD_ITEM_IMAGE_UPLOAD")
