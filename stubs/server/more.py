"""Routes of book categories, contact us and settings (see server.py)."""
import os
from urllib.parse import urlparse

from server import DATA, Fail, route


@route("book_type")
def book_type(req):
    """Rows [category, grade type], grouped by category."""
    return DATA["book_types"]


@route("service_qcode")
def service_qcode(req):
    """[account name, cache file name, text of the QR code (a link on this server), keyword]."""
    s = DATA["service"]
    return [s["name"], s["qr_file"], req.base + s["qr_path"], s["keyword"]]


@route("servicecode")
def servicecode(req):
    return [DATA["service"]["code"]]


@route("gethtml")
def gethtml(req):
    """A page by the file name of its URL: [html]."""
    page = DATA["html"].get(os.path.basename(urlparse(req.get("url")).path))
    if page is None:
        raise Fail("没有这个页面")
    return [page]
