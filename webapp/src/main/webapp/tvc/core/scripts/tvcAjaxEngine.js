/*
 * Client side of the XML AJAX engine (AjaxEngine, /tvc-action/ajax), called by the client API that
 * JsGeneratorImpl writes: tvc.ajaxEngine.call(url, enc, service, method, args, callback, async).
 * The call goes as the document AjaxEngine reads,
 *   <ajaxEngine service="S" method="M" return="true"><arg>VALUE</arg>...</ajaxEngine>
 * and the answer <ajaxEngine><return>VALUE</return></ajaxEngine> (or <error type="N">text</error>)
 * comes back decoded. A VALUE is text, <null/>, <array><item>VALUE</item>...</array>,
 * <struct><name>VALUE</name>...</struct> or <xml>element</xml>, as XmlSerializerImpl writes them.
 * Synchronous calls return the value or throw the error text; asynchronous ones call
 * callback(value, true) or callback(errorText, false).
 */
var tvc = window.tvc || (window.tvc = {});
tvc.ajaxEngine = {
    /* The document of a call of method of service with args. */
    request: function(service, method, args) {
        var xml = '<?xml version="1.0" encoding="UTF-8"?><ajaxEngine service="' + tvc.ajaxEngine.esc(service)
            + '" method="' + tvc.ajaxEngine.esc(method) + '" return="true">';
        for (var i = 0; i < args.length; i++) {
            xml += '<arg>' + tvc.ajaxEngine.encode(args[i]) + '</arg>';
        }
        return xml + '</ajaxEngine>';
    },

    call: function(url, enc, service, method, args, callback, async) {
        var xml = tvc.ajaxEngine.request(service, method, args);
        var req = new XMLHttpRequest();
        req.open('POST', url, async);
        // send() encodes a string as UTF-8, whatever the system encoding (enc) is
        req.setRequestHeader('Content-Type', 'text/xml; charset=UTF-8');
        if (async) {
            req.onreadystatechange = function() {
                if (req.readyState == 4) {
                    var r;
                    try {
                        r = tvc.ajaxEngine.answer(req);
                    } catch (e) {
                        (callback || function() {})(e.message, false);
                        return;
                    }
                    (callback || function() {})(r, true);
                }
            };
            req.send(xml);
            return undefined;
        }
        req.send(xml);
        return tvc.ajaxEngine.answer(req);
    },

    answer: function(req) {
        var doc = req.responseXML;
        if (!doc || !doc.documentElement) {
            if (req.status == 204) {
                return null;
            }
            throw new Error('HTTP ' + req.status);
        }
        for (var n = doc.documentElement.firstChild; n; n = n.nextSibling) {
            if (n.nodeName == 'return') {
                return tvc.ajaxEngine.decode(n);
            }
            if (n.nodeName == 'error') {
                throw new Error(n.textContent);
            }
        }
        return null;
    },

    decode: function(e) {
        var text = '';
        for (var n = e.firstChild; n; n = n.nextSibling) {
            if (n.nodeType == 1) {
                if (n.nodeName == 'null') {
                    return null;
                }
                if (n.nodeName == 'array') {
                    var a = [];
                    for (var i = n.firstChild; i; i = i.nextSibling) {
                        if (i.nodeName == 'item') {
                            a.push(tvc.ajaxEngine.decode(i));
                        }
                    }
                    return a;
                }
                if (n.nodeName == 'struct') {
                    var s = {};
                    for (var p = n.firstChild; p; p = p.nextSibling) {
                        if (p.nodeType == 1) {
                            s[p.nodeName] = tvc.ajaxEngine.decode(p);
                        }
                    }
                    return s;
                }
                if (n.nodeName == 'xml') {
                    for (var x = n.firstChild; x; x = x.nextSibling) {
                        if (x.nodeType == 1) {
                            return x;
                        }
                    }
                }
                return null;
            }
            text += n.nodeValue;
        }
        return text;
    },

    encode: function(v) {
        if (v === null || v === undefined) {
            return '<null/>';
        }
        if (v instanceof Array) {
            var a = '<array>';
            for (var i = 0; i < v.length; i++) {
                a += '<item>' + tvc.ajaxEngine.encode(v[i]) + '</item>';
            }
            return a + '</array>';
        }
        if (typeof v == 'object') {
            var s = '<struct>';
            for (var k in v) {
                s += '<' + k + '>' + tvc.ajaxEngine.encode(v[k]) + '</' + k + '>';
            }
            return s + '</struct>';
        }
        return tvc.ajaxEngine.esc(String(v));
    },

    esc: function(s) {
        return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }
};
