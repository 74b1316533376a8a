/*
 * The image flow in js mode. RenderTag writes div#coverflow with an img.img per image (its title in
 * the attribute imageTitle, the page of its object in contentURL), div#imageCaption, div#slider and
 * iframe#imageflow-content: the images become a cover flow (ui.coverflow.js) that a click, the slider
 * and the mouse wheel move through; the chosen image's title is shown below it and its object's page
 * is opened in the content frame.
 */
$(function() {
	var flow = $('#coverflow'), images = flow.children('img.img');
	if (images.length == 0) {
		return;
	}
	images.css('height', Math.max(60, $('#imageflow-top').height() - 80) + 'px').reflect();
	flow.coverflow({
		select: function(event, ui) {
			var image = $(ui.item);
			$('#imageCaption').text(image.attr('imageTitle'));
			$('#slider').slider('value', ui.value);
			if (image.attr('contentURL')) {
				$('#imageflow-content').attr('src', image.attr('contentURL'));
			}
		}
	});
	$('#slider').slider({
		max: images.length - 1,
		slide: function(event, ui) {
			flow.coverflow('select', ui.value);
		}
	});
	flow.mousewheel(function(event) {
		var i = flow.coverflow('option', 'item') - event.deltaY;
		flow.coverflow('select', Math.max(0, Math.min(images.length - 1, i)));
		return false;
	});
	flow.coverflow('select', 0);
});
