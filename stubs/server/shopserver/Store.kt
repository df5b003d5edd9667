// Part of the shop backend stand-in (see ShopServer.kt): its in-memory state, a set of tables of
// JSON rows. The catalogue and reference data are seeded from the files in stubs/server/data (each
// top-level key a table); customers, carts, orders and the rest are made by the requests.
package shopserver

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Store(private val tables: MutableMap<String, MutableList<JSONObject>>) {

    fun table(name: String): MutableList<JSONObject> = tables.getOrPut(name) { ArrayList() }

    fun find(table: String, key: String, value: String): JSONObject? =
        table(table).firstOrNull { it.optString(key) == value }

    fun where(table: String, key: String, value: String): List<JSONObject> =
        table(table).filter { it.optString(key) == value }

    /** Adds the row under the next free number in its id column and returns it. */
    fun insert(table: String, idKey: String, row: JSONObject): JSONObject {
        val id = (table(table).maxOfOrNull { it.optString(idKey).toIntOrNull() ?: 0 } ?: 0) + 1
        row.put(idKey, id.toString())
        table(table).add(row)
        return row
    }

    fun customer(id: String): JSONObject? = find("customers", "customer_id", id)

    /** The row with the names of the country, state and district ids of [ids] added ("" for an unknown id). */
    fun withPlaceNames(row: JSONObject, ids: JSONObject = row): JSONObject {
        for ((table, key) in listOf("countries" to "country", "states" to "state", "districts" to "district"))
            row.put("${key}_name", find(table, "${key}_id", ids.optString("${key}_id"))?.optString("${key}_name") ?: "")
        return row
    }

    /** The flat offer running today, if any. */
    fun flatOffer(): JSONObject? = table("flat_offers").firstOrNull {
        it.optString("status") == "1" && it.getString("from_date") <= today() && today() <= it.getString("to_date")
    }

    fun addCustomer(name: String, email: String, mobileNumber: String, password: String, invitationCode: String) =
        insert("customers", "customer_id", JSONObject()
            .put("customer_name", name).put("email_id", email).put("mobile_number", mobileNumber)
            .put("password", password).put("status", "1").put("registration_date", now())
            .put("invitation_code", invitationCode).put("address", "").put("taluka", "").put("pincode", "")
            .put("country_id", "0").put("state_id", "0").put("district_id", "0")
            .put("wallet_balance", "0").put("offer_wallet_balance", "0").put("notification_status", "1"))

    companion object {
        fun load(folder: File): Store {
            val tables = HashMap<String, MutableList<JSONObject>>()
            for (file in folder.listFiles { f -> f.name.endsWith(".json") }!!.sorted()) {
                val data = JSONObject(file.readText())
                for (name in data.keys()) {
                    val rows = data.getJSONArray(name)
                    tables[name] = MutableList(rows.length()) { rows.getJSONObject(it) }
                }
            }
            return Store(tables)
        }

        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

        fun today(): String = now().substring(0, 10)

        /** The rows as a JSON array, each with only the given columns. */
        fun array(rows: List<JSONObject>, vararg columns: String): JSONArray =
            JSONArray(rows.map { row -> JSONObject().apply { columns.forEach { put(it, row.opt(it) ?: "") } } })
    }
}
