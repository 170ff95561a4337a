package net.elriza.facetake.rest

// Server response envelope; a request succeeded when state is "ok"
class Ret<T>(val state: String, val data: T, val msg: String?) {
    /**
     * Case-sensitive check: any state other than exactly "ok", including null, counts as failure.
     */
    fun isOk(): Boolean {
        return state == "ok"
    }
}
