#!/usr/bin/env python3
"""Stand-in for an Appium server driving one Android device (UiAutomator2 driver), or one iOS
device (XCUITest driver) when SCREEN.json says "platform": "iOS" (see the iOS section below).

Usage: python3 stubs/appium_stub.py PORT SCREEN.json

It answers the W3C WebDriver endpoints an Appium client sends (session, find element(s),
element rect/text/attribute/displayed/enabled/click/value/clear, window rect, page source,
actions, contexts, settings) and the UiAutomator2 `mobile:` commands run through
execute/sync, over a small simulated screen read from SCREEN.json:

  {"package": "com.example.shop", "width": 1080, "height": 1920, "webviews": [],
   "elements": [{"id": "login", "class": "android.widget.Button", "text": "Log in",
                 "desc": "login", "hint": "", "rect": [40, 300, 1000, 140],
                 "enabled": true, "clickable": true, "password": false, "checkable": false,
                 "fixed": false, "maxLength": 0, "appearAfterMs": 0,
                 "onTap": {"id": "status", "text": "Logged in"}}]}

Element ids are short resource ids (reported as PACKAGE:id/ID). Elements with "fixed" stay put;
the others are content: a drag, swipe or scroll moves them (within the content's bounds),
so rects and the page source change and an element below the fold comes into view after enough
swipes. Like UiAutomator2, only elements on screen are in the page source and can be found.
Typing appends to the focused EditText (password fields read back as bullets), a tap on an
EditText focuses it and shows the keyboard, every tap is recorded (GET /stub/taps), and a tap
(not a long press) on an element with "onTap" sets that element's text. Each new session starts from the file again.
"""
import json
import re
import sys
import threading
import time
import uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf"
NATIVE = "NATIVE_APP"
LONG_PRESS_MS = 500
TAP_SLOP_PX = 10


class WebDriverError(Exception):
    def __init__(self, status, error, message):
        super().__init__(message)
        self.status, self.error, self.message = status, error, message


def no_such_element(using, value):
    return WebDriverError(404, "no such element",
                          "An element could not be located on the page using the given search parameters "
                          "(using=%s, value=%s)" % (using, value))


# ---------------------------------------------------------------- screen model

class Node:
    def __init__(self, spec, package):
        self.key = str(uuid.uuid4())
        self.short_id = spec.get("id", "")
        self.resource_id = "%s:id/%s" % (package, self.short_id) if self.short_id else ""
        self.cls = spec.get("class", "android.view.View")
        self.text = spec.get("text", "")
        self.desc = spec.get("desc", "")
        self.hint = spec.get("hint", "")
        self.x, self.y, self.w, self.h = spec.get("rect", [0, 0, 0, 0])
        self.fixed = spec.get("fixed", False)
        self.enabled = spec.get("enabled", True)
        self.clickable = spec.get("clickable", self.cls.endswith(("Button", "EditText")))
        self.password = spec.get("password", False)
        self.checkable = spec.get("checkable", False)
        self.checked = spec.get("checked", False)
        self.max_length = spec.get("maxLength", 0)
        self.appear_after_ms = spec.get("appearAfterMs", 0)
        self.on_tap = spec.get("onTap")
        self.focused = False

    def editable(self):
        return self.cls.endswith(("EditText", "TextField", "SearchField")) or self.cls == "XCUIElementTypeTextView"

    def shown_text(self):
        if self.editable() and not self.text:
            return self.hint          # an empty EditText reports its hint as its text
        if self.password:
            return "\u2022" * len(self.text)
        return self.text


class Screen:
    platform, automation = "Android", "UiAutomator2"

    def __init__(self, spec):
        self.package = spec.get("package", "com.example.app")
        self.width = spec.get("width", 1080)
        self.height = spec.get("height", 1920)
        self.webviews = spec.get("webviews", [])
        self.nodes = [Node(e, self.package) for e in spec.get("elements", [])]
        self.by_key = {n.key: n for n in self.nodes}
        self.scroll_x = 0
        self.scroll_y = 0
        self.keyboard = False
        self.taps = []
        self.started = time.time()
        self.context = NATIVE
        self.settings = {"waitForIdleTimeout": 10000, "actionAcknowledgmentTimeout": 3000,
                         "scrollAcknowledgmentTimeout": 200, "waitForSelectorTimeout": 10000,
                         "snapshotMaxDepth": 70, "allowInvisibleElements": False,
                         "ignoreUnimportantViews": False, "enableMultiWindows": False}
        content = [n for n in self.nodes if not n.fixed]
        self.max_scroll_y = max([0] + [n.y + n.h - self.height for n in content])
        self.max_scroll_x = max([0] + [n.x + n.w - self.width for n in content])

    # -- geometry
    def rect(self, n):
        if n.fixed:
            return n.x, n.y, n.w, n.h
        return n.x - self.scroll_x, n.y - self.scroll_y, n.w, n.h

    def present(self, n):
        return (time.time() - self.started) * 1000 >= n.appear_after_ms

    def visible(self, n):
        x, y, w, h = self.rect(n)
        return (self.present(n) and w > 0 and h > 0
                and x < self.width and x + w > 0 and y < self.height and y + h > 0)

    def visible_rect(self, n):
        """The on-screen part of the element, as UiAutomator2 reports bounds."""
        x, y, w, h = self.rect(n)
        if not self.visible(n):
            return x, y, w, h
        x1, y1 = max(x, 0), max(y, 0)
        x2, y2 = min(x + w, self.width), min(y + h, self.height)
        return x1, y1, x2 - x1, y2 - y1

    def searchable(self):
        if self.context != NATIVE:
            return []         # a WebView context holds no native elements
        if self.settings.get("allowInvisibleElements"):
            return [n for n in self.nodes if self.present(n)]
        return [n for n in self.nodes if self.visible(n)]

    def node(self, key):
        n = self.by_key.get(key)
        if n is None:
            raise WebDriverError(404, "stale element reference", "The element '%s' does not exist in DOM anymore" % key)
        return n

    def live_node(self, key):
        """The element for an interaction: it must still be on screen (a recycled view is stale)."""
        n = self.node(key)
        if not self.visible(n):
            raise WebDriverError(404, "stale element reference",
                                 "The element '%s' is not on the screen anymore (scrolled away)" % key)
        return n

    # -- content movement
    def move_content(self, dx, dy):
        """Content follows the finger by (dx, dy); returns True when anything moved."""
        nx = min(max(self.scroll_x - dx, 0), self.max_scroll_x)
        ny = min(max(self.scroll_y - dy, 0), self.max_scroll_y)
        moved = (nx, ny) != (self.scroll_x, self.scroll_y)
        self.scroll_x, self.scroll_y = nx, ny
        return moved

    def can_scroll(self, direction):
        return {"down": self.scroll_y < self.max_scroll_y, "up": self.scroll_y > 0,
                "right": self.scroll_x < self.max_scroll_x, "left": self.scroll_x > 0}[direction]

    # -- touches
    def hit(self, x, y):
        under = [n for n in self.nodes if self.visible(n)]
        under = [n for n in under if self.rect(n)[0] <= x < self.rect(n)[0] + self.rect(n)[2]
                 and self.rect(n)[1] <= y < self.rect(n)[1] + self.rect(n)[3]]
        clickable = [n for n in under if n.clickable or n.editable()]
        return (clickable or under or [None])[-1]

    def tap_at(self, x, y, kind="tap"):
        n = self.hit(x, y)
        self.taps.append({"x": int(x), "y": int(y), "kind": kind, "element": n.short_id if n else None,
                          "enabled": n.enabled if n else None})
        if n is not None and not kind.startswith(("longClick", "longPress")):
            self.activate(n)      # a long press does not click

    def tap_node(self, n, kind="click"):
        x, y, w, h = self.visible_rect(n)
        self.taps.append({"x": x + w // 2, "y": y + h // 2, "kind": kind, "element": n.short_id,
                          "enabled": n.enabled})
        self.activate(n)

    def focus(self, n):
        for other in self.nodes:
            other.focused = False
        n.focused = True
        self.keyboard = True

    def activate(self, n):
        if not n.enabled:
            return            # a disabled view swallows the touch
        if n.editable():
            self.focus(n)
        if n.checkable:
            n.checked = not n.checked
        if n.on_tap:
            for target in self.nodes:
                if target.short_id == n.on_tap.get("id"):
                    target.text = n.on_tap.get("text", target.text)

    def type_into(self, n, text):
        for ch in text:
            if ch == "\ue003":                       # backspace
                n.text = n.text[:-1]
            elif ord(ch) >= 0xe000 and ord(ch) <= 0xf8ff:
                continue                             # other WebDriver special keys
            elif not n.max_length or len(n.text) < n.max_length:
                n.text += ch

    def focused(self):
        return next((n for n in self.nodes if n.focused), None)

    # -- page source
    def tree(self):
        root = ET.Element("hierarchy", {"index": "0", "class": "hierarchy", "rotation": "0",
                                        "width": str(self.width), "height": str(self.height)})
        frame = ET.SubElement(root, "android.widget.FrameLayout", self.attrs_of(None, 0))
        for i, n in enumerate(self.searchable()):
            ET.SubElement(frame, n.cls, self.attrs_of(n, i))
        return root

    def attrs_of(self, n, index):
        if n is None:
            return {"index": str(index), "package": self.package, "class": "android.widget.FrameLayout",
                    "text": "", "resource-id": "", "content-desc": "", "enabled": "true",
                    "bounds": "[0,0][%d,%d]" % (self.width, self.height), "displayed": "true"}
        x, y, w, h = self.visible_rect(n)
        return {"index": str(index), "package": self.package, "class": n.cls, "text": n.shown_text(),
                "hint": n.hint, "resource-id": n.resource_id, "content-desc": n.desc,
                "checkable": b(n.checkable), "checked": b(n.checked), "clickable": b(n.clickable),
                "enabled": b(n.enabled), "focusable": b(n.editable() or n.clickable), "focused": b(n.focused),
                "long-clickable": b(n.clickable), "password": b(n.password), "scrollable": "false",
                "selected": "false", "bounds": "[%d,%d][%d,%d]" % (x, y, x + w, y + h),
                "displayed": b(self.visible(n))}

    def source(self):
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>" + ET.tostring(self.tree(), encoding="unicode")

    # -- locators
    def find(self, using, value):
        return [n for n in self.searchable() if self.matches(n, using, value)]

    def matches(self, n, using, value):
        if using == "id":
            return n.resource_id == value or (n.short_id and n.short_id == value)
        if using == "accessibility id":
            return n.desc == value
        raise WebDriverError(400, "invalid argument", "Locator strategy '%s' is not supported" % using)


def b(v):
    return "true" if v else "false"


# ---------------------------------------------------------------- W3C + mobile: commands

class Device:
    """One device, one session at a time; every request runs under the lock."""

    def __init__(self, screen_file):
        self.screen_file = screen_file
        self.lock = threading.RLock()
        self.session_id = None
        self.screen = None

    def new_screen(self):
        with open(self.screen_file, encoding="utf-8") as f:
            spec = json.load(f)
        return (IosScreen if spec.get("platform") == "iOS" else Screen)(spec)

    # -- session
    def create_session(self, body):
        caps = dict((body.get("capabilities") or {}).get("alwaysMatch") or {})
        first = (body.get("capabilities") or {}).get("firstMatch") or [{}]
        caps.update(first[0] if first else {})
        self.session_id = str(uuid.uuid4())
        self.screen = self.new_screen()
        caps.update({"platformName": self.screen.platform, "appium:automationName": self.screen.automation,
                     "appium:deviceScreenSize": "%dx%d" % (self.screen.width, self.screen.height),
                     "appium:appPackage": self.screen.package})
        return {"sessionId": self.session_id, "capabilities": caps}

    def route(self, method, path, body):
        if method == "POST" and path == "/session":
            return self.create_session(body)
        if path == "/stub/taps":
            return self.screen.taps if self.screen else []
        m = re.fullmatch(r"/session/([^/]+)(/.*)?", path)
        if not m or m.group(1) != self.session_id:
            raise WebDriverError(404, "invalid session id", "A session is either terminated or not started")
        sub = m.group(2) or ""
        if method == "DELETE" and sub == "":
            self.session_id, self.screen = None, None
            return None
        for pattern, verb, handler in ROUTES:
            hit = re.fullmatch(pattern, sub)
            if hit and verb == method:
                return handler(self, self.screen, body, *hit.groups())
        raise WebDriverError(404, "unknown command", "The requested resource could not be found: %s %s" % (method, path))

    # -- find
    def find_all(self, s, body):
        return s.find(body.get("using"), body.get("value"))

    def find_one(self, s, body):
        found = self.find_all(s, body)
        if not found:
            raise no_such_element(body.get("using"), body.get("value"))
        return {ELEMENT_KEY: found[0].key}

    # -- W3C actions
    def perform_actions(self, s, body):
        for source in body.get("actions", []):
            kind = source.get("type")
            if kind == "key":
                typed = "".join(a.get("value", "") for a in source.get("actions", []) if a.get("type") == "keyDown")
                target = s.focused()
                if target is None:
                    raise WebDriverError(400, "invalid element state", "No focused element to type into")
                s.type_into(target, typed)
            elif kind == "pointer":
                self.pointer(s, source.get("actions", []))
        return None

    def pointer(self, s, actions):
        x = y = 0
        down_at, held_ms = None, 0
        for a in actions:
            t = a.get("type")
            if t == "pointerMove":
                ox, oy = self.origin(s, a.get("origin", "viewport"), x, y)
                x, y = ox + a.get("x", 0), oy + a.get("y", 0)
                if down_at is not None:
                    held_ms += a.get("duration", 0)
            elif t == "pointerDown":
                down_at, held_ms = (x, y), 0
            elif t == "pause" and down_at is not None:
                held_ms += a.get("duration", 0)
            elif t == "pointerUp" and down_at is not None:
                dx, dy = x - down_at[0], y - down_at[1]
                if abs(dx) < TAP_SLOP_PX and abs(dy) < TAP_SLOP_PX:
                    s.tap_at(x, y, "longPress" if held_ms >= LONG_PRESS_MS else "tap")
                else:
                    s.move_content(dx, dy)
                down_at = None

    def origin(self, s, origin, x, y):
        if origin == "viewport":
            return 0, 0
        if origin == "pointer":
            return x, y
        if isinstance(origin, dict) and ELEMENT_KEY in origin:
            rx, ry, rw, rh = s.visible_rect(s.live_node(origin[ELEMENT_KEY]))
            return rx + rw // 2, ry + rh // 2
        raise WebDriverError(400, "invalid argument", "Unknown pointer origin %r" % (origin,))

    # -- execute/sync with "mobile: ..."
    def execute(self, s, body):
        script = (body.get("script") or "").strip()
        args = body.get("args") or [{}]
        params = args[0] if args and isinstance(args[0], dict) else {}
        if not script.startswith("mobile:"):
            raise WebDriverError(404, "unknown command", "Only 'mobile:' scripts are supported in NATIVE_APP")
        name = script[len("mobile:"):].strip()
        table = IOS_MOBILE if s.platform == "iOS" else MOBILE
        handler = table.get(name)
        if handler is None:
            raise WebDriverError(404, "unknown command",
                                 "Unknown mobile command \"%s\". Only %s commands are supported."
                                 % (name, ", ".join(sorted(table))))
        return handler(self, s, params)


def area_of(s, p):
    """A gesture area: the element's bounds or left/top/width/height, else the whole screen."""
    if p.get("elementId") or p.get("element"):
        return s.visible_rect(s.live_node(p.get("elementId") or p.get("element")))
    if "left" in p:
        return p["left"], p["top"], p["width"], p["height"]
    return 0, 0, s.width, s.height


def point_of(s, p):
    """Gesture point: x/y on screen, relative to the element when elementId is given, else its centre."""
    key = p.get("elementId") or p.get("element")
    if key:
        rx, ry, rw, rh = s.visible_rect(s.live_node(key))
        if "x" in p and "y" in p:
            return rx + p["x"], ry + p["y"]
        return rx + rw // 2, ry + rh // 2
    if "x" not in p or "y" not in p:
        raise WebDriverError(400, "invalid argument", "Either elementId or x and y must be provided")
    return p["x"], p["y"]


FINGER = {"up": (0, -1), "down": (0, 1), "left": (-1, 0), "right": (1, 0)}


def direction_of(p):
    d = str(p.get("direction", "")).lower()
    if d not in FINGER:
        raise WebDriverError(400, "invalid argument", "direction must be one of up, down, left, right")
    return d


def m_click(dev, s, p):
    x, y = point_of(s, p)
    s.tap_at(x, y, "clickGesture")


def m_long_click(dev, s, p):
    x, y = point_of(s, p)
    s.tap_at(x, y, "longClickGesture(%sms)" % p.get("duration", 500))


def m_drag(dev, s, p):
    sx, sy = point_of(s, p) if (p.get("elementId") or "startX" not in p) else (p["startX"], p["startY"])
    s.move_content(p["endX"] - sx, p["endY"] - sy)


def m_swipe(dev, s, p):
    """swipeGesture: the finger travels percent of the area in the direction; content follows it."""
    left, top, w, h = area_of(s, p)
    fx, fy = FINGER[direction_of(p)]
    percent = float(p.get("percent", 0))
    s.move_content(int(fx * w * percent), int(fy * h * percent))


def m_scroll(dev, s, p):
    """scrollGesture: scroll the content toward the direction; returns whether it can scroll further."""
    left, top, w, h = area_of(s, p)
    d = direction_of(p)
    fx, fy = FINGER[d]
    percent = float(p.get("percent", 0))
    s.move_content(-int(fx * w * percent), -int(fy * h * percent))
    return s.can_scroll(d)


def m_hide_keyboard(dev, s, p):
    shown = s.keyboard
    s.keyboard = False
    return shown


def m_keyboard_shown(dev, s, p):
    return s.keyboard


MOBILE = {
    "clickGesture": m_click, "longClickGesture": m_long_click, "dragGesture": m_drag,
    "swipeGesture": m_swipe, "scrollGesture": m_scroll, "hideKeyboard": m_hide_keyboard,
    "isKeyboardShown": m_keyboard_shown,
}


def el_attribute(dev, s, body, key, name):
    n = s.node(key)
    if s.platform == "iOS":
        return s.attribute(n, name)
    values = {"text": n.shown_text(), "resource-id": n.resource_id, "resourceId": n.resource_id,
              "content-desc": n.desc, "contentDescription": n.desc, "class": n.cls, "className": n.cls,
              "hint": n.hint or None, "package": s.package, "enabled": b(n.enabled),
              "clickable": b(n.clickable), "displayed": b(s.visible(n)), "focused": b(n.focused),
              "focusable": b(n.editable() or n.clickable), "password": b(n.password),
              "checkable": b(n.checkable), "checked": b(n.checked), "selected": "false",
              "scrollable": "false", "long-clickable": b(n.clickable)}
    if name == "bounds":
        x, y, w, h = s.visible_rect(n)
        return "[%d,%d][%d,%d]" % (x, y, x + w, y + h)
    return values.get(name)


def el_rect(dev, s, body, key):
    x, y, w, h = s.visible_rect(s.node(key))
    return {"x": x, "y": y, "width": w, "height": h}


def el_click(dev, s, body, key):
    s.tap_node(s.live_node(key))


def el_value(dev, s, body, key):
    n = s.live_node(key)
    text = body.get("text")
    if text is None:
        text = "".join(body.get("value") or [])
    if not n.editable():
        raise WebDriverError(400, "invalid element state", "Cannot set the element to '%s'. "
                             "Did you interact with the correct element?" % text)
    s.focus(n)
    s.type_into(n, text)


def el_clear(dev, s, body, key):
    n = s.live_node(key)
    if not n.editable():
        raise WebDriverError(400, "invalid element state", "Cannot clear the element. "
                             "Did you interact with the correct element?")
    n.text = ""


def set_context(dev, s, body):
    name = body.get("name")
    if name not in [NATIVE] + s.webviews:
        raise WebDriverError(404, "no such context", "No such context found: %s" % name)
    s.context = name


def update_settings(dev, s, body):
    for name, value in (body.get("settings") or {}).items():
        if name in s.settings:          # UiAutomator2 ignores settings it does not know
            s.settings[name] = value


E = r"/element/([^/]+)"
ROUTES = [
    (r"/element", "POST", lambda d, s, body: d.find_one(s, body)),
    (r"/elements", "POST", lambda d, s, body: [{ELEMENT_KEY: n.key} for n in d.find_all(s, body)]),
    (E + r"/text", "GET", lambda d, s, body, k: s.node(k).shown_text()),
    (E + r"/attribute/([^/]+)", "GET", el_attribute),
    (E + r"/rect", "GET", el_rect),
    (E + r"/displayed", "GET", lambda d, s, body, k: s.visible(s.node(k))),
    (E + r"/enabled", "GET", lambda d, s, body, k: s.node(k).enabled),
    (E + r"/click", "POST", el_click),
    (E + r"/value", "POST", el_value),
    (E + r"/clear", "POST", el_clear),
    (r"/window/rect", "GET", lambda d, s, body: {"x": 0, "y": 0, "width": s.width, "height": s.height}),
    (r"/source", "GET", lambda d, s, body: s.source()),
    (r"/actions", "POST", lambda d, s, body: d.perform_actions(s, body)),
    (r"/execute/sync", "POST", lambda d, s, body: d.execute(s, body)),
    (r"/contexts", "GET", lambda d, s, body: [NATIVE] + s.webviews),
    (r"/context", "POST", set_context),
    (r"/appium/settings", "GET", lambda d, s, body: dict(s.settings)),
    (r"/appium/settings", "POST", update_settings),
]


# ---------------------------------------------------------------- iOS (XCUITest driver)

KEYBOARD_HEIGHT = 336
CLASS_CHAIN = re.compile(r"\*\*/(\w+|\*)((?:\[[^\]]*\])*)")


class IosScreen(Screen):
    """The screen as XCUITest shows it. "id" is the accessibility identifier (name), "text" the label or
    the typed value of a text input, "hint" its placeholderValue; rects are whole frames in points. Every
    element is in the tree wherever it is scrolled, except table cells: only the cells on screen exist
    (UITableView reuses them), so a cell below the fold is not found and one scrolled away is stale.
    An element is hittable when its centre is on screen and not under the keyboard; a click on one
    that is not fails as XCUITest's does."""
    platform, automation = "iOS", "XCUITest"

    def __init__(self, spec):
        super().__init__(spec)
        self.settings = {"waitForIdleTimeout": 10, "animationCoolOffTimeout": 2, "snapshotMaxDepth": 50,
                         "customSnapshotTimeout": 15}

    def cell(self, n):
        return n.cls == "XCUIElementTypeCell"

    def visible_rect(self, n):
        return self.rect(n)

    def searchable(self):
        if self.context != NATIVE:
            return []
        return [n for n in self.nodes if self.present(n) and (self.visible(n) or not self.cell(n))]

    def live_node(self, key):
        n = self.node(key)
        return super().live_node(key) if self.cell(n) else n

    def hittable(self, n):
        x, y, w, h = self.rect(n)
        bottom = self.height - (KEYBOARD_HEIGHT if self.keyboard else 0)
        return self.present(n) and 0 <= x + w / 2 < self.width and 0 <= y + h / 2 < bottom

    def tap_node(self, n, kind="click"):
        if not self.hittable(n):
            raise WebDriverError(400, "element not interactable",
                                 "Failed to tap %s '%s': it is not hittable" % (n.cls, n.short_id))
        super().tap_node(n, kind)

    def scroll_into_view(self, n):
        """Moves the content the least that brings the whole element on screen."""
        x, y, w, h = self.rect(n)
        dx = -x if x < 0 else min(0, self.width - (x + w))
        dy = -y if y < 0 else min(0, self.height - (y + h))
        self.move_content(dx, dy)

    def attribute(self, n, name):
        if name == "value":
            if n.editable():
                return n.shown_text()         # the placeholder while empty, bullets in a secure field
            return ("1" if n.checked else "0") if n.checkable else (n.text or None)
        label = n.desc or (None if n.editable() else n.text or None)
        values = {"type": n.cls, "name": n.short_id or None, "label": label,
                  "placeholderValue": n.hint or None, "enabled": b(n.enabled), "visible": b(self.visible(n)),
                  "accessible": b(not n.cls.endswith(("Window", "Other"))), "hittable": b(self.hittable(n)),
                  "focused": b(n.focused), "selected": b(n.checked), "secureTextEntry": b(n.password)}
        return values.get(name)

    # -- page source: XML, and the XCTest debug description
    def attrs_of(self, n, index):
        if n is None:
            return {"type": "XCUIElementTypeApplication", "name": self.package, "label": self.package,
                    "enabled": "true", "visible": "true", "x": "0", "y": "0",
                    "width": str(self.width), "height": str(self.height), "index": str(index)}
        x, y, w, h = self.rect(n)
        keys = ("type", "name", "label", "value", "placeholderValue", "enabled", "visible", "accessible")
        attrs = {k: self.attribute(n, k) for k in keys}
        attrs.update({"x": x, "y": y, "width": w, "height": h, "index": index})
        return {k: str(v) for k, v in attrs.items() if v is not None}

    def tree(self):
        root = ET.Element("AppiumAUT")
        app = ET.SubElement(root, "XCUIElementTypeApplication", self.attrs_of(None, 0))
        for i, n in enumerate(self.searchable()):
            ET.SubElement(app, n.cls, self.attrs_of(n, i))
        return root

    def description(self):
        lines = ["Attributes: Application, pid: 4242, label: '%s'" % self.package, "Element subtree:",
                 " \u2192Application, pid: 4242, label: '%s'" % self.package]
        for n in self.searchable():
            x, y, w, h = self.rect(n)
            line = "    %s, {{%.1f, %.1f}, {%.1f, %.1f}}" % (n.cls[len("XCUIElementType"):], x, y, w, h)
            for key, shown in (("name", "identifier"), ("label", "label"), ("placeholderValue", "placeholderValue"),
                               ("value", "value")):
                if self.attribute(n, key):
                    line += ", %s: '%s'" % (shown, self.attribute(n, key))
            lines.append(line + ("" if n.enabled else ", Disabled") + (", Focused" if n.focused else ""))
        return "\n".join(lines)

    # -- locators
    def find(self, using, value):
        if using == "-ios class chain":
            return self.class_chain(value)
        return super().find(using, value)

    def matches(self, n, using, value):
        if using in ("accessibility id", "id"):
            return n.short_id == value
        raise WebDriverError(400, "invalid argument", "Locator strategy '%s' is not supported" % using)

    def class_chain(self, chain):
        """'**/Type[`predicate`][index]': filters and 1-based indexes (negative from the end) in order."""
        m = CLASS_CHAIN.fullmatch(chain.strip())
        if not m:
            raise WebDriverError(400, "invalid selector", "Unsupported class chain '%s'" % chain)
        found = [n for n in self.searchable() if m.group(1) in ("*", n.cls)]
        for part in re.findall(r"\[([^\]]*)\]", m.group(2)):
            if part.startswith("`"):
                found = [n for n in found if self.predicate(n, part.strip("`"))]
            else:
                i = int(part)
                found = found[i - 1:i] if i > 0 else found[len(found) + i:len(found) + i + 1]
        return found

    def predicate(self, n, expr):
        """NSPredicate conditions 'attr ==|!=|CONTAINS|BEGINSWITH value' joined by AND; true/false read as 1/0."""
        for cond in re.split(r"\s+AND\s+", expr.strip(), flags=re.I):
            m = re.fullmatch(r"(\w+)\s*(==|!=|CONTAINS|BEGINSWITH)\s*(['\"]?)(.*)\3", cond.strip(), re.I)
            if not m:
                raise WebDriverError(400, "invalid selector", "Unsupported predicate '%s'" % expr)
            attr, op, _, want = m.groups()
            have = self.attribute(n, attr) or ""
            have = {"true": "1", "false": "0"}.get(have, have)
            ok = {"==": have == want, "!=": have != want, "CONTAINS": want in have,
                  "BEGINSWITH": have.startswith(want)}[op.upper()]
            if not ok:
                return False
        return True


def i_touch_and_hold(dev, s, p):
    x, y = point_of(s, p)
    s.tap_at(x, y, "touchAndHold(%ss)" % p.get("duration", 1))


def i_drag(dev, s, p):
    """dragFromToForDuration / dragFromToWithVelocity: the content follows the finger."""
    s.move_content(p["toX"] - p["fromX"], p["toY"] - p["fromY"])


def i_swipe(dev, s, p):
    """mobile: swipe: the finger flicks across half the element (or screen) in the direction."""
    left, top, w, h = area_of(s, p)
    fx, fy = FINGER[direction_of(p)]
    s.move_content(fx * w // 2, fy * h // 2)


def i_scroll(dev, s, p):
    """mobile: scroll: with toVisible brings the element on screen, else moves the view one page
    toward the direction (down shows what is below: the finger goes up)."""
    key = p.get("element") or p.get("elementId")
    if key and p.get("toVisible"):
        return s.scroll_into_view(s.live_node(key))
    left, top, w, h = area_of(s, p)
    fx, fy = FINGER[direction_of(p)]
    s.move_content(-fx * w * 4 // 5, -fy * h * 4 // 5)


def i_source(dev, s, p):
    fmt = p.get("format", "xml")
    if fmt not in ("xml", "description"):
        raise WebDriverError(400, "invalid argument", "format must be xml or description")
    return s.description() if fmt == "description" else s.source()


IOS_MOBILE = {
    "tap": m_click, "touchAndHold": i_touch_and_hold, "swipe": i_swipe, "scroll": i_scroll,
    "dragFromToForDuration": i_drag, "dragFromToWithVelocity": i_drag, "source": i_source,
    "scrollToElement": lambda d, s, p: s.scroll_into_view(s.live_node(p.get("elementId"))),
    "hideKeyboard": m_hide_keyboard, "isKeyboardShown": m_keyboard_shown,
}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    disable_nagle_algorithm = True
    device = None

    def handle_any(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw) if raw.strip() else {}
            with self.device.lock:
                value = self.device.route(method, self.path.split("?")[0].rstrip("/") or "/", body)
            status, payload = 200, {"value": value}
        except WebDriverError as e:
            status, payload = e.status, {"value": {"error": e.error, "message": e.message, "stacktrace": ""}}
        except Exception as e:  # a malformed request
            status, payload = 500, {"value": {"error": "unknown error", "message": "%s: %s" % (type(e).__name__, e),
                                              "stacktrace": ""}}
        if status != 200 or self.path.endswith("/execute/sync"):
            sys.stderr.write("appium-stub: %s %s %s -> %s %s\n" % (method, self.path, raw.decode("utf-8", "replace")[:200],
                                                             status, json.dumps(payload)[:200]))
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_DELETE(self):
        self.handle_any("DELETE")

    def log_message(self, fmt, *args):
        sys.stderr.write("appium-stub: %s\n" % (fmt % args))


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: python3 stubs/appium_stub.py PORT SCREEN.json")
    Handler.device = Device(sys.argv[2])
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    sys.stderr.write("appium-stub: listening on 127.0.0.1:%s\n" % sys.argv[1])
    server.serve_forever()


if __name__ == "__main__":
    main()
