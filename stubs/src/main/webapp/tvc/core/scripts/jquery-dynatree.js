/*
 * Stands in for the jQuery tree plug-in dynatree 1.2, which no registry serves, at the path the
 * report generator's printer selector (PrinterSelectorTag) loads it from. Only what that tag uses:
 * $(el).dynatree({children, checkbox, selectMode (1 single, 2 multiple), classNames.checkbox,
 * imagePath, minExpandLevel, clickFolderMode, persist, onSelect}) draws the nodes (title, tooltip,
 * icon, isFolder, hideCheckbox, children) as nested lists, with a checkbox for each node that shows
 * one; $(el).dynatree('getSelectedNodes') gives the selected nodes ({data}); node.select(flag).
 * With persist the titles of the selected nodes are kept in the cookie "dynatree-select" (jquery.cookie).
 */
(function ($) {
	function Tree(el, opts) {
		this.opts = opts;
		this.nodes = [];
		var kept = opts.persist ? ($.cookie('dynatree-select') || '').split(',') : [];
		this.add($('<ul>').appendTo($(el).empty()), opts.children, 1, kept);
	}

	Tree.prototype.add = function (ul, children, level, kept) {
		var tree = this, opts = this.opts;
		$.each(children, function (i, data) {
			var node = new Node(tree, data), li = $('<li>').appendTo(ul);
			if (opts.checkbox && !data.hideCheckbox) {
				node.box = $('<input type="checkbox">').addClass(opts.classNames.checkbox)
					.prop('checked', $.inArray(data.title, kept) >= 0).appendTo(li)
					.click(function () { node.select(this.checked); });
				node.selected = node.box.prop('checked');
				tree.nodes.push(node);
			}
			if (data.icon) {
				$('<img>').attr('src', opts.imagePath + data.icon).attr('alt', '').appendTo(li);
			}
			var title = $('<span>').text(data.title).attr('title', data.tooltip || null).appendTo(li);
			if (data.children && data.children.length) {
				var sub = $('<ul>').appendTo(li);
				tree.add(sub, data.children, level + 1, kept);
				// Folders below minExpandLevel stay open; the others start closed, and clickFolderMode 2
				// opens and closes them on a click on their title
				if (data.isFolder && level >= opts.minExpandLevel) {
					sub.hide();
					if (opts.clickFolderMode == 2) {
						title.click(function () { sub.toggle(); });
					}
				}
			}
		});
	};

	Tree.prototype.getSelectedNodes = function () {
		return $.grep(this.nodes, function (n) { return n.selected; });
	};

	function Node(tree, data) {
		this.tree = tree;
		this.data = data;
	}

	Node.prototype.select = function (flag) {
		var tree = this.tree, opts = tree.opts, node = this;
		if (flag && opts.selectMode == 1) {
			$.each(tree.nodes, function (i, n) {
				n.selected = false;
				n.box.prop('checked', false);
			});
		}
		node.selected = flag;
		node.box.prop('checked', flag);
		if (opts.persist) {
			$.cookie('dynatree-select', $.map(tree.getSelectedNodes(), function (n) { return n.data.title; }).join(','));
		}
		opts.onSelect.call(tree, flag, node);
	};

	$.fn.dynatree = function (opts) {
		if (opts === 'getSelectedNodes') {
			return this.data('dynatree').getSelectedNodes();
		}
		return this.each(function () {
			$(this).data('dynatree', new Tree(this, opts));
		});
	};
})(jQuery);
