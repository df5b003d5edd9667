/*
 * Holds one customer's profile as a value object; every field, including the registration date,
 * the ids and the wallet balance, is a String, so any parsing or arithmetic is left to the caller.
 */
package com.fennotro.ecommerce.system.adapters

import java.io.Serializable

data class Profile(val customer_id: String,
                   val customer_name: String,
                   val registration_date: String,
                   val mobile_number: String,
                   val email_id: String,
                   val address: String,
                   val taluka: String,
                   val district_name: String,
                   val state_name: String,
                   val country_name: String,
                   val pincode: String,
                   val district_id: String,
                   val state_id: String,
                   val country_id: String,
                   val wallet_balance: String) : Serializable
