"""Routes of the start, book choice, home and unit lists (see server.py)."""
from server import DATA, Fail, route

ROW = ["id", "grade", "semester", "name", "photo", "price", "sale_price", "ad_info", "detail", "contact",
       "wx_appid", "wx_appsecret", "status", "sort_order", "has_textbook", "has_diandu", "has_exer",
       "photourl", "active", "has_spoken", "has_notes", "has_video", "has_song", "has_gh", "has_kwjj",
       "has_jx", "has_word"]


def find_book(book_id):
    for book in DATA["books"]:
        if str(book["id"]) == str(book_id):
            return book
    raise Fail("没有这本书")


def book_row(req, book):
    """A book as the positional row the app reads (reply 102); active 0: never bought."""
    book = dict(book, photourl=req.media("book=%s" % book["id"]), active=0)
    return [book[key] for key in ROW]


@route("new_books")
def new_books(req):
    return book_row(req, find_book(req.get("book_id")))


@route("new_booklist")
def new_booklist(req):
    gradetype = req.get("gradetype")
    return [book_row(req, b) for b in DATA["books"] if gradetype in ("", b["gradetype"])]


@route("classroom_books")
def classroom_books(req):
    book = find_book(req.get("book_id"))
    return [{"id": str(book["id"]), "classroom_book_id": book["classroom_book_id"],
             "photo_": book["photo"], "grade_": book["grade"], "semester_": book["semester"],
             "publisher_": book["publisher"], "publisher": book["publisher"], "wx_appid": book["wx_appid"],
             "sale_price": str(book["sale_price"]),
             "price": str(book["price"]), "name": book["name"], "grade": book["grade"],
             "semester": book["semester"], "detail": book["detail"], "ad_info": book["ad_info"],
             "contact": book["contact"], "tongbu_modules": book["tongbu_modules"]}]


@route("units")
def units(req):
    return DATA["units"].get(req.get("book_id"), {}).get(req.get("module"), [])


@route("book_status")
def book_status(req):
    raise Fail("未购买")


@route("version")
def version(req):
    return DATA["version"]
