/*
 * Lets a flow controller supply the page its flow starts from.
 */
package co.teltarex.co.flowController

import co.teltarex.co.fragment.base.IPage

interface CreatesFlowControllerRootPage {
    fun createRootPage(): IPage
}
