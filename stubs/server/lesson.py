"""Routes of the video lessons: a unit's lessons and a lesson's exercises (see server.py)."""
from server import DATA, route


@route("lessons")
def lessons(req):
    """The lessons of a unit. audiourl fetches the video as it is (the lesson screen downloads it so)
    and also with "&filename=" + the video's name appended (its streaming fallback)."""
    return [dict(lesson, audiourl=req.media("lesson=%s&filename=%s" % (lesson["id"], lesson["audio"])))
            for lesson in DATA["lessons"].get(req.get("unit_id"), [])]


@route("gh_slideexer")
def gh_slideexer(req):
    """A lesson's exercises as positional rows, by time: [id, answer, type, stem, choices,
    choice media URLs, time in s, media name, media URL, -, extra text, hint]. Choice lines are
    joined by CRLF, those of type 5 by "##"."""
    url = req.media("lesson=%s" % req.get("lesson_id"))
    rows = []
    for ex in DATA["lesson_exercises"].get(req.get("lesson_id"), []):
        joiner = "##" if ex["type"] == 5 else "\r\n"
        urls = "\r\n".join(url for _ in ex["choices"]) if ex["type"] in (2, 6) else ""
        rows.append([ex["id"], ex["answer"], ex["type"], ex.get("stem", ""), joiner.join(ex["choices"]), urls,
                     ex["time"], ex.get("media", ""), url, "", ex.get("extra", ""), ex.get("hint", "")])
    return sorted(rows, key=lambda row: float(row[6]))
