/*
 * One mobile recharge record; every field, amount and date included, is a String.
 */
package com.fennotro.ecommerce.system.adapters

data class Recharge(val mobile_number: String, val amount: String, val operator: String,
               val status: String, val transaction_number: String, val date: String)
