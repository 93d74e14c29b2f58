/*
 * Exposes one compile-time integer constant through a companion object.
 */
package co.teltarex.co.constant

class IntegerConstant {

    companion object {
        const val GLOBAL_PIC_SIZE = 1024
    }
}
