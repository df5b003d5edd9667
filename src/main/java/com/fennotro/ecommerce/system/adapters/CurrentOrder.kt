/*
 * Holds one order's id, date, number, status and expected delivery date, plus its list of
 * CurrentOrderDetails status entries.
 */
package com.fennotro.ecommerce.system.adapters

data class CurrentOrder(val order_id: String, val order_date: String, val order_number: String, val order_status: String, val expected_delivery_date: String, val current_order_details_list: ArrayList<CurrentOrderDetails>)
{
    /**
     * Lists every field as field=value. The details entries print with the default object text
     * because CurrentOrderDetails is a plain class without its own toString.
     */
    override fun toString(): String {
        return "CurrentOrder(" +
                "order_id=$order_id" +
                ", order_date=$order_date" +
                ", order_number=$order_number" +
                ", order_status=$order_status" +
                ", expected_delivery_date=$expected_delivery_date" +
                ", current_order_details_list=$current_order_details_list" +
                ")"
    }
}
