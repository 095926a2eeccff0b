#!/usr/bin/env python3
"""Stand-in for the agent's cloud server (executionSettings.cloudServerUrl / codeNavUrl).

Serves just the calls the agent makes, on 127.0.0.1:PORT, keeping its state in memory:
  PUT  /api/agents/run_time_data/variable?environmentResultId=E       body {name, value, sessionId}
  GET  /api/agents/run_time_data/{name}/with_status?environmentResultId=E&sessionId=S
       -> {name, value, isEncrypted}, 404 when the variable is unknown
  GET  /api/agents/custom_functions?className=C&functionName=F
       -> the function (package, class, function, binary_file_url, type, args_types) from FUNCTIONS.json
  POST /code_nav/json_path                                            body {data, path}
       -> 201 with the value the JSON path selects in data, 400 when it selects nothing
The /api/agents calls must carry "Authorization: Bearer JWT_KEY" (the agent's envSettings.jwtApiKey);
the JSON-path service is called without a key.

Usage: python3 stubs/cloud_server_stub.py PORT JWT_KEY [FUNCTIONS.json]
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

AGENTS = "/api/agents"
JSON_PATH_API = "/code_nav/json_path"
RUNTIME_WITH_STATUS = re.compile(r"^/api/agents/run_time_data/([^/]+)/with_status$")
TOKEN = re.compile(r"\.\.|\.\*|\.?([^.\[]+)|\[\*\]|\[(-?\d+)\]|\['([^']*)'\]|\[\"([^\"]*)\"\]")


def json_path(data, path):
    """Evaluates $, .key, ['key'], [n], [*], .* and ..key; returns (found, value, definite)."""
    if not path.startswith("$"):
        path = "$." + path
    nodes, pos, definite, deep = [data], 1, True, False
    while pos < len(path):
        m = TOKEN.match(path, pos)
        if not m:
            raise ValueError("unsupported path at: " + path[pos:])
        pos = m.end()
        text = m.group(0)
        if text == "..":
            deep, definite = True, False
            continue
        if deep:
            nodes = [d for n in nodes for d in descendants(n)]
            deep = False
        if text in (".*", "[*]"):
            definite = False
            nodes = [c for n in nodes for c in (n.values() if isinstance(n, dict) else n if isinstance(n, list) else [])]
        elif m.group(2) is not None:
            i = int(m.group(2))
            nodes = [n[i] for n in nodes if isinstance(n, list) and -len(n) <= i < len(n)]
        else:
            key = next(g for g in (m.group(1), m.group(3), m.group(4)) if g is not None)
            nodes = [n[key] for n in nodes if isinstance(n, dict) and key in n]
    if definite:
        return (len(nodes) == 1, nodes[0] if nodes else None, True)
    return (True, nodes, False)


def descendants(node):
    yield node
    children = node.values() if isinstance(node, dict) else node if isinstance(node, list) else []
    for child in children:
        yield from descendants(child)


class CloudServer(BaseHTTPRequestHandler):
    variables = {}
    functions = []
    jwt_key = ""

    def answer(self, status, body=None):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"null")

    def route(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if url.path.startswith(AGENTS) and self.headers.get("Authorization") != "Bearer " + self.jwt_key:
            return self.answer(401, {"error": "invalid bearer key"})
        return url.path, query

    def do_PUT(self):
        routed = self.route()
        if not routed:
            return
        path, query = routed
        if path != AGENTS + "/run_time_data/variable":
            return self.answer(404, {"error": "no route " + path})
        body = self.read_body()
        key = (query.get("environmentResultId", ""), body.get("sessionId") or "", body["name"])
        self.variables[key] = {"name": body["name"], "value": body.get("value"),
                               "isEncrypted": bool(body.get("isEncrypted", False))}
        self.answer(200, self.variables[key])

    def do_GET(self):
        routed = self.route()
        if not routed:
            return
        path, query = routed
        m = RUNTIME_WITH_STATUS.match(path)
        if m:
            key = (query.get("environmentResultId", ""), query.get("sessionId") or "", unquote(m.group(1)))
            if key not in self.variables:
                return self.answer(404, {"error": "Runtime data not found : " + key[2]})
            return self.answer(200, self.variables[key])
        if path == AGENTS + "/custom_functions":
            for fn in self.functions:
                if fn["class"] == query.get("className") and fn["function"] == query.get("functionName"):
                    return self.answer(200, fn)
            return self.answer(404, {"error": "no custom function %s.%s" % (query.get("className"), query.get("functionName"))})
        self.answer(404, {"error": "no route " + path})

    def do_POST(self):
        routed = self.route()
        if not routed:
            return
        path, _ = routed
        if path != JSON_PATH_API:
            return self.answer(404, {"error": "no route " + path})
        body = self.read_body()
        try:
            data = body["data"]
            found, value, _ = json_path(json.loads(data) if isinstance(data, str) else data, body["path"])
        except (ValueError, KeyError, TypeError) as e:
            return self.answer(400, {"error": str(e)})
        if not found:
            return self.answer(400, {"error": "no value at path " + body["path"]})
        self.answer(201, value)

    def log_message(self, fmt, *args):
        sys.stderr.write("cloud-stub: " + fmt % args + "\n")


def main():
    if len(sys.argv) < 3:
        sys.exit("usage: cloud_server_stub.py PORT JWT_KEY [FUNCTIONS.json]")
    CloudServer.jwt_key = sys.argv[2]
    if len(sys.argv) > 3:
        with open(sys.argv[3]) as f:
            CloudServer.functions = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), CloudServer)
    print("cloud server stand-in listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
