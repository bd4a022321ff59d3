"""Routes of buying the book (see server.py); user.py reads the orders recorded here."""
import hashlib
import time
import uuid
from urllib.parse import urlencode

from core import find_book
from server import DATA, Fail, route

# ---- buying ----
# Every order the app asks for is recorded here and answered from its record. No order is ever
# paid (this server takes no money), and no activation code is ever accepted: the purchase check
# stays in force. The trade state of every order is UNPAID, held here and by no data file.

ORDERS = {}
UNPAID = "WAIT_BUYER_PAY"
PREFIX = {"alipay": "ali", "wechat": "wx", "qrcode": "qr"}


def sign(fields):
    """The stand-in signature of an order: MD5 of its sorted fields and the key."""
    text = "&".join("%s=%s" % (k, fields[k]) for k in sorted(fields)) + "&key=" + DATA["pay"]["sign_key"]
    return hashlib.md5(text.encode("utf-8")).hexdigest().upper()


def new_order(way, book_id, user_id=""):
    """Records an order of the book (at the book's own sale price) and returns it.
    Alipay trade numbers hold "ali", the others not (the app queries by that)."""
    book = find_book(book_id)
    trade_no = "%s%s%04d" % (PREFIX[way], time.strftime("%Y%m%d%H%M%S"), len(ORDERS) + 1)
    order = {"out_trade_no": trade_no, "way": way, "book_id": str(book["id"]), "user_id": user_id,
             "amount": book["sale_price"], "subject": book["name"], "state": UNPAID}
    ORDERS[trade_no] = order
    return order


def find_order(trade_no):
    if trade_no not in ORDERS:
        raise Fail("没有这个订单")
    return ORDERS[trade_no]


def alipay_order_string(order):
    fields = {"app_id": DATA["pay"]["alipay_app_id"], "out_trade_no": order["out_trade_no"],
              "subject": order["subject"], "total_amount": "%.2f" % (order["amount"] / 100.0)}
    return urlencode(dict(fields, sign=sign(fields)))


def wechat_payinfo(order):
    fields = {"appid": DATA["pay"]["wx_appid"], "partnerid": DATA["pay"]["wx_partnerid"],
              "prepayid": "wx" + uuid.uuid4().hex, "noncestr": uuid.uuid4().hex,
              "timestamp": str(int(time.time())), "package": "Sign=WXPay"}
    order["prepayid"] = fields["prepayid"]
    return dict(fields, sign=sign(fields))


@route("bookdetail")
def bookdetail(req):
    """106: [id, price, sale_price, detail, ad_info, pay_amount, pay_date, valid_until];
    pay_amount -1: not bought."""
    book = find_book(req.get("book_id"))
    return [str(book["id"]), str(book["price"]), str(book["sale_price"]), book["detail"], book["ad_info"], -1, "", ""]


@route("payorder")
def payorder(req):
    """Type 1, Alipay (110): [out_trade_no, order string]; type 0, WeChat (109):
    [0, "success", out_trade_no, payinfo]."""
    if req.get("type") == "1":
        order = new_order("alipay", req.get("book_id"))
        return [order["out_trade_no"], alipay_order_string(order)]
    order = new_order("wechat", req.get("book_id"))
    payinfo = dict(wechat_payinfo(order), return_code="SUCCESS", result_code="SUCCESS")
    return [0, "success", order["out_trade_no"], payinfo]


@route("unifiedorder3")
def unifiedorder3(req):
    """9: an Alipay order of the stored user (PayMian)."""
    order = new_order("alipay", req.get("book_id"), req.get("user_id"))
    return {"payInfo": alipay_order_string(order), "out_trade_no": order["out_trade_no"]}


@route("unifiedorder")
def unifiedorder(req):
    """24: a WeChat order of the stored user (WxPay)."""
    order = new_order("wechat", req.get("book_id"), req.get("user_id"))
    payinfo = wechat_payinfo(order)
    del payinfo["package"]
    return dict(payinfo, out_trade_no=order["out_trade_no"])


@route("qrpayorder")
def qrpayorder(req):
    """111: [out_trade_no, pay link to show as a QR code, sale_price]."""
    order = new_order("qrcode", req.get("book_id"))
    link = req.base + "qrpay?" + urlencode({"out_trade_no": order["out_trade_no"]})
    return [order["out_trade_no"], link, order["amount"]]


@route("queryorder")
def queryorder(req):
    """37 when paid; never: refused with why."""
    find_order(req.get("out_trade_no"))
    raise Fail("订单未支付")


@route("queryorder3")
def queryorder3(req):
    """10 when paid; never: refused with why."""
    find_order(req.get("out_trade_no"))
    raise Fail("订单未支付")


@route("new_aliqueryorder")
def new_aliqueryorder(req):
    """108: [trade state] of the order being paid."""
    return [find_order(req.get("out_trade_no"))["state"]]


@route("qrqueryorder")
def qrqueryorder(req):
    """112: [trade state] of a pay-by-QR-code order."""
    return [find_order(req.get("out_trade_no"))["state"]]


@route("book_active")
def book_active(req):
    """19 would activate the book with the code; every code is refused (-19)."""
    raise Fail("激活码无效")
