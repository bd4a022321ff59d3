"""Routes of the word study screens (see server.py): the words of a unit with their exercises."""
from server import DATA, Fail, route


@route("words")
def words(req):
    """The words of one unit of a book (reply 3, a list of Word), with the media base URLs."""
    book_id, unit_id = req.get("book_id"), req.get("unit_id")
    units = DATA["units"].get(book_id, {})
    if not any(unit[0] == unit_id for module in units.values() for unit in module):
        raise Fail("no such unit")
    media = req.media("unit=%s" % unit_id)
    return [dict(word, book_id=book_id, unit_id=unit_id, audio0url=media, photourl=media)
            for word in DATA["words"].get(unit_id, [])]
