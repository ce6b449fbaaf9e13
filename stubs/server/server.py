#!/usr/bin/env python3
"""Stand-in for the supervisor app's backend (its REST API, the presigned file store, the Firebase Realtime
Database REST reads, Google's Distance Matrix and the Locus location call), for running the app on this machine.

    python3 stubs/server/server.py [--port 8089] [--data stubs/server/data.json]

Binds 127.0.0.1. The app calls absolute URLs on several placeholder hosts; with the Java system property
supervisor.server they all arrive here with path and query kept, so requests are routed by path alone.
The data (supervisors, orders relative to today, tracking devices, the Firebase tree) is read from data.json beside
this file at start; order dates are today + each order's day_offset. What the app sends is kept in memory.
Firebase reads are GET /firebase/<PATH>.json on that tree: EVENTS (task definitions), TASK_FLOW (task ids per move
type), LOCAL_ and INTERCITY_MATERIAL_REQUIREMENTS (CFT bands), LOCAL_ and INTERCITY_PACKING_SPEC.

Test control:
    GET  /_received   everything received so far (events, locations, uploads, payments, ...) as JSON
    POST /_reset      reload data.json and forget everything received and every pending failure
    POST /_fail       {"path_contains": "update_events", "count": 2, "status": 500}: the next 2 matching requests
                      answer that status (default 500) with {"error": "Simulated failure"}
"""

import argparse
import datetime
import json
import math
import os
import re
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
ISO_MS = "%Y-%m-%dT%H:%M:%S.000Z"

lock = threading.RLock()
state = {}


class ApiError(Exception):
    def __init__(self, status, message):
        Exception.__init__(self, message)
        self.status = status
        self.message = message


# ---------------------------------------------------------------------------------------------------------------------
# Data

def utc_iso(moment):
    return moment.astimezone(datetime.timezone.utc).strftime(ISO_MS)


def load_state(data_path):
    with open(data_path, encoding="utf-8") as f:
        data = json.load(f)
    today = datetime.date.today()
    now = datetime.datetime.now().astimezone()
    files = {}
    for order in data["orders"]:
        date = today + datetime.timedelta(days=order.pop("day_offset"))
        hour, minute = (int(part) for part in order["time_slot"].split(":"))
        local_start = datetime.datetime.combine(date, datetime.time(hour, minute)).astimezone()
        order["date"] = date.isoformat()
        order["order_time"] = utc_iso(local_start)
        order["created_at"] = utc_iso(now - datetime.timedelta(days=order.pop("created_days_ago")))
        for due in order["payment_dues"]:
            due.update({"order_id": order["id"], "association_id": order["id"], "association_type": "Order",
                        "discounted_amount": None, "discounted_tax": None, "surge_factor": 1,
                        "payment_enabled": True, "deleted_at": None, "created_at": order["created_at"],
                        "updated_at": order["created_at"], "has_modifiable_surge": False,
                        "collected_by_vendor": None, "invoiceable": True, "payment_record_id": None})
        attachments = []
        for seed in order["file_attachments"]:
            key = "%d/%s" % (order["id"], seed["name"])
            files[key] = make_jpeg(key) if seed["file_type"] == "jpg" else make_mp4(key)
            attachment = {"key": key, "file_type": seed["file_type"], "uploader_name": seed["uploader_name"],
                          "time_of_upload": order["created_at"], "file_size_in_kb": kilobytes(files[key]),
                          "description": seed["description"]}
            if "tags" in seed:
                attachment["tags"] = seed["tags"]
            attachments.append(attachment)
        order["file_attachments"] = attachments
    state.clear()
    state.update({
        "data_path": data_path,
        "supervisors": data["supervisors"],
        "orders": {order["id"]: order for order in data["orders"]},
        "devices": {device["display_number"]: device for device in data["tracking_devices"]},
        "firebase": data["firebase"],
        "files": files,
        "upload_urls": {},
        "next_payment_record": 9001,
        "failures": [],
        "received": {"requests": [], "sign_ins": [], "fcm_targets": [], "events": [], "locations": [],
                     "uploads": [], "payment_links": [], "payment_confirmations": [], "tracker_mappings": [],
                     "locus_locations": []},
    })


def kilobytes(content):
    return max(1, round(len(content) / 1024))


# ---------------------------------------------------------------------------------------------------------------------
# Small files to download: a baseline JPEG of flat 8x8 colour blocks, and an MP4 header with a little media data

def make_jpeg(seed, blocks_wide=8, blocks_high=6):
    base = zlib.crc32(seed.encode())
    blocks = []
    for by in range(blocks_high):
        for bx in range(blocks_wide):
            r = 60 + (base >> 16 & 0x7F)
            g = 40 + (base >> 8 & 0x7F) + 10 * bx
            b = 40 + (base & 0x7F) + 12 * by
            y = 0.299 * r + 0.587 * g + 0.114 * b
            cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b
            cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b
            # A flat block has only its DC coefficient: 8 x (value - 128), quantised by 1.
            blocks.append([int(round(8 * (v - 128))) for v in (y, cb, cr)])
    diffs, previous = [], [0, 0, 0]
    for block in blocks:
        for c in range(3):
            diffs.append(block[c] - previous[c])
            previous[c] = block[c]
    categories = sorted({abs(d).bit_length() for d in diffs})
    # DC table: the n-th used category gets an n-bit code (0, 10, 110, ...); AC table: only end-of-block, code 0.
    dc_codes = {cat: ((1 << (i + 1)) - 2, i + 1) for i, cat in enumerate(categories)}
    bits, nbits = 0, 0
    out = bytearray()

    def put(value, length):
        nonlocal bits, nbits
        bits = (bits << length) | value
        nbits += length
        while nbits >= 8:
            nbits -= 8
            byte = (bits >> nbits) & 0xFF
            out.append(byte)
            if byte == 0xFF:
                out.append(0)

    for d in diffs:
        cat = abs(d).bit_length()
        put(*dc_codes[cat])
        if cat:
            put(d if d > 0 else d + (1 << cat) - 1, cat)
        put(0, 1)
    if nbits:
        put((1 << (8 - nbits)) - 1, 8 - nbits)

    def segment(marker, payload):
        return struct.pack(">BBH", 0xFF, marker, len(payload) + 2) + payload

    counts = bytes(1 if n <= len(categories) else 0 for n in range(1, 17))
    width, height = blocks_wide * 8, blocks_high * 8
    return (b"\xff\xd8"
            + segment(0xE0, b"JFIF\0\x01\x01\x00\x00\x01\x00\x01\x00\x00")
            + segment(0xDB, b"\x00" + b"\x01" * 64)
            + segment(0xC0, struct.pack(">BHHB", 8, height, width, 3) + b"\x01\x11\x00\x02\x11\x00\x03\x11\x00")
            + segment(0xC4, b"\x00" + counts + bytes(categories) + b"\x10\x01" + b"\x00" * 15 + b"\x00")
            + segment(0xDA, b"\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00")
            + bytes(out) + b"\xff\xd9")


def make_mp4(seed):
    def box(kind, payload):
        return struct.pack(">I", len(payload) + 8) + kind + payload
    return (box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41")
            + box(b"free", b"")
            + box(b"mdat", seed.encode() * 64))


# ---------------------------------------------------------------------------------------------------------------------
# Helpers for handlers

def supervisor_from_headers(req):
    token = req.headers.get("authentication-token")
    phone = req.headers.get("phone-number")
    for supervisor in state["supervisors"]:
        if supervisor["authentication_token"] == token and supervisor["phone_number"] == phone:
            return supervisor
    raise ApiError(401, "Invalid authentication token or phone number")


def authorised_supervisor(req, supervisor_id):
    supervisor = supervisor_from_headers(req)
    if supervisor["id"] != int(supervisor_id):
        raise ApiError(401, "Not allowed for this supervisor")
    return supervisor


def own_order(supervisor, order_id):
    try:
        order = state["orders"].get(int(order_id))
    except (TypeError, ValueError):
        order = None
    if order is None or order["supervisor_id"] != supervisor["id"]:
        raise ApiError(404, "Order %s not found" % order_id)
    return order


def order_from_query(req, supervisor):
    return own_order(supervisor, req.query.get("order_id"))


def body_object(req):
    if not isinstance(req.body, dict):
        raise ApiError(422, "A JSON object body is required")
    return req.body


def base_url(req):
    return "http://" + req.headers.get("Host", "127.0.0.1:%d" % req.server.server_port)


def attachment_with_url(req, attachment):
    reply = dict(attachment)
    reply["url"] = base_url(req) + "/files/" + attachment["key"]
    reply["expires_at"] = utc_iso(datetime.datetime.now().astimezone() + datetime.timedelta(hours=1))
    return reply


def received(kind, item):
    state["received"][kind].append(item)


# ---------------------------------------------------------------------------------------------------------------------
# Handlers: each takes the request and the path's match, and answers (status, JSON value) or (status, bytes, type)

def sign_in(req, match):
    body = body_object(req)
    received("sign_ins", {"phone_number": body.get("phone_number")})
    for supervisor in state["supervisors"]:
        if supervisor["phone_number"] == body.get("phone_number") and supervisor["password"] == body.get("password"):
            reply = {key: supervisor[key] for key in ("id", "authentication_token", "phone_number", "name", "email",
                                                      "locus_id", "experience_level")}
            return 200, {"success": True, "supervisor": reply}
    raise ApiError(401, "Invalid phone number or password")


def register_target(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    target = body_object(req).get("target_id")
    received("fcm_targets", {"supervisor_id": supervisor["id"], "target_id": target})
    if not target or target == "nil":
        return 200, {"register_status": False, "errors": ["No target id given"]}
    return 200, {"register_status": True, "errors": []}


def order_summary(order):
    return {"order_id": order["id"], "from_address": order["from_address"]["name"],
            "to_address": order["to_address"]["name"], "move_type": order["move_type"],
            "time_slot": order["time_slot"], "order_time": order["order_time"]}


def orders_for_range(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    try:
        start = datetime.date.fromisoformat(req.query.get("start_date", ""))
        end = datetime.date.fromisoformat(req.query.get("end_date", ""))
    except ValueError:
        raise ApiError(422, "start_date and end_date are required as yyyy-MM-dd")
    if end < start or (end - start).days > 31:
        raise ApiError(422, "The date range must run forward and span at most 31 days")
    days = []
    for n in range((end - start).days + 1):
        date = (start + datetime.timedelta(days=n)).isoformat()
        orders = sorted((o for o in state["orders"].values()
                         if o["supervisor_id"] == supervisor["id"] and o["date"] == date),
                        key=lambda o: o["time_slot"])
        days.append({"date": date, "orders": [order_summary(o) for o in orders]})
    return 200, {"result": {"order": days}}


DETAIL_KEYS = ("id", "order_time", "property_type", "status", "created_at", "source_lift_availability",
               "destination_lift_availability", "time_slot", "move_type", "from_address", "to_address", "order_items",
               "payment_dues", "service_requests", "customer_name", "customer_phone_number", "vendor_name", "CFT",
               "move_manager", "special_instruction", "move_manager_number")


def order_details(req, match):
    order = order_from_query(req, authorised_supervisor(req, match.group(1)))
    return 200, {"result": {key: order[key] for key in DETAIL_KEYS}}


def pending_dues(order):
    return [due for due in order["payment_dues"] if due["status"] == "pending"]


def payment_dues(req, match):
    order = order_from_query(req, authorised_supervisor(req, match.group(1)))
    return 200, {"payment_dues": pending_dues(order), "order_id": order["id"]}


def send_payment_link(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    order = order_from_query(req, supervisor)
    received("payment_links", {"supervisor_id": supervisor["id"], "order_id": order["id"],
                               "customer_phone_number": order["customer_phone_number"]})
    return 200, {"payment_dues": pending_dues(order), "order_id": order["id"]}


def payment_confirmation(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    details = body_object(req).get("payment_details")
    if not isinstance(details, dict) or not isinstance(details.get("payment_dues"), list):
        raise ApiError(422, "payment_details with payment_dues is required")
    order = own_order(supervisor, details.get("order_id"))
    confirmed_ids = {due.get("id") for due in details["payment_dues"] if isinstance(due, dict)}
    dues = [due for due in pending_dues(order) if due["id"] in confirmed_ids]
    if not dues:
        raise ApiError(422, "No pending dues of order %d to confirm" % order["id"])
    record = state["next_payment_record"]
    state["next_payment_record"] += 1
    for due in dues:
        due.update({"status": "paid", "payment_record_id": record,
                    "updated_at": utc_iso(datetime.datetime.now().astimezone())})
    received("payment_confirmations", {"supervisor_id": supervisor["id"], "order_id": order["id"],
                                       "due_ids": [due["id"] for due in dues], "payment_record_id": record,
                                       "amount": round(sum(due["amount"] + due["tax"] for due in dues), 2)})
    return 200, {"payment_record_id": record}


def update_events(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    events = body_object(req).get("event")
    if not isinstance(events, list) or not all(isinstance(e, dict) and e.get("event_name") for e in events):
        raise ApiError(422, "event must be a list of events, each with an event_name")
    for event in events:
        received("events", dict(event, supervisor_id=supervisor["id"]))
    return 200, {"saved": len(events)}


def update_location(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    points = body_object(req).get("location")
    if not isinstance(points, list):
        raise ApiError(422, "location must be a list of points")
    for point in points:
        received("locations", dict(point, supervisor_id=supervisor["id"]))
    return 200, {"saved": len(points)}


def tracking_device(display_number):
    if not display_number:
        raise ApiError(422, "display_number is required")
    device = state["devices"].get(display_number)
    if device is None:
        raise ApiError(404, "Tracking device %s not found" % display_number)
    return device


def map_tracker(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    body = body_object(req)
    device = tracking_device(body.get("display_number"))
    order = own_order(supervisor, body.get("order_id"))
    if device["order_id"] not in (None, order["id"]):
        raise ApiError(409, "Tracking device %s is already mapped to order %d" % (device["display_number"],
                                                                                  device["order_id"]))
    device["order_id"] = order["id"]
    received("tracker_mappings", {"action": "map", "display_number": device["display_number"],
                                  "order_id": order["id"], "supervisor_id": supervisor["id"]})
    return 200, {"message": "Tracking device %s mapped to order %d" % (device["display_number"], order["id"])}


def unmap_tracker(req, match):
    supervisor = authorised_supervisor(req, match.group(1))
    device = tracking_device(body_object(req).get("display_number"))
    if device["order_id"] is None:
        raise ApiError(422, "Tracking device %s is not mapped to any order" % device["display_number"])
    received("tracker_mappings", {"action": "unmap", "display_number": device["display_number"],
                                  "order_id": device["order_id"], "supervisor_id": supervisor["id"]})
    device["order_id"] = None
    return 200, {"message": "Tracking device %s unmapped" % device["display_number"]}


def file_attachments(req, match):
    order = own_order(supervisor_from_headers(req), match.group(1))
    attachments = order["file_attachments"]
    tags = req.query.get("tags")
    if tags is not None:
        wanted = {tag.strip() for tag in tags.strip("[]").split(",") if tag.strip()}
        attachments = [a for a in attachments if wanted & set(a.get("tags") or [])]
    return 200, {"file_attachments": [attachment_with_url(req, a) for a in attachments]}


def presigned_url(req, match):
    supervisor = supervisor_from_headers(req)
    order = own_order(supervisor, match.group(1))
    body = body_object(req)
    if body.get("file_type") not in ("jpg", "mp4"):
        raise ApiError(422, "file_type must be jpg or mp4")
    path = "/uploads/%d/%s.%s" % (order["id"], secrets.token_hex(8), body["file_type"])
    signature = secrets.token_hex(16)
    state["upload_urls"][path] = {"signature": signature, "order_id": order["id"], "file_type": body["file_type"],
                                  "filename": body.get("filename"), "tags": body.get("tags"),
                                  "uploader_name": supervisor["name"]}
    host = req.headers.get("Host", "127.0.0.1:%d" % req.server.server_port)
    port = int(host.rsplit(":", 1)[1]) if ":" in host else 80
    return 200, {"pre_signed_url": {"scheme": "http", "host": host, "port": port, "path": path,
                                    "query": "X-Signature=" + signature, "fragment": None, "opaque": None,
                                    "parser": None, "password": None, "registry": None, "user": None}}


def put_upload(req, match):
    upload = state["upload_urls"].get(req.path)
    if upload is None or req.query.get("X-Signature") != upload["signature"]:
        raise ApiError(403, "The upload URL is not valid")
    if not req.raw_body:
        raise ApiError(422, "The upload is empty")
    if len(req.raw_body) != int(req.headers.get("Content-Length") or len(req.raw_body)):
        raise ApiError(400, "The upload was cut off before its end")
    key = "%s/%s" % (match.group(1), match.group(2))
    state["files"][key] = req.raw_body
    attachment = {"key": key, "file_type": upload["file_type"], "uploader_name": upload["uploader_name"],
                  "time_of_upload": utc_iso(datetime.datetime.now().astimezone()),
                  "file_size_in_kb": kilobytes(req.raw_body), "description": upload["filename"]}
    if upload["tags"] is not None:
        attachment["tags"] = upload["tags"]
    order = state["orders"][upload["order_id"]]
    order["file_attachments"] = [a for a in order["file_attachments"] if a["key"] != key] + [attachment]
    received("uploads", {"key": key, "order_id": upload["order_id"], "tags": upload["tags"],
                         "content_type": req.headers.get("Content-Type"), "size": len(req.raw_body)})
    return 200, b"", "text/plain"


def download_file(req, match):
    content = state["files"].get(match.group(1))
    if content is None:
        raise ApiError(404, "No such file")
    kind = "image/jpeg" if content.startswith(b"\xff\xd8") else "video/mp4" if content[4:8] == b"ftyp" else \
        "application/octet-stream"
    return 200, content, kind


def haversine_metres(origin, destination):
    lat1, lng1, lat2, lng2 = (math.radians(v) for v in origin + destination)
    a = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def distance_text(metres):
    return "%d m" % metres if metres < 1000 else "%.1f km" % (metres / 1000.0)


def duration_text(seconds):
    hours, minutes = seconds // 3600, max(1, round(seconds % 3600 / 60))
    text = "%d min%s" % (minutes, "" if minutes == 1 else "s")
    return ("%d hour%s " % (hours, "" if hours == 1 else "s") + text) if hours else text


def parse_places(text):
    places = []
    for place in (text or "").split("|"):
        lat, lng = (float(part) for part in place.split(","))
        if not (-90 <= lat <= 90 and -180 <= lng <= 180):
            raise ValueError(place)
        places.append((lat, lng))
    return places


def distance_matrix(req, match):
    """Straight-line distance; driving time at 30 km/h, in traffic 30% longer."""
    try:
        origins = parse_places(req.query.get("origins"))
        destinations = parse_places(req.query.get("destinations"))
    except ValueError:
        return 200, {"status": "INVALID_REQUEST", "rows": [], "origin_addresses": [], "destination_addresses": [],
                     "error_message": "origins and destinations must be lat,lng values separated by |"}
    rows = []
    for origin in origins:
        elements = []
        for destination in destinations:
            metres = int(round(haversine_metres(origin, destination)))
            seconds = int(round(metres / (30000 / 3600.0)))
            in_traffic = int(round(seconds * 1.3))
            elements.append({"status": "OK", "distance": {"text": distance_text(metres), "value": metres},
                             "duration": {"text": duration_text(seconds), "value": seconds},
                             "duration_in_traffic": {"text": duration_text(in_traffic), "value": in_traffic}})
        rows.append({"elements": elements})
    return 200, {"status": "OK", "origin_addresses": ["%s,%s" % p for p in origins],
                 "destination_addresses": ["%s,%s" % p for p in destinations], "rows": rows}


def firebase(req, match):
    node = state["firebase"]
    for part in [unquote(p) for p in match.group(1).split("/") if p]:
        if isinstance(node, dict):
            node = node.get(part)
        elif isinstance(node, list) and part.isdigit() and int(part) < len(node):
            node = node[int(part)]
        else:
            node = None
        if node is None:
            break
    return 200, node


def locus_location(req, match):
    received("locus_locations", body_object(req))
    return 200, {}


def show_received(req, match):
    return 200, state["received"]


def reset(req, match):
    load_state(state["data_path"])
    return 200, {"reset": True}


def add_failure(req, match):
    body = body_object(req)
    if not body.get("path_contains"):
        raise ApiError(422, "path_contains is required")
    state["failures"].append({"path_contains": body["path_contains"], "count": int(body.get("count", 1)),
                              "status": int(body.get("status", 500))})
    return 200, {"failures": state["failures"]}


ROUTES = [
    ("POST", r"/supervisors/sign_in\.json", sign_in),
    ("POST", r"/supervisors/(\d+)/register_target_id\.json", register_target),
    ("GET", r"/supervisors/(\d+)/get_order_list_for_date_range\.json", orders_for_range),
    ("GET", r"/supervisors/(\d+)/get_assigned_order_details\.json", order_details),
    ("GET", r"/supervisors/(\d+)/get_order_payment_dues\.json", payment_dues),
    ("GET", r"/supervisors/(\d+)/send_payment_link", send_payment_link),
    ("POST", r"/supervisors/(\d+)/payment_confirmation\.json", payment_confirmation),
    ("POST", r"/supervisors/(\d+)/update_events\.json", update_events),
    ("POST", r"/supervisors/(\d+)/update_location", update_location),
    ("POST", r"/supervisors/(\d+)/map_tracking_device_to_order\.json", map_tracker),
    ("POST", r"/supervisors/(\d+)/unmap_tracking_device_from_order\.json", unmap_tracker),
    ("GET", r"/orders/(\d+)/get_file_attachment_urls", file_attachments),
    ("POST", r"/orders/(\d+)/get_presigned_url_post", presigned_url),
    ("PUT", r"/uploads/(\d+)/([0-9a-f]+\.(?:jpg|mp4))", put_upload),
    ("GET", r"/files/(\d+/[^/]+)", download_file),
    ("GET", r"/maps/api/distancematrix/json", distance_matrix),
    ("POST", r"/maps/api/distancematrix/json", distance_matrix),
    ("GET", r"/firebase/(.*)\.json", firebase),
    ("POST", r"/v1/client/[^/]+/user/[^/]+/location", locus_location),
    ("GET", r"/_received", show_received),
    ("POST", r"/_reset", reset),
    ("POST", r"/_fail", add_failure),
]


# ---------------------------------------------------------------------------------------------------------------------
# HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def do_PUT(self):
        self.handle_request("PUT")

    def handle_request(self, method):
        parts = urlsplit(self.path)
        self.query = {key: values[0] for key, values in parse_qs(parts.query).items()}
        self.path = parts.path
        self.raw_body = self.read_body()
        try:
            self.body = json.loads(self.raw_body) if self.raw_body and not self.path.startswith("/uploads/") else None
        except ValueError:
            self.body = None
        with lock:
            if not self.path.startswith("/_"):
                state["received"]["requests"].append("%s %s" % (method, self.path))
            try:
                reply = self.route(method)
            except ApiError as error:
                reply = error.status, {"error": error.message}
            status, value = reply[0], reply[1]
            content_type = reply[2] if len(reply) > 2 else "application/json; charset=utf-8"
            content = value if isinstance(value, bytes) else json.dumps(value).encode()
        self.send(status, content, content_type)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            length = int(self.headers.get("Content-Length") or 0)
            return self.rfile.read(length) if length else b""
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0].strip(), 16)
            if size == 0:
                while self.rfile.readline().strip():
                    pass
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def route(self, method):
        for failure in state["failures"]:
            if failure["path_contains"] in self.path and not self.path.startswith("/_"):
                failure["count"] -= 1
                if failure["count"] <= 0:
                    state["failures"].remove(failure)
                raise ApiError(failure["status"], "Simulated failure")
        path_known = False
        for route_method, pattern, handler in ROUTES:
            match = re.fullmatch(pattern, self.path)
            if match:
                path_known = True
                if route_method == method:
                    return handler(self, match)
        if path_known:
            raise ApiError(405, "%s is not allowed on %s" % (method, self.path))
        raise ApiError(404, "No route for %s %s" % (method, self.path))

    def send(self, status, content, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(content)))
        self.end_headers()
        self.wfile.write(content)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the supervisor app's backend.")
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()
    load_state(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Backend stand-in on http://127.0.0.1:%d (data: %s)" % (args.port, args.data), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
