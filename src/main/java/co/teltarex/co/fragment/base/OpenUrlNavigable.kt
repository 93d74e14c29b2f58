/*
 * Lets a screen ask its navigator to open a given URL.
 */
package co.teltarex.co.fragment.base

interface OpenUrlNavigable {
    fun openUrl(url: String)
}
