#!/usr/bin/env python3
"""Stand-in for an InfluxDB 2 server's HTTP API: the calls influxdb-client-java makes for a
username/password connection test (POST /api/v2/signin with basic auth, GET /ping,
POST /api/v2/query with a Flux text, POST /api/v2/signout).
It accepts one user/password and knows one bucket in one organization, given on the command line; answers
and errors are shaped like InfluxDB 2's. Usage: python3 stubs/influxdb_stub.py PORT USER PASSWORD BUCKET ORG
"""
import base64
import json
import re
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT, USER, PASSWORD, BUCKET, ORG = int(sys.argv[1]), sys.argv[2], sys.argv[3], sys.argv[4], sys.argv[5]
sessions = set()


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=b"", content_type="application/json; charset=utf-8", headers=()):
        self.send_response(code)
        for name, value in headers:
            self.send_header(name, value)
        if body:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, code, kind, message):
        self.reply(code, json.dumps({"code": kind, "message": message}).encode())

    def session(self):
        for part in self.headers.get("Cookie", "").split(";"):
            name, _, value = part.strip().partition("=")
            if name == "influxdb-oss-session" and value in sessions:
                return value
        return None

    def do_GET(self):
        if urlparse(self.path).path == "/ping":
            return self.reply(204, headers=[("X-Influxdb-Version", "v2-stand-in")])
        self.error(404, "not found", "path not found")

    def do_POST(self):
        path = urlparse(self.path).path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path == "/api/v2/signin":
            scheme, _, credentials = self.headers.get("Authorization", "").partition(" ")
            user, _, password = base64.b64decode(credentials).decode().partition(":") if scheme == "Basic" else ("", "", "")
            if (user, password) != (USER, PASSWORD):
                return self.error(401, "unauthorized", "Unauthorized")
            token = secrets.token_urlsafe(16)
            sessions.add(token)
            return self.reply(204, headers=[("Set-Cookie", f"influxdb-oss-session={token}; Path=/api/; HttpOnly")])
        if path == "/api/v2/signout":
            sessions.discard(self.session())
            return self.reply(204)
        if path == "/api/v2/query":
            if not self.session():
                return self.error(401, "unauthorized", "unauthorized access")
            org = parse_qs(urlparse(self.path).query).get("org", [""])[0]
            if org != ORG:
                return self.error(404, "not found", f'organization name "{org}" not found')
            flux = json.loads(body or b"{}").get("query", "")
            found = re.search(r'from\s*\(\s*bucket\s*:\s*"([^"]*)"', flux)
            if not found:
                return self.error(400, "invalid", "compilation failed: no from(bucket: ...) in the query")
            if found.group(1) != BUCKET:
                return self.error(404, "not found", f'failed to initialize execute state: could not find bucket "{found.group(1)}"')
            return self.reply(200, b"\r\n", "text/csv; charset=utf-8")  # the bucket holds no points: empty result
        self.error(404, "not found", "path not found")


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
