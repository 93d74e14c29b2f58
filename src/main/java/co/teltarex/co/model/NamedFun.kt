/*
 * Pairs a label with an action to run and a destructive flag.
 */
package co.teltarex.co.model

data class NamedFun(val name: String, val destructive: Boolean = false, val func: () -> Unit) {

    constructor(name: String, func: () -> Unit) : this(name, false, func)
}
