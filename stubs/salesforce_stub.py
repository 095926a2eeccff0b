#!/usr/bin/env python3
"""Stand-in for Salesforce (login.salesforce.com / test.salesforce.com and an org's instance).

Answers what the agent's Salesforce API and SOQL steps send:
  POST /services/Soap/u/58.0        partner SOAP login (username, password + security token)
  POST /services/oauth2/token       OAuth refresh-token grant
  /services/data/v57.0/sobjects/{Object}/[{id}]   GET, POST, PATCH, DELETE on records kept in memory
  GET  /services/data/v57.0/query/?q=SELECT ...    SOQL select over those records
REST calls need "Authorization: Bearer <session>" with a session id or access token issued here.

Usage: python3 stubs/salesforce_stub.py PORT USERNAME PASSWORD+TOKEN [CLIENT_ID CLIENT_SECRET REFRESH_TOKEN]
Listens on 127.0.0.1:PORT.
"""
import gzip
import hashlib
import itertools
import json
import re
import secrets
import sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

PORT = int(sys.argv[1])
USERNAME, PASSWORD = sys.argv[2], sys.argv[3]
CLIENT_ID, CLIENT_SECRET, REFRESH_TOKEN = (sys.argv[4:7] + [None] * 3)[:3]
BASE = "http://127.0.0.1:%d" % PORT
ORG_ID, USER_ID = "00D000000000001EAA", "005000000000001AAA"
DATA = "/services/data/v57.0"
PARTNER_NS = "urn:partner.soap.sforce.com"

sessions = set()
records = {}  # object name (lower case) -> {id: record}
object_names = {}  # lower case -> name as first used
counter = itertools.count(1)


def new_id(obj):
    prefix = {"account": "001", "contact": "003", "opportunity": "006", "lead": "00Q", "case": "500"}.get(
        obj.lower(), hashlib.md5(obj.lower().encode()).hexdigest()[:3])
    return "%s%012d%s" % (prefix, next(counter), "AAA")


def soap_envelope(body, extra_ns=""):
    return ('<?xml version="1.0" encoding="UTF-8"?><soapenv:Envelope '
            'xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" '
            'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"%s><soapenv:Body>%s</soapenv:Body>'
            '</soapenv:Envelope>' % (extra_ns, body))


def login_fault(code, message):
    return soap_envelope(
        '<soapenv:Fault><faultcode>sf:%s</faultcode><faultstring>%s: %s</faultstring><detail>'
        '<sf:LoginFault xsi:type="sf:LoginFault"><sf:exceptionCode>%s</sf:exceptionCode>'
        '<sf:exceptionMessage>%s</sf:exceptionMessage></sf:LoginFault></detail></soapenv:Fault>'
        % (code, code, message, code, message), ' xmlns:sf="urn:fault.partner.soap.sforce.com"')


def attributes(obj, rid):
    return {"type": obj, "url": "%s/sobjects/%s/%s" % (DATA, obj, rid)}


def parse_literal(text):
    text = text.strip()
    if len(text) >= 2 and text[0] == text[-1] == "'":
        return text[1:-1].replace("\\'", "'")
    if text.lower() in ("true", "false"):
        return text.lower() == "true"
    if text.lower() == "null":
        return None
    try:
        return float(text) if "." in text else int(text)
    except ValueError:
        raise ValueError("unexpected token: '%s'" % text)


def field_value(record, field):
    for key, value in record.items():
        if key.lower() == field.lower():
            return value
    return None


def same(left, right):
    if isinstance(left, str) and isinstance(right, str):
        return left.lower() == right.lower()  # SOQL compares text without regard to case
    return left == right


SELECT = re.compile(r"^\s*SELECT\s+(.+?)\s+FROM\s+(\w+)(?:\s+WHERE\s+(.+?))?(?:\s+LIMIT\s+(\d+))?\s*$",
                    re.IGNORECASE | re.DOTALL)
CONDITION = re.compile(r"^\s*(\w+)\s*(=|!=)\s*('(?:[^'\\]|\\.)*'|\S+)\s*$", re.DOTALL)


def run_query(soql):
    match = SELECT.match(soql)
    if not match:
        raise ValueError("unexpected token: '%s'" % soql.strip().split(" ")[0] if soql.strip() else "empty query")
    fields = [f.strip() for f in match.group(1).split(",")]
    obj = match.group(2)
    conditions = []
    if match.group(3):
        for part in re.split(r"\s+AND\s+", match.group(3), flags=re.IGNORECASE):
            cond = CONDITION.match(part)
            if not cond:
                raise ValueError("unexpected token: '%s'" % part.strip())
            conditions.append((cond.group(1), cond.group(2), parse_literal(cond.group(3))))
    found = []
    for rid, record in records.get(obj.lower(), {}).items():
        if all(same(field_value(record, f), v) == (op == "=") for f, op, v in conditions):
            row = {"attributes": attributes(object_names[obj.lower()], rid)}
            for f in fields:
                row[f] = field_value(record, f)
            found.append(row)
    if match.group(4):
        found = found[:int(match.group(4))]
    return 200, {"totalSize": len(found), "done": True, "records": found}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body=None, content_type="application/json;charset=UTF-8"):
        data = b""
        if body is not None:
            data = (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(status)
        if data:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return gzip.decompress(data) if self.headers.get("Content-Encoding") == "gzip" else data

    def do_POST(self):
        path = urlsplit(self.path).path
        if path.startswith("/services/Soap/u/58.0"):
            return self.soap_login()
        if path == "/services/oauth2/token":
            return self.oauth_token()
        self.rest("POST")

    def do_GET(self):
        self.rest("GET")

    def do_PATCH(self):
        self.rest("PATCH")

    def do_DELETE(self):
        self.rest("DELETE")

    def soap_login(self):
        try:
            login = ET.fromstring(self.body()).find(".//{%s}login" % PARTNER_NS)
        except ET.ParseError:
            login = None
        if login is None:
            return self.reply(500, login_fault("INVALID_LOGIN", "Invalid request, no login element"), "text/xml")
        username = login.findtext("{%s}username" % PARTNER_NS)
        password = login.findtext("{%s}password" % PARTNER_NS)
        if username != USERNAME or password != PASSWORD:
            return self.reply(500, login_fault("INVALID_LOGIN",
                                               "Invalid username, password, security token; or user locked out."),
                              "text/xml")
        session = "%s!%s" % (ORG_ID, secrets.token_urlsafe(24))
        sessions.add(session)
        result = ("<loginResponse><result><metadataServerUrl>%s/services/Soap/m/58.0/%s</metadataServerUrl>"
                  "<passwordExpired>false</passwordExpired><sandbox>false</sandbox>"
                  "<serverUrl>%s/services/Soap/u/58.0/%s</serverUrl><sessionId>%s</sessionId>"
                  "<userId>%s</userId></result></loginResponse>"
                  % (BASE, ORG_ID, BASE, ORG_ID, session, USER_ID))
        self.reply(200, soap_envelope(result, ' xmlns="%s"' % PARTNER_NS), "text/xml;charset=UTF-8")

    def oauth_token(self):
        form = {k: v[0] for k, v in parse_qs(self.body().decode()).items()}
        if form.get("grant_type") != "refresh_token":
            return self.reply(400, {"error": "unsupported_grant_type", "error_description": "grant type not supported"})
        if CLIENT_ID is None or form.get("client_id") != CLIENT_ID:
            return self.reply(400, {"error": "invalid_client_id", "error_description": "client identifier invalid"})
        if form.get("client_secret") != CLIENT_SECRET:
            return self.reply(400, {"error": "invalid_client", "error_description": "invalid client credentials"})
        if form.get("refresh_token") != REFRESH_TOKEN:
            return self.reply(400, {"error": "invalid_grant", "error_description": "expired access/refresh token"})
        token = "%s!%s" % (ORG_ID, secrets.token_urlsafe(24))
        sessions.add(token)
        self.reply(200, {"access_token": token, "refresh_token": REFRESH_TOKEN, "instance_url": BASE,
                         "id": "%s/id/%s/%s" % (BASE, ORG_ID, USER_ID), "token_type": "Bearer",
                         "issued_at": "1700000000000", "scope": "api refresh_token"})

    def rest(self, method):
        url = urlsplit(self.path)
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or auth[7:].strip() not in sessions:
            return self.reply(401, [{"message": "Session expired or invalid", "errorCode": "INVALID_SESSION_ID"}])
        if url.path.rstrip("/") == DATA + "/query" and method == "GET":
            soql = parse_qs(url.query).get("q", [""])[0]
            try:
                status, result = run_query(soql)
            except ValueError as e:
                status, result = 400, [{"message": str(e), "errorCode": "MALFORMED_QUERY"}]
            return self.reply(status, result)
        parts = [unquote(p) for p in url.path[len(DATA + "/sobjects/"):].split("/") if p] \
            if url.path.startswith(DATA + "/sobjects/") else []
        if not 1 <= len(parts) <= 2:
            return self.reply(404, [{"errorCode": "NOT_FOUND", "message": "The requested resource does not exist"}])
        obj = object_names.setdefault(parts[0].lower(), parts[0])
        table = records.setdefault(obj.lower(), {})
        if len(parts) == 1:
            if method == "POST":
                try:
                    fields = json.loads(self.body() or b"{}")
                except ValueError:
                    return self.reply(400, [{"message": "The request body is not valid JSON", "errorCode": "JSON_PARSER_ERROR"}])
                rid = new_id(obj)
                table[rid] = dict(fields, Id=rid)
                return self.reply(201, {"id": rid, "success": True, "errors": []})
            if method == "GET":
                recent = [{"attributes": attributes(obj, rid), "Id": rid, "Name": r.get("Name")} for rid, r in table.items()]
                return self.reply(200, {"objectDescribe": {"name": obj, "urls": {"sobject": "%s/sobjects/%s" % (DATA, obj)}},
                                        "recentItems": recent})
            return self.reply(405, [{"errorCode": "METHOD_NOT_ALLOWED", "message": "HTTP Method '%s' not allowed. "
                                     "Allowed are GET,POST" % method}])
        rid = parts[1]
        if rid not in table:
            return self.reply(404, [{"errorCode": "NOT_FOUND", "message": "The requested resource does not exist"}])
        if method == "GET":
            return self.reply(200, dict({"attributes": attributes(obj, rid)}, **table[rid]))
        if method == "PATCH":
            try:
                table[rid].update({k: v for k, v in json.loads(self.body() or b"{}").items() if k != "Id"})
            except ValueError:
                return self.reply(400, [{"message": "The request body is not valid JSON", "errorCode": "JSON_PARSER_ERROR"}])
            return self.reply(204)
        if method == "DELETE":
            del table[rid]
            return self.reply(204)
        self.reply(405, [{"errorCode": "METHOD_NOT_ALLOWED", "message": "HTTP Method '%s' not allowed. "
                          "Allowed are GET,PATCH,DELETE" % method}])


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("Salesforce stand-in listening on %s" % BASE, flush=True)
    server.serve_forever()
