/*
 * Holds a server reply: a status code, a message, and an ip with gtPort.
 */
package com.melbetra.forest.base.entity

class BalanceServer {

    var code: Int = 0
    var msg: String = ""
    var data: Data = Data()

    class Data {
        var ip: String = ""
        var gtPort: Int = 0
    }
}
