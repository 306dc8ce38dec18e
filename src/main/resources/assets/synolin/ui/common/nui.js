// Shared bridge of the web menus: queries go to Java through window.cefQuery, and Java posts
// {__devthat:true, type, data} envelopes (client/nui/Nui.java). Also small DOM helpers.
(function () {
    var m = /menuId=([^&]*)/.exec(location.hash);
    var menuId = m ? decodeURIComponent(m[1]) : '';
    var handlers = {};
    var icons = {};

    function add(e, c) {
        if (c == null || c === false) return;
        if (Array.isArray(c)) c.forEach(function (x) { add(e, x); });
        // Minecraft colour codes (§x) are dropped from every text.
        else e.appendChild(c.nodeType ? c : document.createTextNode(String(c).replace(/§./g, '')));
    }

    // h('button', {class: 'x', onclick: fn}, 'texte', [enfants]...)
    function h(tag, attrs) {
        var e = document.createElement(tag);
        for (var k in attrs || {}) {
            var v = attrs[k];
            if (v == null || v === false) continue;
            if (k.slice(0, 2) === 'on') e.addEventListener(k.slice(2), v);
            else if (k === 'value') e.value = v;
            else if (k === 'checked') e.checked = true;
            else e.setAttribute(k, v === true ? '' : v);
        }
        for (var i = 2; i < arguments.length; i++) add(e, arguments[i]);
        return e;
    }

    var N = window.NUI = {
        menuId: menuId,
        h: h,
        send: function (type, data, done) {
            if (!window.cefQuery) return;
            window.cefQuery({
                request: JSON.stringify({menuId: menuId, type: type, data: data == null ? {} : data}),
                onSuccess: done || function () {},
                onFailure: function (code, msg) { N.toast(msg || ('Erreur ' + code), true); }
            });
        },
        on: function (type, fn) { handlers[type] = fn; },
        close: function () { N.send('hide-request'); },
        // Replaces the children of the element with this id.
        fill: function (id) {
            var e = document.getElementById(id);
            e.textContent = '';
            for (var i = 1; i < arguments.length; i++) add(e, arguments[i]);
            return e;
        },
        val: function (id) { return document.getElementById(id).value.trim(); },
        toast: function (msg, err, ms) {
            var box = document.getElementById('toasts') || document.body.appendChild(h('div', {id: 'toasts'}));
            var t = box.appendChild(h('div', {class: err ? 'toast err' : 'toast'}, msg));
            setTimeout(function () { t.remove(); }, ms || 4000);
        },
        // An item image through the 'icon' query; the reply is a data URL or "".
        icon: function (id) {
            var img = h('img', {class: 'ic', alt: ''});
            if (!id) return img;
            if (icons[id]) img.src = icons[id];
            else N.send('icon', {id: id}, function (url) { if (url) img.src = icons[id] = url; });
            return img;
        },
        // A button that asks for a second click before running fn.
        confirm: function (label, fn) {
            var armed = false;
            var b = h('button', {class: 'danger', onclick: function () {
                if (armed) { fn(); return; }
                armed = true;
                b.textContent = 'Confirmer ?';
                setTimeout(function () { armed = false; b.textContent = label; }, 3000);
            }}, label);
            return b;
        },
        bar: function (part) {
            return h('div', {class: 'bar'}, h('i', {style: 'width:' + Math.max(0, Math.min(100, part * 100)) + '%'}));
        },
        num: function (n) { return Number(n || 0).toLocaleString('fr-FR'); },
        // HUD pages start hidden (only their toasts show); the others show until told otherwise.
        start: function (hud) {
            document.body.classList.toggle('hidden', !!hud);
            N.send('bridge-loaded');
        }
    };

    window.addEventListener('message', function (e) {
        var d = e.data;
        if (!d || !d.__devthat) return;
        if (d.type === 'visibility') document.body.classList.toggle('hidden', !(d.data && d.data.visible));
        if (handlers[d.type]) handlers[d.type](d.data);
    });
})();
