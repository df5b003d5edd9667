/*
 * Completion handler for the Firebase instance-ID token lookup on the EnterOTP screen, which sends
 * the OTP login or registration request. Both branches build the same encrypted map from the typed
 * mobile number, activity.otp, the device token, the current IP and activity.invitation_code. Each
 * branch then sets the login request type and executes a ServerRequest to LOGIN_REGISTER. The
 * branches differ only in the token: the fetched token on success and an empty string on failure,
 * so the request is sent either way.
 */
package app.listeners

import android.widget.TextView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.fennotro.ecommerce.R
import com.fennotro.ecommerce.activity.EnterOTP
import com.fennotro.ecommerce.system.ConnectivityClass
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ServerRequest
import com.fennotro.ecommerce.system.server_request.URLPaths
import java.util.HashMap

class OtpTokenCompleteListener(private val activity: EnterOTP) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        // A failed lookup still sends the request, and task.result is not read on this path.
        if (!task.isSuccessful) {
            val deviceToken = ""
            val parameters: HashMap<String, String> = HashMap()
            // Both the parameter names and the values go through Global.encrypt. The mobile number
            // is trimmed first; the typed OTP goes with it for the server to check.
            parameters[Global.encrypt("mobile_number")] = Global.encrypt(activity.findViewById<TextView>(R.id.tvMobileNumber).text.toString().trim())
            parameters[Global.encrypt("otp")] = Global.encrypt(activity.otp)
            parameters[Global.encrypt("token")] = Global.encrypt(deviceToken)
            // The IP is read when the request is built, which is when the token lookup completes.
            parameters[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(activity))
            parameters[Global.encrypt("invitation_code")] = Global.encrypt(activity.invitation_code)
            // The request type is set before execute, so activity, passed as the response handler,
            // already holds the login type.
            activity.requestType = activity.loginRequestType
            ServerRequest(activity, activity, URLPaths.LOGIN_REGISTER, parameters, activity, true).execute()
        } else {
            // This branch runs only when the task succeeded, and the !! assumes that a successful
            // task carries a result.
            val deviceToken = task.result!!.token
            val parameters: HashMap<String, String> = HashMap()
            parameters[Global.encrypt("mobile_number")] = Global.encrypt(activity.findViewById<TextView>(R.id.tvMobileNumber).text.toString().trim())
            parameters[Global.encrypt("otp")] = Global.encrypt(activity.otp)
            parameters[Global.encrypt("token")] = Global.encrypt(deviceToken)
            parameters[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(activity))
            parameters[Global.encrypt("invitation_code")] = Global.encrypt(activity.invitation_code)
            activity.requestType = activity.loginRequestType
            ServerRequest(activity, activity, URLPaths.LOGIN_REGISTER, parameters, activity, true).execute()
        }
    }
}
