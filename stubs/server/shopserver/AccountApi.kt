// Part of the shop backend stand-in (see ShopServer.kt): sign-up, log-in, OTPs, passwords, the
// profile and the country/state/district lists.
package shopserver

import com.fennotro.ecommerce.BuildConfig
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom

class AccountApi(server: ShopServer) {
    private val store = server.store

    init {
        server.route(BuildConfig.VERIFY_MOBILE_NUMBER) { newOtp(it["mobile_number"]) }
        server.route(BuildConfig.LOGIN_REGISTER) { loginRegister(it) }
        server.route(BuildConfig.REGISTER) { register(it) }
        server.route(BuildConfig.LOGIN) { login(it) }
        server.route(BuildConfig.FORGOT_PASSWORD) { forgotPassword(it) }
        server.route(BuildConfig.NEW_PASSWORD) { newPassword(it) }
        server.route(BuildConfig.CHANGE_PASSWORD) { changePassword(it) }
        server.route(BuildConfig.PROFILE_DETAILS) { profile(it["customer_id"]) }
        server.route(BuildConfig.UPDATE_PROFILE) { updateProfile(it) }
        server.route(BuildConfig.COUNTRIES) { Store.array(store.table("countries"), "country_id", "country_name") }
        server.route(BuildConfig.STATES) {
            Store.array(store.where("states", "country_id", it["country_id"]), "state_id", "state_name")
        }
        server.route(BuildConfig.DISTRICTS) {
            Store.array(store.where("districts", "state_id", it["state_id"]), "district_id", "district_name")
        }
    }

    /**
     * No SMS can be sent from here, so the OTP is printed for whoever types it, and kept until the
     * request it unlocks comes with it. The app is only told that it was sent.
     */
    private fun newOtp(mobileNumber: String): Any {
        if (mobileNumber.length != 10) return ResponseCodes.OTP_NOT_SENT
        val otp = (100000 + SecureRandom().nextInt(900000)).toString()
        store.table("otps").removeIf { it.optString("mobile_number") == mobileNumber }
        store.table("otps").add(JSONObject().put("mobile_number", mobileNumber).put("otp", otp))
        println("OTP for $mobileNumber: $otp")
        return ResponseCodes.SUCCESS
    }

    /** True, and the OTP used up, when [otp] is the one last sent to [mobileNumber]. */
    private fun takeOtp(mobileNumber: String, otp: String): Boolean = otp.isNotEmpty() &&
        store.table("otps").removeIf { it.optString("mobile_number") == mobileNumber && it.optString("otp") == otp }

    private fun session(customer: JSONObject): Any {
        if (customer.optString("status") == "0") return ResponseCodes.CUSTOMER_DEACTIVE
        return JSONObject().put("customer_id", customer.getString("customer_id"))
            .put("customer_name", customer.getString("customer_name"))
            .put("username", customer.getString("mobile_number"))
    }

    private fun loginRegister(request: Request): Any {
        val mobileNumber = request["mobile_number"]
        if (mobileNumber.length != 10) return ResponseCodes.INVALID_USERNAME
        if (!takeOtp(mobileNumber, request["otp"])) return ResponseCodes.INVALID_OTP
        val customer = store.find("customers", "mobile_number", mobileNumber)
            ?: store.addCustomer("", "", mobileNumber, "", request["invitation_code"])
        return session(customer)
    }

    private fun register(request: Request): Any {
        val mobileNumber = request["c_mobile_number"]
        val email = request["c_email"]
        if (store.find("customers", "mobile_number", mobileNumber) != null ||
            store.find("customers", "email_id", email) != null) return ResponseCodes.FAILED
        store.addCustomer(request["c_name"], email, mobileNumber, request["c_password"], request["invitation_code"])
        return ResponseCodes.SUCCESS
    }

    private fun login(request: Request): Any {
        val username = request["c_username"]
        val customer = store.table("customers").firstOrNull {
            username.isNotEmpty() && (it.optString("mobile_number") == username || it.optString("email_id") == username)
        } ?: return ResponseCodes.INVALID_USERNAME
        if (customer.optString("password").isEmpty() || customer.optString("password") != request["c_password"])
            return ResponseCodes.INVALID_PASSWORD
        return session(customer)
    }

    private fun forgotPassword(request: Request): Any {
        val email = request["email_id"]
        val customer = if (email.isNotEmpty()) store.find("customers", "email_id", email)
        else store.find("customers", "mobile_number", request["mobile_number"])
        if (customer == null) return ResponseCodes.NO_RECORD_FOUND
        val sent = newOtp(customer.getString("mobile_number"))
        if (sent != ResponseCodes.SUCCESS) return sent
        return JSONObject().put("customer_id", customer.getString("customer_id"))
    }

    private fun newPassword(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.FAILED
        if (!takeOtp(customer.getString("mobile_number"), request["otp"])) return ResponseCodes.INVALID_OTP
        return setPassword(customer, request["password"])
    }

    private fun setPassword(customer: JSONObject, password: String): Any {
        if (password.isEmpty()) return ResponseCodes.FAILED
        customer.put("password", password)
        return ResponseCodes.SUCCESS
    }

    private fun changePassword(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.NO_USER_FOUND
        if (customer.optString("password") != request["old_password"]) return ResponseCodes.OLD_PASSWORD_DOES_NOT_MATCH
        if (request["new_password"] != request["confirm_password"]) return ResponseCodes.PASSWORD_DOES_NOT_MATCH
        return setPassword(customer, request["new_password"])
    }

    private fun profile(customerId: String): Any {
        val customer = store.customer(customerId) ?: return ResponseCodes.NO_USER_FOUND
        val row = JSONObject(customer.toString()).apply { remove("password") }
        return JSONArray().put(store.withPlaceNames(row))
    }

    private fun updateProfile(request: Request): Any {
        val customer = store.customer(request["customer_id"]) ?: return ResponseCodes.FAILED
        for (column in listOf("customer_name", "mobile_number", "email_id", "address", "taluka", "pincode", "country_id", "state_id", "district_id"))
            customer.put(column, request[column])
        return ResponseCodes.SUCCESS
    }
}
