/*
 * The menu bar that JSMenuWriter's script builds: new MenuBar(), then addMenu/addCommand/
 * addSeparator/addContextButton (a menu takes the same adds), the items' setters, and
 * render(container), which draws the bar into the container. A click on a command does what the item
 * says: asks its confirm message, shows its progress message, then submits the page's form to its
 * href, opens it in a popup, hands the item to the bar's action handler, or opens the href in its
 * target (the item's target location, else the bar's target window, else the parent frame).
 * ContextMenu has the same API.
 */
function MenuBar() {
    this.items = [];
    this.buttons = [];
    this.bar = this;
}

MenuBar.Item = function(bar, kind) {
    this.bar = bar;
    this.kind = kind;
    this.items = [];
    this.active = true;
};

MenuBar.prototype.addMenu = MenuBar.Item.prototype.addMenu = function() {
    return this.add('menu');
};

MenuBar.prototype.addCommand = MenuBar.Item.prototype.addCommand = function() {
    return this.add('command');
};

MenuBar.prototype.addSeparator = MenuBar.Item.prototype.addSeparator = function() {
    return this.add('separator');
};

MenuBar.prototype.add = MenuBar.Item.prototype.add = function(kind) {
    var item = new MenuBar.Item(this.bar, kind);
    this.items.push(item);
    return item;
};

MenuBar.prototype.addContextButton = function() {
    var item = new MenuBar.Item(this, 'button');
    this.buttons.push(item);
    return item;
};

MenuBar.prototype.setTargetWindow = function(target) {
    this.targetWindow = target;
};

MenuBar.prototype.setActionHandler = function(handler) {
    this.actionHandler = handler;
};

(function() {
    var props = ['id', 'label', 'iconSrc', 'alt', 'href', 'isFromCategoryMenu', 'objectId', 'openPopup', 'popupModal',
        'windowWidth', 'windowHeight', 'openCard', 'cardID', 'cardTitle', 'cardLoadScript', 'cardReloadable', 'cardWidth',
        'targetLocation', 'progressMessage', 'showProgress', 'confirmMessage', 'submit', 'rowSelect', 'active'];
    for (var i = 0; i < props.length; i++) {
        (function(p) {
            MenuBar.Item.prototype['set' + p.charAt(0).toUpperCase() + p.substring(1)] = function(v) {
                this[p] = v;
            };
        })(props[i]);
    }
})();

MenuBar.prototype.render = function(container) {
    var div = document.createElement('div');
    div.className = 'menubar';
    this.renderItems(this.items.concat(this.buttons), div);
    this.progress = document.createElement('span');
    this.progress.className = 'menubarProgress';
    div.appendChild(this.progress);
    container.appendChild(div);
};

MenuBar.prototype.renderItems = function(items, parent) {
    for (var i = 0; i < items.length; i++) {
        parent.appendChild(items[i].render());
    }
};

MenuBar.Item.prototype.render = function() {
    var item = this;
    var el = document.createElement('span');
    el.className = 'menubarItem ' + this.kind + (this.active ? '' : ' disabled');
    if (this.kind == 'separator') {
        el.appendChild(document.createTextNode('|'));
        return el;
    }
    var a = document.createElement('a');
    a.href = 'javascript:void(0);';
    a.title = this.alt || this.label || '';
    if (this.iconSrc) {
        var img = document.createElement('img');
        img.src = this.iconSrc;
        a.appendChild(img);
    }
    a.appendChild(document.createTextNode(this.label || ''));
    el.appendChild(a);
    if (this.kind == 'menu') {
        var list = document.createElement('div');
        list.className = 'menubarMenu';
        list.style.display = 'none';
        this.bar.renderItems(this.items, list);
        el.appendChild(list);
        a.onclick = function() {
            list.style.display = list.style.display == 'none' ? 'block' : 'none';
        };
    } else {
        a.onclick = function() {
            item.run();
        };
    }
    return el;
};

MenuBar.Item.prototype.run = function() {
    var bar = this.bar;
    if (this.active === false || (this.confirmMessage && !confirm(this.confirmMessage))) {
        return;
    }
    if (this.showProgress && bar.progress) {
        bar.progress.textContent = this.progressMessage;
    }
    var target = this.targetLocation || bar.targetWindow || '_parent';
    if (this.submit) {
        var form = document.forms[0];
        form.action = this.href;
        form.target = typeof target == 'string' ? target : '_self';
        form.submit();
    } else if (this.openPopup) {
        tvc.popup(this.href, this.windowWidth, this.windowHeight, this.popupModal);
    } else if (bar.actionHandler) {
        bar.actionHandler(this);
    } else if (this.href && this.href.indexOf('javascript:') == 0) {
        window.eval(this.href.substring(11));
    } else if (typeof target == 'string') {
        window.open(this.href, target);
    } else {
        target.location.href = this.href;
    }
};

function ContextMenu() {
    MenuBar.call(this);
}
ContextMenu.prototype = MenuBar.prototype;
