/*
 * Session objects a page holds (e.g. its top panel, CategoryTopPanelResourcesTag): tvc.tidy.add(name)
 * notes one; when the page goes away they are dropped from the session by the tidy service
 * (TidyService.tidySession), sent as a beacon since a page that goes away can't wait for an answer.
 */
var tvc = window.tvc || (window.tvc = {});

tvc.tidy = {
    names: [],
    add: function(name) {
        tvc.tidy.names.push(name);
    }
};

window.addEventListener('pagehide', function() {
    if (tvc.tidy.names.length && navigator.sendBeacon) {
        navigator.sendBeacon(tidy.URL, new Blob([tvc.ajaxEngine.request('tidy', 'tidySession', [tvc.tidy.names])],
            { type: 'text/xml; charset=UTF-8' }));
    }
});
