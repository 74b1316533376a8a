/*
 * The (category) top panel page and the forms in it. The panel page (tvcTopPanel.jsp, tag
 * categoryTopPanelResources) sets TOPPANEL, CONTROL (its current view), EXPANDED; a click on a
 * control (td.TopPanelControl#ID, ControlRenderTag) activates it (topPanel.activateControl) and
 * opens its href: a view in the panel's frame #topPanelView (expanding a collapsed panel), a popup in a window, a hidden one in
 * the background. The ENOVIA navigator's side panel and breadcrumb are the host's: this war has no
 * host, so hideEnoviaSidePanel and updateBreadcrumList have nothing to act on here.
 */

/* The compact form's refresh button: reloads the top panel holding the form, and so the form. */
function refresh() {
    parent.location.reload();
}

function minimizeTopPanel() {
    topPanel.changeExpandedState(TOPPANEL, false, function() {
        location.reload();
    });
}

function maximizeTopPanel() {
    topPanel.changeExpandedState(TOPPANEL, true, function() {
        location.reload();
    });
}

function hideEnoviaSidePanel() {
}

function updateBreadcrumList(objectId, treeUrl) {
}

/* A form's reference documents count: selects the panel page's tab of the reference documents command. */
function selectReferenceDocumentTab(command, refDocCommand) {
    var li = parent.document.querySelector('li[tname="' + refDocCommand.trim() + '"]');
    if (li) {
        parent.tvcTabPage_tabClicked(li, true);
    }
}

/* A popup tree page: replaced by the navigator's page of the object. */
function redirectToNavigator(url) {
    location.replace(url);
}

function tvcTopPanel_activateControl(id) {
    var data = topPanel.activateControl(TOPPANEL, id);
    var view = document.getElementById('topPanelView');
    if (data.type == 'view' && !view) {
        maximizeTopPanel();
    } else if (data.type == 'view') {
        view.src = data.href;
        view.height = data.height > 0 ? data.height : view.height;
    } else if (data.type == 'popup') {
        tvc.popup(data.href, data.width, data.height, false);
    } else {
        var req = new XMLHttpRequest();
        req.open('GET', data.href, true);
        req.send();
    }
}

document.addEventListener('click', function(e) {
    var control = e.target.closest('td.TopPanelControl');
    if (control) {
        tvcTopPanel_activateControl(control.id);
    }
});

window.addEventListener('load', function() {
    if (window.CONTROL && EXPANDED && document.getElementById('topPanelView')) {
        tvcTopPanel_activateControl(CONTROL);
    }
});
