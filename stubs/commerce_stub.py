#!/usr/bin/env python3
"""Stand-in for the commerce backend, which can't be had here.

An HTTP server on 127.0.0.1 that keeps the shop in memory, seeded from a JSON file, and computes
every answer from its data and the request. Replies are {"isSuccess": true, "dataResponse": ...}
or, with HTTP 400, {"isSuccess": false, "errorResponse": {"errorLanguageVar": <text key>}}.
GET /stub/state shows the whole state; POST /stub/state replaces the top-level keys it is given.

Usage: python3 stubs/commerce_stub.py SEED.json [PORT]   (prints "PORT <n>" once it listens)
"""
import json
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

API = '/commerceapi/v1.3/front/'
HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = []
LOCK = threading.Lock()


class ApiError(Exception):
    def __init__(self, language_var):
        super().__init__(language_var)
        self.language_var = language_var


def route(method, pattern):
    def register(handler):
        ROUTES.append((method, re.compile('^' + API + pattern + '$'), handler))
        return handler
    return register


@route('GET', r'catalog/[^/]+/collections/')
def collections(state, body, host):
    return [dict(c, image=host + c['image']) for c in state['collections']]


@route('POST', r'forms/[^/]+/section/([^/]+)/')
def submit_form(state, body, host, section_id):
    state['forms'].setdefault(section_id, []).append(body)
    return {'received': True}


class Handler(BaseHTTPRequestHandler):
    def _send(self, code, payload, content_type='application/json'):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def _body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return json.loads(self.rfile.read(length) or b'{}') if length else {}

    def _handle(self, method):
        path = self.path.split('?')[0]
        with LOCK:
            if path == '/stub/state':
                if method == 'POST':
                    STATE.update(self._body())
                return self._send(200, STATE)
            if path.startswith('/images/'):
                name = os.path.basename(path)
                with open(os.path.join(HERE, 'images', name), 'rb') as f:
                    return self._send(200, f.read(), 'image/png')
            for route_method, pattern, handler in ROUTES:
                match = pattern.match(path)
                if route_method == method and match:
                    try:
                        data = handler(STATE, self._body(), 'http://' + self.headers['Host'], *match.groups())
                        return self._send(200, {'isSuccess': True, 'dataResponse': data})
                    except ApiError as e:
                        return self._send(400, {'isSuccess': False, 'errorResponse': {'errorLanguageVar': e.language_var}})
        self._send(404, {'isSuccess': False, 'errorResponse': {'errorLanguageVar': None}})

    def do_GET(self):
        self._handle('GET')

    def do_POST(self):
        self._handle('POST')

    def log_message(self, *args):
        pass


def load(seed_path):
    with open(seed_path) as f:
        state = json.load(f)
    state.setdefault('collections', [])
    state.setdefault('forms', {})
    return state


if __name__ == '__main__':
    STATE = load(sys.argv[1])
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    print('PORT', server.server_address[1], flush=True)
    server.serve_forever()
