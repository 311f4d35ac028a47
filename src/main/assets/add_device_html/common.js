/* Shared by the pages: the native bridge, the page parameters and JSONP calls to the server. */
var P = {};
function nat(name, param, cb) {
  if (window.McldActivityNativeJS) McldActivityNativeJS.callNative(name, param || '', cb || '');
}
function $(id) { return document.getElementById(id); }
function show(t) { $('msg').innerHTML = t; }
/* Native answers get_native_param by calling on_param('<json>'); UserFeedback hands a script object
   literal ({language:"..",feedback_srv:"..",...}) instead, read once its bare keys are quoted. */
function on_param(s) { try { P = JSON.parse(s); } catch (e) { P = literal(s); } if (window.ready) ready(); }
function literal(s) { try { return JSON.parse(s.replace(/([{,]\s*)([A-Za-z_]\w*)\s*:/g, '$1"$2":')); } catch (e) { return {}; } }
function params(name) { nat('get_native_param', name, 'on_param'); }
/* GET <srv>/<type>.js?hfrom_handle=N&d... ; the server answers cb({type, data}). */
var seq = 0, busy = null;
function req(type, data, done, at) {
  var q = 'hfrom_handle=' + (++seq) + '&dsess=1&dsess_sid=' + encodeURIComponent(P.sid || '') +
    '&dsess_sn=' + encodeURIComponent(data.sn || P.device_id || '');
  for (var k in data) q += '&d' + k + '=' + encodeURIComponent(data[k]);
  busy = done;
  var s = document.createElement('script');
  s.src = (at || P.srv) + '/' + type + '.js?' + q;
  s.onerror = function () { done({result: 'err.network'}); };
  document.body.appendChild(s);
}
/* The same to the mall (P.mall_srv), naming the buyer by the user name and password handed over. */
function mall(type, data, done) { data.username = P.username; data.password = P.password; req(type, data, done, P.mall_srv + '/mall'); }
function cb(r) { var d = busy; busy = null; if (d) d((r && r.data) || {}); }
var index = { get_connect_router: function () {}, get_native_param: function (s) { on_param(s); } };
function page_restart() { location.reload(); }
function back_click() { nat('native_back', '', ''); }
