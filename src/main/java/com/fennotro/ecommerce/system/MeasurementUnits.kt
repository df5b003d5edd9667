/*
 * Maps a unit's full name to its short form.
 */
package com.fennotro.ecommerce.system

object MeasurementUnits {
    /**
     * Names match exactly and case-sensitively, so "Litres" gives "L", while any other name,
     * including "litres", gives an empty string.
     */
    fun getShortName(full_name: String): String {
        var shortName = ""
        if (full_name == "Kilograms") {
            shortName = "Kg"
        } else if (full_name == "Grams") {
            shortName = "g"
        } else if (full_name == "Litres") {
            shortName = "L"
        } else if (full_name == "Millilitres") {
            shortName = "ml"
        } else if (full_name == "Units") {
            shortName = "Units"
        }
        return shortName
    }
}
