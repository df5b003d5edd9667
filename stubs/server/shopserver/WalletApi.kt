// Part of the shop backend stand-in (see ShopServer.kt): the wallet, the offer wallet and recharges.
package shopserver

class WalletApi(server: ShopServer) {
    private val store = server.store

    init {
    }
}
