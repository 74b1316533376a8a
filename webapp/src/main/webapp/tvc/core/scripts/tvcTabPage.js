/*
 * Tab pages (TabsPageRenderer): div.tabs#ID holds the strip (ul[tid] of li[tid][tname][href]) and
 * the content frame IDcontentFrame, plus a frame ID_TNAMEcontentFrame of its own for each tab whose
 * cacheBehavior is cache or preload (li[preload]). The selection and the closed tabs are kept
 * through the tabTracker service.
 */

/* Called when a content frame has loaded a page: hides the loading text and sizes the frame. */
function tvcTabPage_pageLoaded(id) {
    var content = $(document.getElementById(id + 'content'));
    content.children('.tabLoading').remove();
    if (!content.closest('div.tabs').is('[_NORESIZE]')) {
        content.height(Math.max($(window).height() - content.offset().top, 100));
    }
}

/* Selects the tab of el (an element in its li): loads its href into its frame, or runs a javascript: href. */
function tvcTabPage_tabClicked(el, userAction) {
    var li = $(el).closest('li');
    var href = li.attr('href');
    if (href.indexOf('javascript:') == 0) {
        var r = window.eval(href.substring(11));
        if (typeof r == 'function') {
            r(li[0]);
        }
        return;
    }
    var tabs = li.closest('div.tabs');
    li.siblings().removeClass('selectedTab');
    li.addClass('selectedTab').removeClass('hiddenTab');
    var id = li.is('[preload]') ? tabs.attr('id') + '_' + li.attr('tname') : tabs.attr('id');
    tabs.children('div.content').hide();
    var content = $(document.getElementById(id + 'content')).show();
    var frame = document.getElementById(id + 'contentFrame');
    if (!li.is('[preload]') || frame.tvcHref != href) {
        tvcTabPage_load(frame, content, href);
    }
    var tabsId = li.parent().attr('tid');
    if (userAction && tabsId && li.attr('tid')) {
        tabTracker.setSelected(tabsId, li.attr('tid'));
    }
}

function tvcTabPage_load(frame, content, href) {
    content.children('.tabLoading').remove();
    content.prepend($('<div class="tabLoading"></div>').text(TAB_MSG_LOADING));
    frame.tvcHref = href;
    frame.src = href;
}

/* Closes (hides) the tab of el, selecting a neighbour if it was selected. */
function tvcTabPage_tabClosed(el) {
    var li = $(el).closest('li');
    li.addClass('hiddenTab');
    li.siblings('.tabCfg').addClass('hashiddentab');
    if (li.hasClass('selectedTab')) {
        li.removeClass('selectedTab');
        var next = li.nextAll('li:not(.hiddenTab):not(.tabCfg)').add(li.prevAll('li:not(.hiddenTab):not(.tabCfg)')).first();
        if (next.length) {
            tvcTabPage_tabClicked(next[0], true);
        }
    }
    tabTracker.setVisible(li.parent().attr('tid'), li.attr('tid'), false);
}

/* The menu bar's handler: the chosen item's page goes into the content frame. */
function tvcTabPage_menuBarActionHandler(item) {
    var tabs = $('div.tabs').first();
    tabs.find('li.selectedTab').removeClass('selectedTab');
    tabs.children('div.content').hide();
    var content = $(document.getElementById(tabs.attr('id') + 'content')).show();
    tvcTabPage_load(document.getElementById(tabs.attr('id') + 'contentFrame'), content, item.href);
}

/* Opens the pending items: the object's page when there is one, else their list. */
function showPendingItems(url, single) {
    window.open(url, single ? 'tvcPendingItem' : 'tvcPendingItems');
}

/* On load (once the content frames hold their first page, which would else replace the tab's page):
 * preloads the preload tabs and opens the selected (or first visible) tab of each strip. */
$(window).on('load', function() {
    $('div.tabs').each(function() {
        var tabs = $(this);
        var lis = tabs.children('div.tabContainer').children('ul').children('li:not(.tabCfg)');
        lis.filter('[preload=true]').each(function() {
            var id = tabs.attr('id') + '_' + $(this).attr('tname');
            tvcTabPage_load(document.getElementById(id + 'contentFrame'), $(document.getElementById(id + 'content')).hide(), $(this).attr('href'));
        });
        var li = lis.filter('.selectedTab');
        if (!li.length) {
            li = lis.filter(':not(.hiddenTab)');
        }
        if (li.length) {
            tvcTabPage_tabClicked(li[0], false);
        }
    });
});
