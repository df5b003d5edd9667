// Part of the shop backend stand-in (see ShopServer.kt): the app's page in the app store, which
// the app reads for the store's version name (the row "store_page" of the data).
package shopserver

class StorePage(server: ShopServer) {
    init {
        server.page("store/details") {
            val version = server.store.table("store_page").first().getString("version_name")
            val rows = "<div class=\"hAyfc\"></div>".repeat(3)
            val html = "<html><body><div>$rows<div class=\"hAyfc\"><span>Current Version</span>" +
                "<span><div><span>$version</span></div></span></div></div></body></html>"
            "text/html; charset=utf-8" to html.toByteArray()
        }
    }
}
