/*
 * Common client functions of the core's pages: tvc.handleEvent (an event listener, as the menu bar
 * script adds its load and resize handlers), tvc.agent (the browser), tvc.popup (a page in a window
 * of its own, e.g. a top panel form's or a report's link).
 */
var tvc = window.tvc || (window.tvc = {});

tvc.handleEvent = function(target, type, fn) {
    target.addEventListener(type, fn, false);
};

tvc.agent = {
    isGecko: /Gecko\//.test(navigator.userAgent)
};

/* Opens url in a new window of width x height; a modal one takes the focus back while it is open. */
tvc.popup = function(url, width, height, modal) {
    var w = window.open(url, '_blank', 'width=' + width + ',height=' + height + ',resizable=yes,scrollbars=yes');
    if (modal) {
        tvc.modalWindow = w;
    }
    return w;
};

tvc.handleEvent(window, 'focus', function() {
    if (tvc.modalWindow && !tvc.modalWindow.closed) {
        tvc.modalWindow.focus();
    }
});

/* An object link (DefaultLinkCreator): the object's page, found by type, name, revision and vault (MxLinkAction). */
function mxLink(type, name, revision, vault) {
    window.open('../tvc-action/mxLink?type=' + encodeURIComponent(type) + '&name=' + encodeURIComponent(name)
        + '&revision=' + encodeURIComponent(revision) + '&vault=' + encodeURIComponent(vault));
}
