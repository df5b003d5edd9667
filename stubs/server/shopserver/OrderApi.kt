// Part of the shop backend stand-in (see ShopServer.kt): orders: lists, details, cancelling, invoices, tracking and returns.
package shopserver

class OrderApi(server: ShopServer) {
    private val store = server.store

    init {
    }
}
