// Part of the shop backend stand-in (see ShopServer.kt): refer and earn, notification settings and contact details.
package shopserver

class ProfileApi(server: ShopServer) {
    private val store = server.store

    init {
    }
}
