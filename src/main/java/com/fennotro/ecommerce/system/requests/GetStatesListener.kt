/*
 * Callback receiving the parsed states, possibly empty or partial.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.State

interface GetStatesListener {
    fun onStatesResponse(state_list : ArrayList<State>)
}
