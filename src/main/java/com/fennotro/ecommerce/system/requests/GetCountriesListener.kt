/*
 * Callback through which GetCountries delivers its parsed Country list.
 */
package com.fennotro.ecommerce.system.requests

import com.fennotro.ecommerce.system.adapters.Country

interface GetCountriesListener {
    fun onCountriesResponse(country_list: ArrayList<Country>)
}
