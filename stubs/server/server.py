#!/usr/bin/env python3
"""Stand-in for the maker's content server (which cannot be had): serves the app's calls from the
data files in data/ and the placeholder media in media/.

  python3 stubs/server/server.py [--port 8765]

Each call is a POST to /<name> with form fields (multipart when a recording is uploaded); the reply
is the JSON the app reads, with HTTP 200, or {"msg": ...} with HTTP 400 when the call is refused.
GET /media?...&filename=NAME, or any GET path ending in /NAME (the stored-user flow's upload/ paths),
serves media/NAME. The routes of each module are in the modules
beside this file; each registers its calls with @route.
"""
import argparse
import glob
import hashlib
import importlib
import json
import os
import sys
import threading
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {}
DATA = {}
LOCK = threading.Lock()


class Fail(Exception):
    """Refuses a call: the app gets minus the call's code and an Err with this message."""


def route(name):
    def register(func):
        ROUTES[name] = func
        return func
    return register


def load_data():
    for path in sorted(glob.glob(os.path.join(HERE, "data", "*.json"))):
        with open(path, encoding="utf-8") as f:
            DATA.update(json.load(f))


def score_of(upload):
    """The stand-in speech score: 40 to 99, derived from the uploaded recording's bytes."""
    return 40 + int(hashlib.sha1(upload).hexdigest(), 16) % 60


class Request:
    def __init__(self, handler, form, files):
        self.form = form
        self.files = files
        self.base = "http://%s/" % handler.headers["Host"]

    def get(self, name, default=""):
        return self.form.get(name, default)

    def media(self, query):
        """A media base URL that holds a query string; the app appends &filename=NAME."""
        return self.base + "media?" + query


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("SERVER_LOG"):
            sys.stderr.write("server: " + fmt % args + "\n")

    def reply(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        name = os.path.basename(query.get("filename", [url.path.rsplit("/", 1)[-1]])[0])
        path = os.path.join(HERE, "media", name)
        if os.path.isfile(path):
            with open(path, "rb") as f:
                self.reply(200, f.read(), "application/octet-stream")
        else:
            self.reply(404, {"msg": "no such file"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length)
        form, files = {}, {}
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = BytesParser(policy=email_policy).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename() is not None:
                    files[name] = part.get_payload(decode=True) or b""
                else:
                    form[name] = part.get_payload(decode=True).decode("utf-8")
        else:
            form = {k: v[0] for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items()}
        func = ROUTES.get(urlparse(self.path).path.strip("/"))
        if func is None:
            self.reply(404, {"msg": "no such call"})
            return
        try:
            with LOCK:
                self.reply(200, func(Request(self, form, files)))
        except Fail as e:
            self.reply(400, {"msg": str(e)})


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    load_data()
    sys.path.insert(0, HERE)
    for path in sorted(glob.glob(os.path.join(HERE, "*.py"))):
        if os.path.basename(path) != "server.py":
            importlib.import_module(os.path.basename(path)[:-3])
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("content server on port %d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    sys.modules.setdefault("server", sys.modules[__name__])
    main()
