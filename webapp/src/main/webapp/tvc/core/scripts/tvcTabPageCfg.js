/*
 * The tab configuration (the strip's last tab, href javascript:tvcTabPage_showTabCfg): a pane with a
 * checkbox per tab for its visibility, the tabs dragged into their order; Apply shows the strip so and
 * saves it (tabTracker.updateTabs), Reset drops the saved state (tabTracker.resetTabs) and reloads.
 */
function tvcTabPage_showTabCfg(cfgTab) {
    var ul = $(cfgTab).parent();
    $('div.tvcPane').remove();
    var list = $('<ul class="tabCfgList"></ul>');
    ul.children('li[tid]').each(function() {
        var tab = this;
        var box = $('<input type="checkbox">').prop('checked', !$(tab).hasClass('hiddenTab'));
        $('<li></li>').data('tab', tab).append($('<label></label>').append(box).append(document.createTextNode(' ' + $(tab).find('a.tablink').text()))).appendTo(list);
    });
    tvc.dnd.sortable(list[0], 'li');
    tvc.pane.open('Tabs', list, {
        'Apply': function(pane) {
            list.children('li').each(function() {
                var tab = $(this).data('tab');
                $(tab).toggleClass('hiddenTab', !$(this).find('input').prop('checked'));
                ul.children('.tabCfg').before(tab);
            });
            pane.remove();
            tvcTabPage_updateTabs(ul);
            if (ul.children('li.selectedTab.hiddenTab').length) {
                ul.children('li.selectedTab').removeClass('selectedTab');
                var first = ul.children('li[tid]:not(.hiddenTab)').first();
                if (first.length) {
                    tvcTabPage_tabClicked(first[0], true);
                }
            }
        },
        'Reset': function(pane) {
            tabTracker.resetTabs(ul.attr('tid'), function() {
                location.reload();
            });
        },
        'Cancel': function(pane) {
            pane.remove();
        }
    });
}

/* Saves the order and visibility of the strip's tabs. */
function tvcTabPage_updateTabs(ul) {
    var configs = [];
    $(ul).children('li[tid]').each(function() {
        configs.push({ tabId: $(this).attr('tid'), visible: !$(this).hasClass('hiddenTab') });
    });
    $(ul).children('.tabCfg').toggleClass('hashiddentab', $(ul).children('li.hiddenTab').length > 0);
    tabTracker.updateTabs($(ul).attr('tid'), configs);
}
