/*
 * Stands in for ui.coverflow, a cover flow widget for jQuery UI 1.x that no package registry serves,
 * with only what the image flow's app.js calls: $(el).coverflow({select: fn}) lays out the element's
 * images as a cover flow, the current one in the middle facing the viewer and the others turned aside
 * (CSS transforms); a click on an image, or .coverflow('select', index), brings that image to the
 * middle and calls select(event, {value: index, item: image}). The option item is the current index.
 */
$.widget('ui.coverflow', {
	options: {
		item: 0,
		select: null
	},

	_create: function() {
		this.items = this.element.children('img');
		this.element.css({position: 'relative', overflow: 'hidden', perspective: '600px'});
		this.items.css({position: 'absolute', top: 0, transition: 'left 0.4s, transform 0.4s'});
		this._on(this.items, {
			click: function(event) {
				this.select(this.items.index(event.currentTarget), event);
			},
			load: '_layout'
		});
		this._layout();
	},

	select: function(index, event) {
		this.options.item = index;
		this._layout();
		this._trigger('select', event, {value: index, item: this.items[index]});
	},

	_layout: function() {
		var current = this.options.item, count = this.items.length, center = this.element.width() / 2, height = 0;
		this.items.each(function(i) {
			var image = $(this), w = image.width(), d = i - current, side = d > 0 ? 1 : d < 0 ? -1 : 0;
			image.css({
				left: center - w / 2 + side * (w * 0.6 + (Math.abs(d) - 1) * w * 0.25) + 'px',
				transform: side ? 'rotateY(' + (-60 * side) + 'deg) scale(0.8)' : 'none',
				zIndex: count - Math.abs(d)
			});
			height = Math.max(height, image.height());
		});
		this.element.height(height);
	}
});
