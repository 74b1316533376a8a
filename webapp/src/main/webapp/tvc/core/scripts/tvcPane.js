/*
 * A pane over the page: tvc.pane.open(title, body, buttons) shows a box with the title, the body
 * (an element) and a button per entry of buttons (label: function(pane)); pane.remove() closes it.
 */
var tvc = window.tvc || (window.tvc = {});

tvc.pane = {
    open: function(title, body, buttons) {
        var pane = $('<div class="tvcPane"></div>').css({ position: 'absolute', top: '30px', right: '10px', zIndex: 1000,
            background: '#fff', border: '1px solid #888', padding: '6px' });
        pane.append($('<div class="tvcPaneTitle"></div>').text(title)).append(body);
        var bar = $('<div class="tvcPaneButtons"></div>').appendTo(pane);
        $.each(buttons, function(label, fn) {
            $('<button type="button"></button>').text(label).click(function() {
                fn(pane);
            }).appendTo(bar);
        });
        return pane.appendTo(document.body);
    }
};
