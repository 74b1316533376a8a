/*
 * Dragging tabs in the strip (tvc.core.gui.tabPage.enableTabDrop): a tab dropped in a new place is
 * saved in that order (tvcTabPage_updateTabs).
 */
$(function() {
    $('div.tabs > div.tabContainer > ul').each(function() {
        var ul = this;
        tvc.dnd.sortable(ul, 'li[tid]', function() {
            tvcTabPage_updateTabs(ul);
        });
    });
});
