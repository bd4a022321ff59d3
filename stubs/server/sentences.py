"""Routes of the sentence screens (see server.py): the patterns of a unit, and speech scoring."""
from server import DATA, Fail, route, score_of


@route("patternlist")
def patternlist(req):
    """The patterns of a unit as positional rows (reply 164): 0 id, 1 en, 2 zh, 3 audio_0,
    4 its base URL, 5 photo, 6 its base URL, 7 media type (1 video, 2 audio), 8 the long media,
    9 its base URL, 10 the long English, 11 the long Chinese."""
    unit_id = req.get("unit_id")
    if unit_id not in DATA["patterns"]:
        raise Fail("no such unit")
    media = req.media("unit=%s" % unit_id)
    return [[p["id"], p["en"], p["zh"], p["audio_0"], media, p["photo"], media, p["mediatype"],
             p["long"], media, p["long_en"], p["long_zh"]] for p in DATA["patterns"][unit_id]]


def recording(req):
    if "audio" not in req.files:
        raise Fail("no recording")
    return req.files["audio"]


@route("stt")
def stt(req):
    """Scores an uploaded recording (reply an Stt)."""
    return {"rate": score_of(recording(req))}


@route("audioscore")
def audioscore(req):
    """Scores an uploaded recording (reply [score])."""
    return [score_of(recording(req))]
