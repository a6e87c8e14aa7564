#!/usr/bin/env python3
"""Stand-in for the commerce backend, which can't be had here.

An HTTP server on 127.0.0.1 that keeps the shop in memory, seeded from a JSON file, and computes
every answer from its data and the request. Replies are {"isSuccess": true, "dataResponse": ...}
or, with HTTP 400, {"isSuccess": false, "errorResponse": {"errorLanguageVar": <text key>}}.
GET /stub/state shows the whole state; POST /stub/state replaces the top-level keys it is given.

Usage: python3 stubs/commerce_stub.py SEED.json [PORT]   (prints "PORT <n>" once it listens)
"""
import datetime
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


def find(items, item_id, error):
    for item in items:
        if item['id'] == item_id:
            return item
    raise ApiError(error)


def variant_view(state, product, variant, host):
    """A variant as the app reads it, with its product's summary and its image URL."""
    summary = {k: product[k] for k in ('id', 'title', 'collections')}
    image = variant.get('image', product.get('image'))
    return dict(variant, product=summary, media={'url': host + image} if image else None)


def product_view(state, product, host):
    return dict(product, variants=[variant_view(state, product, v, host) for v in product['variants']])


def find_variant(state, variant_id):
    for product in state['products']:
        for variant in product['variants']:
            if variant['id'] == variant_id:
                return product, variant
    raise ApiError('shopErrorProductNotFound')


@route('GET', r'catalog/[^/]+/collection/([^/]+)/products/')
def collection_products(state, body, host, collection_id):
    return [product_view(state, p, host) for p in state['products'] if collection_id in p['collections']]


@route('GET', r'catalog/[^/]+/product/([^/]+)/')
def product(state, body, host, product_id):
    return product_view(state, find(state['products'], product_id, 'shopErrorProductNotFound'), host)


def bag_view(state, host):
    items = []
    for line in state['bag']:
        product, variant = find_variant(state, line['variant_id'])
        items.append({'variant': variant_view(state, product, variant, host), 'quantity': line['quantity']})
    subtotal = sum(i['variant']['price'] * i['quantity'] for i in items)
    return {'items': items, 'subtotalValue': round(subtotal, 2)}


@route('GET', r'bag/[^/]+/')
def bag(state, body, host):
    return bag_view(state, host)


@route('POST', r'bag/[^/]+/add/')
def add_to_bag(state, body, host):
    product, variant = find_variant(state, body['variant_id'])
    quantity = int(body['quantity'])
    line = next((l for l in state['bag'] if l['variant_id'] == variant['id']), None)
    held = line['quantity'] if line else 0
    if quantity < 1 or (variant['stock'] != -1 and held + quantity > variant['stock']):
        raise ApiError('shopErrorNotEnoughStock')
    if line:
        line['quantity'] += quantity
    else:
        state['bag'].append({'variant_id': variant['id'], 'quantity': quantity})
    return bag_view(state, host)


@route('GET', r'shop/[^/]+/infos/')
def shop_infos(state, body, host):
    return state['shop']


@route('GET', r'geo/[^/]+/countries/')
def countries(state, body, host):
    return [{'countryName': c['countryName'], 'countryCode': c['countryCode']} for c in state['countries']]


@route('GET', r'geo/[^/]+/country/([^/]+)/states/')
def states(state, body, host, country_code):
    country = next((c for c in state['countries'] if c['countryCode'] == country_code), {})
    return [{'regionName': r['regionName'], 'regionCode': r['regionCode']} for r in country.get('states', [])]


@route('GET', r'geo/[^/]+/country/([^/]+)/zip/([^/]+)/state/')
def zip_state(state, body, host, country_code, zipcode):
    """The state whose zip prefixes start the zip code, or None."""
    country = next((c for c in state['countries'] if c['countryCode'] == country_code), {})
    return next((r['regionCode'] for r in country.get('states', [])
                 if any(zipcode.startswith(p) for p in r['zipPrefixes'])), None)


def price_text(price):
    return 'free' if not price else '€%.2f' % price


def method_view(method, slot):
    return {'id': method['id'], 'shippingType': method['type'], 'titleWithPrice': '%s - %s' % (method['title'], price_text(method['price'])),
            'descriptionWithDelivery': method.get('description'), 'selectedDeliverySlot': slot}


ADDRESS_FIELDS = ('street', 'zipcode', 'city', 'country')


def order_view(state, host):
    """The order kept in the state, with its lines and prices computed from the bag; it offers every
    shipping method of the shop whatever the address (paying checks the address a delivery needs),
    and its method is the one chosen, else the first."""
    bag = bag_view(state, host)
    order = dict(state['order'])
    order['items'] = bag['items']
    order['subtotal'] = bag['subtotalValue']
    methods = state['shippingMethods']
    method = next((m for m in methods if m['id'] == order.get('shippingMethodId')), methods[0] if methods else None)
    order['availableShippingMethods'] = [method_view(m, None) for m in methods]
    order['shippingMethodId'] = method and method['id']
    order['shippingType'] = method and method['type']
    order['shippingMethod'] = method and method_view(method, order.get('deliverySlot') if order.get('deliverySlotMethodId') == method['id'] else None)
    order['shippingCost'] = method['price'] if method else 0.0
    order['availablePaymentMethods'] = {'services': state['paymentMethods']}
    order['discount'] = min(state['promotions'].get(order.get('promoCode'), 0), order['subtotal'])
    order['total'] = round(order['subtotal'] + order['shippingCost'] - order['discount'], 2)
    rate = state['shop'].get('tax_rate', 0)
    order['pricingDetails'] = {'taxAmount': round(order['total'] - order['total'] / (1 + rate), 2),
                               'shipping': {'tax_amount': round(order['shippingCost'] - order['shippingCost'] / (1 + rate), 2)}}
    return order


@route('GET', r'checkout/[^/]+/order/')
def checkout_order(state, body, host):
    return order_view(state, host)


ORDER_FIELDS = ('phone', 'company', 'vatNumber', 'customerNote', 'firstName', 'lastName', 'email')


@route('POST', r'checkout/[^/]+/order/update/')
def update_order(state, body, host):
    state['order'].update({k: v for k, v in body.items() if k in ORDER_FIELDS})
    return order_view(state, host)


@route('POST', r'checkout/[^/]+/order/coupon/')
def apply_coupon(state, body, host):
    code = body.get('code') or None
    if code is not None and code not in state['promotions']:
        raise ApiError('shopErrorPromoCodeInvalid')
    state['order']['promoCode'] = code
    return order_view(state, host)


@route('POST', r'checkout/[^/]+/order/addresses/')
def update_addresses(state, body, host):
    """The addresses; a company or VAT number given with the billing address is the order's."""
    differs = bool(body.get('shippingDiffers'))
    state['order'].update(billingAddress=body.get('billingAddress'), shippingDiffers=differs,
                          shippingAddress=body.get('shippingAddress') if differs else body.get('billingAddress'))
    state['order'].update({k: v for k, v in (body.get('billingAddress') or {}).items() if k in ('company', 'vatNumber') and v})
    return order_view(state, host)


@route('POST', r'checkout/[^/]+/order/shippingmethod/')
def set_shipping_method(state, body, host):
    find(state['shippingMethods'], body.get('shippingMethodId'), 'shopErrorShippingMethodUnavailable')
    state['order']['shippingMethodId'] = body['shippingMethodId']
    return order_view(state, host)


@route('GET', r'checkout/[^/]+/order/shippingmethod/([^/]+)/slots/')
def delivery_slots(state, body, host, method_id):
    """The method's slots; days are given as offsets from today."""
    today = datetime.date.today()
    return [{'date': str(today + datetime.timedelta(days=s['day'])), 'startTime': s['startTime'], 'endTime': s['endTime'],
             'available': s['available']} for s in find(state['shippingMethods'], method_id, 'shopErrorShippingMethodUnavailable').get('slots', [])]


@route('POST', r'checkout/[^/]+/order/deliveryslot/')
def set_delivery_slot(state, body, host):
    order = order_view(state, host)
    slot = body.get('slot') or {}
    if slot not in delivery_slots(state, {}, host, order['shippingMethodId']) or not slot['available']:
        raise ApiError('shopErrorNoDeliverySlotsAvailable')
    state['order'].update(deliverySlot=slot, deliverySlotMethodId=order['shippingMethodId'])
    return order_view(state, host)


def customer_view(customer):
    """A customer as the app reads it: everything but the password."""
    return {k: v for k, v in customer.items() if k != 'password'}


def session_customer(state):
    """The customer logged in last (the replacement serves one app at a time)."""
    customer = next((c for c in state['customers'] if c['email'] == state.get('session')), None)
    if customer is None:
        raise ApiError('userErrorNotLoggedIn')
    return customer


def start_session(state, customer):
    """Logs the customer in; the current order takes their names, email and first (default) address."""
    state['session'] = customer['email']
    order = state['order']
    order.update(firstName=customer.get('firstName'), lastName=customer.get('lastName'), email=customer['email'])
    if customer.get('addresses'):
        order.update(billingAddress=customer['addresses'][0], shippingAddress=customer['addresses'][0], shippingDiffers=False)
    return customer_view(customer)


@route('POST', r'user/[^/]+/login/')
def login(state, body, host):
    customer = next((c for c in state['customers'] if c['email'] == body.get('email')), None)
    if customer is None or customer['password'] != body.get('password'):
        raise ApiError('loginErrorWrongCredentials')
    return start_session(state, customer)


@route('POST', r'user/[^/]+/signup/')
def signup(state, body, host):
    """A new account, named after the order's billing address, which it keeps."""
    if any(c['email'] == body.get('email') for c in state['customers']):
        raise ApiError('signupErrorEmailTaken')
    if len(body.get('password') or '') < 8:
        raise ApiError('passwordLengthError')
    billing = state['order'].get('billingAddress') or {}
    customer = {'email': body['email'], 'password': body['password'], 'firstName': billing.get('firstName'),
                'lastName': billing.get('lastName'), 'addresses': [billing] if billing else [], 'orders': []}
    state['customers'].append(customer)
    return start_session(state, customer)


@route('GET', r'user/[^/]+/customer/')
def customer(state, body, host):
    return customer_view(session_customer(state))


@route('GET', r'user/[^/]+/orders/')
def customer_orders(state, body, host):
    return session_customer(state).get('orders', [])


def buyer_email(order):
    """The guest's email, typed with the billing address, or the logged-in customer's."""
    return (order.get('billingAddress') or {}).get('email') or order.get('email')


def payable_order(state, host, order_id):
    """The order, once it can be paid: lines, a full billing address with an email (only the names
    and email for a store pickup), and a shipping method."""
    order = order_view(state, host)
    if order['id'] != order_id:
        raise ApiError('shopErrorOrderNotFound')
    billing = dict(order.get('billingAddress') or {}, email=buyer_email(order))
    if not order['items'] or not order['shippingMethodId'] or \
            not all(billing.get(k) for k in ('firstName', 'lastName', 'email') + (() if order['shippingType'] == 'PICKUP' else ADDRESS_FIELDS)):
        raise ApiError('shopErrorOrderNotReady')
    return order


def paid(state, order, status, **payment):
    """Records the paid order (with its payment data), empties the bag and starts a new order."""
    number = str(1001 + len(state['orders']))
    state['orders'].append(dict(order, orderNum=number, status=status, **payment))
    state['bag'] = []
    state['order'] = {'id': 'o%d' % (len(state['orders']) + 1), 'billingAddress': None, 'shippingAddress': None}
    return {'orderNum': number, 'email': buyer_email(order), 'status': status}


@route('POST', r'payment/[^/]+/order/([^/]+)/pay/')
def pay(state, body, host, order_id):
    """Sandbox payments are paid at once; offline ones are reserved until their ticket is paid; a card is
    charged through the token the card service made of it, recording whether the buyer asked to save it."""
    order = payable_order(state, host, order_id)
    service = body.get('service')
    if service == 'stripe' and service in state['paymentMethods'] and body.get('token'):
        return paid(state, order, 'SUCCESS', service=service, token=body['token'], saveCard=bool(body.get('saveCard')))
    if service not in state['paymentMethods'] or service not in ('sandbox', 'offline'):
        raise ApiError('shopErrorPaymentFailed')
    return paid(state, order, 'OFFLINEPAYMENT' if service == 'offline' else 'SUCCESS', service=service)


@route('POST', r'payment/[^/]+/order/([^/]+)/mercadopago/start/')
def mercadopago_start(state, body, host, order_id):
    """Opens a MercadoPago checkout (preference) for the order; MercadoPago's page sends the buyer back to back_url."""
    payable_order(state, host, order_id)
    if 'mercadopago' not in state['paymentMethods']:
        raise ApiError('shopErrorPaymentFailed')
    preference = 'pref-%s-%d' % (order_id, len(state['preferences']) + 1)
    state['preferences'][preference] = {'orderId': order_id, 'back_url': body.get('back_url')}
    return {'checkoutUrl': 'https://www.mercadopago.com/checkout/v1/redirect?pref_id=' + preference}


@route('POST', r'payment/[^/]+/order/([^/]+)/mercadopago/executePayment/')
def mercadopago_execute(state, body, host, order_id):
    """Records what MercadoPago reported for the order's preference: approved is paid, pending waits for its ticket."""
    order = payable_order(state, host, order_id)
    preference = state['preferences'].get(body.get('preference_id')) or {}
    status = {'approved': 'SUCCESS', 'pending': 'OFFLINEPAYMENT'}.get(body.get('collection_status'))
    if preference.get('orderId') != order_id or not status:
        raise ApiError('shopErrorPaymentFailed')
    return paid(state, order, status, service='mercadopago', collection_id=body.get('collection_id'),
                payment_type=body.get('payment_type'), preference_id=body.get('preference_id'))


@route('POST', r'payment/[^/]+/order/([^/]+)/paypal/createPayment/')
def paypal_create(state, body, host, order_id):
    """Creates the order's PayPal payment; PayPal's approval page sends the buyer back to return_url."""
    payable_order(state, host, order_id)
    if 'paypal' not in state['paymentMethods']:
        raise ApiError('shopErrorPaymentFailed')
    payment_id = 'PAYID-%s-%d' % (order_id, len(state['paypalPayments']) + 1)
    state['paypalPayments'][payment_id] = {'orderId': order_id, 'return_url': body.get('return_url')}
    return {'checkoutUrl': 'https://www.paypal.com/checkoutnow?token=' + payment_id}


@route('POST', r'payment/[^/]+/order/([^/]+)/paypal/executePayment/')
def paypal_execute(state, body, host, order_id):
    """Pays the order with the PayPal payment its buyer approved (the payer id is PayPal's)."""
    order = payable_order(state, host, order_id)
    payment = state['paypalPayments'].get(body.get('payment_id')) or {}
    if payment.get('orderId') != order_id or not body.get('payer_id'):
        raise ApiError('shopErrorPaymentFailed')
    return paid(state, order, 'SUCCESS', service='paypal', payment_id=body['payment_id'], payer_id=body['payer_id'])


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
    for key in ('collections', 'products', 'bag', 'customers', 'orders', 'shippingMethods', 'paymentMethods'):
        state.setdefault(key, [])
    state.setdefault('forms', {})
    state.setdefault('preferences', {})
    state.setdefault('paypalPayments', {})
    return state


if __name__ == '__main__':
    STATE = load(sys.argv[1])
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    print('PORT', server.server_address[1], flush=True)
    server.serve_forever()
