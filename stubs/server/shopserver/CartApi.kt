// Part of the shop backend stand-in (see ShopServer.kt): the cart, addresses, stock and delivery checks, promo codes, payments and placing orders.
package shopserver

class CartApi(server: ShopServer) {
    private val store = server.store

    init {
    }
}
