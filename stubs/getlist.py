"""Stand-in for the tax office's getlist.php, which can't be had here: a small server on loopback.

It takes its address and the credential pair from the app's own setting (web, userkey and passkey in
src/main/res/values/strings.xml) and its tax objects from sppt.json beside it.
Start it from the project's root: python3 stubs/getlist.py
"""
import base64, json, os, re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse
from xml.etree import ElementTree

here = os.path.dirname(os.path.abspath(__file__))
setting = {s.get('name'): s.text for s in ElementTree.parse(os.path.join(here, '../src/main/res/values/strings.xml')).getroot()}
web = urlparse(setting['web'])
login = 'Basic ' + base64.b64encode((setting['userkey'] + ':' + setting['passkey']).encode()).decode()
with open(os.path.join(here, 'sppt.json')) as f:
    objects = json.load(f)


def row(year):
    jumlah = year['pbbpokok'] + year['denda']
    kuranglebih = jumlah - year['bayar']
    return {'tahun': str(year['tahun']), 'pbbpokok': str(year['pbbpokok']), 'denda': str(year['denda']),
            'jumlah': str(jumlah), 'kuranglebih': str(kuranglebih), 'jatuhtempo': year['jatuhtempo'],
            'status': 'LUNAS' if kuranglebih <= 0 else 'BELUM LUNAS'}


def reply(body):
    try:
        nop = json.loads(body)['nop']
    except (ValueError, KeyError, TypeError):
        return {'hasil': 'Permintaan tidak dapat dibaca'}
    if not re.fullmatch('[0-9]{18}', str(nop)):
        return {'hasil': 'NOP harus terdiri dari 18 digit angka'}
    if nop not in objects:
        return {'hasil': 'nopsalah'}
    return {'hasil': 'sukses', 'nama': objects[nop]['nama'], 'nop': nop, 'data': [row(y) for y in objects[nop]['tahun']]}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != web.path + 'getlist.php':
            return self.send_error(404)
        if self.headers.get('Authorization') != login:
            return self.send_error(401)
        body = json.dumps(reply(self.rfile.read(int(self.headers.get('Content-Length', 0))))).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = ThreadingHTTPServer((web.hostname, web.port), Handler)
print('getlist.php on', setting['web'], flush=True)
server.serve_forever()
