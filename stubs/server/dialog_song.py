"""Routes of the dialogues and songs (see server.py): a unit's dialogues with their subtitle rows,
and a unit's songs, each with the media URL of its file in media/ (d_* dialogues, g_* songs)."""
from server import DATA, route


def with_media(req, item):
    """The item with mediaurl: the URL of its mp4 (or else mp3) file, holding a query string."""
    return dict(item, mediaurl=req.media("filename=" + (item["mp4"] or item["mp3"])))


@route("dialogs")
def dialogs(req):
    return {"datalist": [with_media(req, d) for d in DATA["dialogs"].get(req.get("unit_id"), [])]}


@route("songs")
def songs(req):
    return {"songs": [with_media(req, s) for s in DATA["songs"].get(req.get("unit_id"), [])]}
