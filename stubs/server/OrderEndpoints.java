/*
 * Stand-in for the backend's order part (see StubServer): the books a user can buy, orders and
 * their pay requests. There is no payment service behind it: an order stays unpaid ("payStatus"
 * "0") unless a test calls markPaid itself. Reads "books" of the data file; orders live in memory.
 */
package server;

import static server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class OrderEndpoints {

    /** One order: who, which goods, the price asked, and when and how it was paid (0 = unpaid). */
    private static final class Order {
        final String orderId;
        final String userId;
        final JsonObject book;
        final String price;
        long payTime;
        int payChannel;

        Order(String orderId, String userId, JsonObject book, String price) {
            this.orderId = orderId;
            this.userId = userId;
            this.book = book;
            this.price = price;
        }
    }

    private final StubServer server;
    private final List<Order> orders = new ArrayList<>();

    OrderEndpoints(StubServer s) {
        this.server = s;
        s.secured("goods/listMyBooks", this::listMyBooks);
        s.secured("order/create", this::create);
        s.secured("order/aliPay", r -> payRequest(r, false));
        s.secured("order/wxPay", r -> payRequest(r, true));
        s.secured("order/isPaied", this::isPaid);
        s.secured("order/list", this::list);
    }

    // ---- for tests

    /** Marks an order paid through a channel (1 Alipay, 2 WeChat); false if there is no such order. */
    public synchronized boolean markPaid(String orderId, int payChannel) {
        Order order = find(orderId, null);
        if (order == null) {
            return false;
        }
        order.payChannel = payChannel;
        order.payTime = server.now();
        return true;
    }

    /** "1" paid, "0" unpaid, null if there is no such order. */
    public synchronized String payStatus(String orderId) {
        Order order = find(orderId, null);
        return order == null ? null : (order.payTime > 0 ? "1" : "0");
    }

    /** The ids of the orders created so far, oldest first. */
    public synchronized List<String> orderIds() {
        List<String> ids = new ArrayList<>();
        for (Order o : orders) {
            ids.add(o.orderId);
        }
        return ids;
    }

    // ---- data

    private JsonObject bookByGoods(String goodsId) {
        JsonArray books = server.data().getAsJsonArray("books");
        if (books != null && goodsId != null) {
            for (JsonElement e : books) {
                if (goodsId.equals(str(e.getAsJsonObject(), "goodsId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Order find(String orderId, String userId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId) && (userId == null || o.userId.equals(userId))) {
                return o;
            }
        }
        return null;
    }

    private boolean bought(String userId, JsonObject book) {
        if (book.has("purchased") && book.get("purchased").getAsBoolean()) {
            return true;
        }
        for (Order o : orders) {
            if (o.userId.equals(userId) && o.book == book && o.payTime > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- endpoints

    /** Every book with purchaseState 1 when bought, else 0. */
    private JsonObject listMyBooks(StubServer.Request r) {
        JsonArray wrapper = new JsonArray();
        JsonArray books = server.data().getAsJsonArray("books");
        if (books != null) {
            for (JsonElement e : books) {
                JsonObject b = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("bookId", str(b, "bookId"));
                item.addProperty("bookName", str(b, "bookName"));
                item.addProperty("goodsId", str(b, "goodsId"));
                item.addProperty("price", str(b, "price"));
                item.addProperty("cover", str(b, "cover"));
                item.addProperty("purchaseState", bought(r.userId(), b) ? 1 : 0);
                wrapper.add(item);
            }
        }
        return StubServer.ok("", wrapper);
    }

    /** A new unpaid order for goods not yet bought, at the goods' own price. */
    private synchronized JsonObject create(StubServer.Request r) {
        JsonObject book = bookByGoods(r.param("goodsId"));
        if (book == null) {
            return StubServer.fail("404", "商品不存在");
        }
        if (!str(book, "price").equals(r.param("price"))) {
            return StubServer.fail("400", "价格有误");
        }
        if (bought(r.userId(), book)) {
            return StubServer.fail("400", "已购买该商品");
        }
        Order order = new Order(String.format("o%d%03d", server.now(), orders.size() + 1), r.userId(), book, str(book, "price"));
        orders.add(order);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("payCode", order.orderId);
        wrapper.addProperty("productionName", str(book, "bookName"));
        wrapper.addProperty("productionIcon", str(book, "cover"));
        wrapper.addProperty("goodsId", str(book, "goodsId"));
        return StubServer.ok("", wrapper);
    }

    /** The order's pay request: an Alipay order string or WeChat's fields. Payment is not made here. */
    private synchronized JsonObject payRequest(StubServer.Request r, boolean weChat) {
        Order order = find(r.param("orderId"), r.userId());
        if (order == null) {
            return StubServer.fail("404", "订单不存在");
        }
        if (order.payTime > 0) {
            return StubServer.fail("400", "订单已支付");
        }
        JsonObject reply = StubServer.ok("");
        if (weChat) {
            JsonObject info = new JsonObject();
            info.addProperty("appid", "stub-app");
            info.addProperty("partnerid", "stub-partner");
            info.addProperty("prepayid", "wx" + order.orderId);
            // The appid and partnerid are fixed values and the sign is empty in this stub, whereas
            // WeChat Pay's app SDK needs a request signed with the merchant's key, so this reply
            // can be read but cannot start a real payment.
            info.addProperty("noncestr", Integer.toHexString(server.randomInt(Integer.MAX_VALUE)));
            info.addProperty("timestamp", String.valueOf(server.now() / 1000));
            info.addProperty("packageValue", "Sign=WXPay");
            info.addProperty("sign", "");
            reply.add("orderInfoJson", info);
        } else {
            // This order string holds only out_trade_no, subject and total_fee, with no sign or
            // sign_type, whereas the Alipay SDK pays only with an order string signed on the
            // merchant's side.
            reply.addProperty("orderInfo", "out_trade_no=\"" + order.orderId + "\"&subject=\""
                    + str(order.book, "bookName") + "\"&total_fee=\"" + order.price + "\"");
        }
        return reply;
    }

    private synchronized JsonObject isPaid(StubServer.Request r) {
        Order order = find(r.param("orderId"), r.userId());
        if (order == null) {
            return StubServer.fail("404", "订单不存在");
        }
        JsonObject reply = StubServer.ok("");
        reply.addProperty("payStatus", order.payTime > 0 ? "1" : "0");
        reply.addProperty("productionName", str(order.book, "bookName"));
        return reply;
    }

    /** The user's paid orders, newest first. */
    private synchronized JsonObject list(StubServer.Request r) {
        JsonArray wrapper = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userId.equals(r.userId()) && o.payTime > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("orderId", o.orderId);
                item.addProperty("bookId", str(o.book, "bookId"));
                item.addProperty("bookName", str(o.book, "bookName"));
                item.addProperty("bookIcon", str(o.book, "cover"));
                item.addProperty("payChannel", o.payChannel);
                item.addProperty("payChannelName", o.payChannel == 2 ? "微信支付" : "支付宝");
                item.addProperty("payTime", o.payTime);
                item.addProperty("money", Float.parseFloat(o.price));
                wrapper.add(item);
            }
        }
        return StubServer.ok("", wrapper);
    }
}
