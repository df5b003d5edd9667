// Part of the shop backend stand-in (see ShopServer.kt): the AES encryption the app's requests and
// answers use, AES/CBC/PKCS5Padding with the shared key, Base64 of a random IV followed by the
// cipher text. Kept apart from the app's AesCipher, so that a fault in either shows as a request or
// answer the other side can't read.
package shopserver

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Crypto(key: String) {
    private val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")

    fun encrypt(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    /** Null when the text was not encrypted with this key. */
    fun decrypt(text: String): String? = try {
        val message = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(message, 0, 16))
        String(cipher.doFinal(message, 16, message.size - 16), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
