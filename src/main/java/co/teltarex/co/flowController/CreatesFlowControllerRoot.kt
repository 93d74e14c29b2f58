/*
 * Lets a flow controller supply the fragment its flow starts from.
 */
package co.teltarex.co.flowController

import co.teltarex.co.fragment.base.BaseFragment

interface CreatesFlowControllerRoot {

    fun createRoot(): BaseFragment<*, *>

}
