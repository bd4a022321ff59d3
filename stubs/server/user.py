"""Routes of signing in again and the user centre (see server.py).

Accounts live in DATA["user_accounts"], each linked to sign-in identities: a WeChat unionid (a
WeChat auth code stands for one, DATA["user_wx_codes"]) and an Alipay user id. A found account is
only an account: whether its book is bought is still answered by book_status (never).
"""
import hashlib
import random
import string
import time

from pay_user import ORDERS
from server import DATA, Fail, route

# ---- user ----

ACCOUNT = ["id", "book_id", "unionid", "nickname", "headimgurl"]


def accounts(key, value):
    """The accounts linked to an identity, as the UserInfo JSON the app stores."""
    found = [{k: a[k] for k in ACCOUNT} for a in DATA["user_accounts"] if value and a[key] == value]
    if not found:
        raise Fail("没有找到用户")
    return found


def nonce(n):
    return "".join(random.choice(string.ascii_lowercase + string.digits) for _ in range(n))


@route("appinfo")
def appinfo(req):
    return [[DATA["user_appinfo"]]]


@route("qrcode")
def qrcode(req):
    """The parameters of a WeChat QR sign-in: [nonceStr, timeStamp, signature]."""
    nonce_str, stamp = nonce(16), str(int(time.time()))
    signature = hashlib.sha1(("noncestr=%s&timestamp=%s" % (nonce_str, stamp)).encode()).hexdigest()
    return [nonce_str, stamp, signature]


@route("findaliauth")
def findaliauth(req):
    """An Alipay auth info string for AuthTask: [authInfo]."""
    return [DATA["user_aliauth"] + nonce(16)]


@route("wxfindpay")
def wxfindpay(req):
    return accounts("unionid", DATA["user_wx_codes"].get(req.get("code"), ""))


@route("alifindpay")
def alifindpay(req):
    return accounts("ali_user_id", req.get("ali_user_id"))


@route("app_share")
def app_share(req):
    return DATA["user_shares"]


@route("user_off")
def user_off(req):
    """Deregisters the accounts of a unionid."""
    unionid = req.get("unionid")
    left = [a for a in DATA["user_accounts"] if a["unionid"] != unionid]
    if not unionid or len(left) == len(DATA["user_accounts"]):
        raise Fail("注销账户失败")
    DATA["user_accounts"] = left
    return {}


@route("userorders")
def userorders(req):
    """The user's orders (those in the data and those the buying routes recorded for the user):
    [out_trade_no, book name, amount in cents, date]."""
    names = {str(b["id"]): b["name"] for b in DATA["books"]}
    orders = DATA["user_orders"] + list(ORDERS.values())
    return [[o["out_trade_no"], names.get(o["book_id"], ""), o["amount"], o.get("date", "")]
            for o in orders if o["user_id"] == req.get("user_id")]
