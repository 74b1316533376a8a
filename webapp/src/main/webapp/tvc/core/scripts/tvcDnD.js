/*
 * Reordering by dragging: tvc.dnd.sortable(list, selector, onDrop) lets the items of list that match
 * selector be dragged: press the mouse on one, move over another to put it in that one's place,
 * release to drop; onDrop(item) is then called if it moved.
 */
var tvc = window.tvc || (window.tvc = {});

tvc.dnd = {
    sortable: function(list, selector, onDrop) {
        var dragged = null, moved = false;
        $(list).on('mousedown', selector, function(e) {
            if (!$(e.target).is('input')) {
                dragged = this;
                moved = false;
                e.preventDefault();
            }
        }).on('mouseover', selector, function() {
            if (dragged && dragged != this) {
                moved = true;
                if ($(dragged).index() < $(this).index()) {
                    $(this).after(dragged);
                } else {
                    $(this).before(dragged);
                }
            }
        });
        $(document).on('mouseup', function() {
            if (dragged) {
                var item = dragged;
                dragged = null;
                if (moved && onDrop) {
                    onDrop(item);
                }
            }
        });
    }
};
