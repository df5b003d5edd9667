// Part of the shop backend stand-in (see ShopServer.kt): home, categories, products, search, offers, banners, wishlist and ratings.
package shopserver

class ShopApi(server: ShopServer) {
    private val store = server.store

    init {
    }
}
