// Stand-in for the payment service (WeChat H5 pay through the seller's billing backend), which is
// not served: it opens an order whose pay page says that no payment can be made here, and answers
// every payment query "unpaid".
package billing

import java.net.URLEncoder
import java.util.UUID

object Billing {

    class Order(val id: String, val payUrl: String)

    fun createOrder(account: String): Order {
        val id = UUID.randomUUID().toString()
        val page = "<p>订单 $id（$account）：此环境无法支付。</p>"
        return Order(id, "data:text/html;charset=utf-8," + URLEncoder.encode(page, "UTF-8").replace("+", "%20"))
    }

    fun isPaid(orderId: String) = false
}
