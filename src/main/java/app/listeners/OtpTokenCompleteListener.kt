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

class OtpTokenCompleteListener(private val otp: EnterOTP) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        // A failed token lookup does not stop login. The same request is still sent, just with an
        // empty device token.
        if (!task.isSuccessful) {
            val deviceToken = ""
            val parameters: HashMap<String, String> = HashMap()
            // Both the parameter names and the values go through Global.encrypt. The mobile number
            // is trimmed first; the typed OTP goes with it for the server to check.
            parameters[Global.encrypt("mobile_number")] = Global.encrypt(otp.findViewById<TextView>(R.id.tvMobileNumber).text.toString().trim())
            parameters[Global.encrypt("otp")] = Global.encrypt(otp.otp)
            parameters[Global.encrypt("token")] = Global.encrypt(deviceToken)
            parameters[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(otp))
            parameters[Global.encrypt("invitation_code")] = Global.encrypt(otp.invitation_code)
            // The request type is set before execute, so otp, passed as the response handler,
            // already holds the login type.
            otp.SERVER_REQUEST = otp.loginRequestType
            ServerRequest(otp, otp, URLPaths.LOGIN_REGISTER, parameters, otp, true).execute()
        } else {
            // The task succeeded, so a result is expected here. The !! throws if it is null.
            val deviceToken = task.result!!.token
            val parameters: HashMap<String, String> = HashMap()
            parameters[Global.encrypt("mobile_number")] = Global.encrypt(otp.findViewById<TextView>(R.id.tvMobileNumber).text.toString().trim())
            parameters[Global.encrypt("otp")] = Global.encrypt(otp.otp)
            parameters[Global.encrypt("token")] = Global.encrypt(deviceToken)
            parameters[Global.encrypt("ip")] = Global.encrypt(ConnectivityClass.getIPAddress(otp))
            parameters[Global.encrypt("invitation_code")] = Global.encrypt(otp.invitation_code)
            otp.SERVER_REQUEST = otp.loginRequestType
            ServerRequest(otp, otp, URLPaths.LOGIN_REGISTER, parameters, otp, true).execute()
        }
    }
}
