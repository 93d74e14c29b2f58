/*
 * Empty marker interface that the manager contracts extend; @Keep tells code shrinkers to keep it.
 */
package co.teltarex.co.manager.interfaces

import androidx.annotation.Keep

@Keep
interface IManager
