# Stand-in for the payment server that the app talks to: members, balances and queued
# transactions kept in memory, data from data.json beside it. It is not the real server;
# it executes no payments. Usage: python3 stubs/server.py PORT  (listens on 127.0.0.1:PORT)
import json, os, sys, secrets, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs

DIR = os.path.dirname(os.path.abspath(__file__))
D = json.load(open(os.path.join(DIR, 'data.json')))
M, T, LOCK = {}, [], threading.Lock()

def num(v):
    try: return int(str(v).strip())
    except ValueError: return None

def member(q):
    m = M.get(str(q.get('user', '')).strip())
    if not m: raise KeyError('Nomor belum terdaftar')
    if m['password'] != str(q.get('password', '')): raise KeyError('PIN salah')
    return m

def keyed(q):
    m = member(q)
    if str(q.get('key', '')) != m['key'][::-1]: raise KeyError('Key salah')
    return m

def answer(q, host):
    c = q.get('command')
    if c == 'XIKLANBARISX': return D['berita']
    if c == 'XIKLANGAMBARX': return ['http://%s/gambar/%s' % (host, g) for g in D['gambar']]
    if c == 'XPDAMX': return D['pdam']
    if c == 'XKURSX': return D['kurs']
    if c == 'XDAFTARX':
        u, p = str(q.get('user', '')).strip(), str(q.get('password', ''))
        if not u or not p: raise KeyError('Nomor dan PIN harus diisi')
        if u not in M:
            M[u] = dict(user=u, password=p, key=secrets.token_hex(4), saldo=0, hak=dict(D['hak']), nama='', alamat='', kodepos='')
        m = member(q)
        return {'key': m['key'], 'cs': D['cs'], 'produk': D['produk']}
    if c == 'XSALDOX':
        m = member(q)
        return dict(m['hak'], saldo=m['saldo'])
    mine = lambda m: [t for t in T if t['user'] == m['user']]
    if c == 'XJADWALX':
        return {'jumlah': sum(t['status'] == 'pending' for t in mine(member(q)))}
    if c == 'XTRXX':
        m = keyed(q)
        if q.get('jenis') == 'histori':
            s = '\n'.join('%(idtrx)s %(perintah)s %(tujuan)s %(nominal)d %(status)s' % t for t in mine(m))
            return {'pesan': s or 'Belum ada transaksi'}
        t = dict(user=m['user'], idtrx='T%d' % (len(T) + 1), perintah=str(q.get('perintah', '')),
                 tujuan=str(q.get('tujuan', '')), nominal=num(q.get('nominal', '')) or 0, status='pending')
        T.append(t)
        return {'idtrx': t['idtrx'], 'status': 'pending', 'pesan': 'Transaksi %(perintah)s ke %(tujuan)s sedang diproses' % t}
    if c == 'XSTATUSX':
        m = member(q)
        t = next((t for t in mine(m) if t['idtrx'] == str(q.get('idtrx', ''))), None)
        if not t: raise KeyError('Transaksi tidak ditemukan')
        if t['status'] == 'pending':
            t['status'] = 'sukses' if m['saldo'] >= t['nominal'] else 'gagal'
            if t['status'] == 'sukses': m['saldo'] -= t['nominal']
        return {'status': t['status'], 'pesan': 'Transaksi %(idtrx)s %(perintah)s ke %(tujuan)s %(status)s' % t}
    if c == 'XDEPOSITX':
        m, n = keyed(q), num(q.get('nominal', ''))
        if not n or n <= 0: raise KeyError('Nominal tidak valid')
        m['saldo'] += n
        return {'pesan': 'Deposit %d berhasil, saldo %d' % (n, m['saldo'])}
    if c == 'XPROFILX':
        m = member(q)
        for f in ('nama', 'alamat', 'kodepos'):
            if f in q: m[f] = str(q[f])
        return {f: m[f] for f in ('nama', 'alamat', 'kodepos')}
    raise KeyError('Perintah tidak dikenal')

class H(BaseHTTPRequestHandler):
    def log_message(self, *a): pass

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path.split('?')[0][len('/gambar/'):]
        if self.path.startswith('/gambar/') and name in D['gambar']:
            return self.send(200, open(os.path.join(DIR, 'gambar', name), 'rb').read(), 'image/png')
        self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace')
        if self.path.split('?')[0] == '/tora/torapost/login.php':
            f = {k: v[0] for k, v in parse_qs(raw).items()}
            ok = f.get('login') == 'login' and f.get('Username') and f.get('Password')
            return self.send(200, (('login OK: ' + f['Username']) if ok else 'login gagal').encode(), 'text/plain; charset=utf-8')
        try:
            q = json.loads(raw)
            if not isinstance(q, dict): raise ValueError
        except ValueError:
            r = {'error': 'Permintaan bukan JSON'}
        else:
            with LOCK:
                try: r = answer(q, self.headers.get('Host', '127.0.0.1'))
                except KeyError as e: r = {'error': e.args[0]}
        self.send(200, json.dumps(r).encode(), 'application/json; charset=utf-8')

if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), H).serve_forever()
