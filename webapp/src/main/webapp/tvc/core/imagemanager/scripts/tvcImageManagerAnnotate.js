/*
 * The image manager's annotate page (Annotate): a drawing layer (canvas) over the image holds the
 * shapes the toolbar adds (text, arrows, lines, rectangles, a circle, a curve), each drawn in its box
 * {type, x, y, w, h}; a click selects a shape, a drag moves it and a drag at its end corner sizes it.
 * The shapes are read and saved as JSON through the imageAnnotation service (ImageAnnotationService),
 * saved together with the layer as a PNG, which the server lays over the image as the flat image.
 */
var annotation = {canvas: null, shapes: [], selected: null, drag: null};

function loadAnnotation(objectId, imageName, imageHandler) {
	var image = $('#annotationImage');
	function start() {
		var canvas = annotation.canvas = $('<canvas style="position:absolute;left:0;top:0;"></canvas>')
			.attr({width: image[0].naturalWidth, height: image[0].naturalHeight}).insertAfter(image);
		canvas.on('mousedown', function(event) {
			var p = annotationPoint(event), s = annotation.selected;
			if (s && Math.abs(p.x - s.x - s.w) < 8 && Math.abs(p.y - s.y - s.h) < 8) {
				annotation.drag = {resize: true, x: p.x, y: p.y};
				return false;
			}
			annotation.selected = annotation.drag = null;
			for (var i = annotation.shapes.length - 1; i >= 0 && !annotation.selected; i--) {
				s = annotation.shapes[i];
				if (p.x >= Math.min(s.x, s.x + s.w) - 5 && p.x <= Math.max(s.x, s.x + s.w) + 5
						&& p.y >= Math.min(s.y, s.y + s.h) - 5 && p.y <= Math.max(s.y, s.y + s.h) + 5) {
					annotation.selected = s;
					annotation.drag = {resize: false, x: p.x, y: p.y};
				}
			}
			drawAnnotation();
			return false;
		});
		$(document).on('mousemove', function(event) {
			var d = annotation.drag, s = annotation.selected;
			if (d) {
				var p = annotationPoint(event);
				if (d.resize) {
					s.w += p.x - d.x;
					s.h += p.y - d.y;
				} else {
					s.x += p.x - d.x;
					s.y += p.y - d.y;
				}
				d.x = p.x;
				d.y = p.y;
				drawAnnotation();
			}
		}).on('mouseup', function() {
			annotation.drag = null;
		});
		imageAnnotation.getAnnotation(objectId, imageName, imageHandler, String(new Date().getTime()), function(value) {
			try {
				annotation.shapes = value ? JSON.parse(value) : [];
			} catch (e) {
				$('#message').text(value);
			}
			drawAnnotation();
		});
	}
	if (image[0].complete) {
		start();
	} else {
		image.on('load', start);
	}
}

function annotationPoint(event) {
	var offset = annotation.canvas.offset();
	return {x: event.pageX - offset.left, y: event.pageY - offset.top};
}

function drawAnnotation() {
	var c = annotation.canvas[0].getContext('2d'), s = annotation.selected;
	c.clearRect(0, 0, annotation.canvas[0].width, annotation.canvas[0].height);
	c.strokeStyle = c.fillStyle = 'rgba(255, 0, 0, 0.8)';
	c.lineWidth = 3;
	for (var i = 0; i < annotation.shapes.length; i++) {
		drawShape(c, annotation.shapes[i]);
	}
	if (s) {
		c.fillStyle = 'blue';
		c.fillRect(s.x + s.w - 4, s.y + s.h - 4, 8, 8);
	}
}

function drawShape(c, s) {
	var x2 = s.x + s.w, y2 = s.y + s.h;
	c.beginPath();
	c.setLineDash(s.type == 'dashLine' ? [10, 6] : []);
	if (s.type == 'text') {
		c.font = Math.max(8, Math.abs(s.h)) + 'px sans-serif';
		c.textBaseline = 'top';
		c.fillText(s.text, s.x, s.y);
		s.w = c.measureText(s.text).width;
	} else if (s.type == 'rectangle') {
		c.fillRect(s.x, s.y, s.w, s.h);
	} else if (s.type == 'strokeRectangle') {
		c.strokeRect(s.x, s.y, s.w, s.h);
	} else if (s.type == 'circle') {
		c.arc(s.x + s.w / 2, s.y + s.h / 2, Math.min(Math.abs(s.w), Math.abs(s.h)) / 2, 0, 2 * Math.PI);
		c.stroke();
	} else if (s.type == 'quadraticCurve') {
		c.moveTo(s.x, y2);
		c.quadraticCurveTo(s.x + s.w / 2, s.y - s.h, x2, y2);
		c.stroke();
	} else {
		c.moveTo(s.x, s.y);
		c.lineTo(x2, y2);
		if (s.type == 'arrow' || s.type == 'doubleSidedArrow') {
			arrowHead(c, s.x, s.y, x2, y2);
		}
		if (s.type == 'doubleSidedArrow') {
			arrowHead(c, x2, y2, s.x, s.y);
		}
		c.stroke();
	}
}

function arrowHead(c, x1, y1, x2, y2) {
	var a = Math.atan2(y2 - y1, x2 - x1);
	for (var k = -1; k <= 1; k += 2) {
		c.moveTo(x2, y2);
		c.lineTo(x2 - 14 * Math.cos(a + k * 0.5), y2 - 14 * Math.sin(a + k * 0.5));
	}
}

function addShape(type, w, h, text) {
	var n = annotation.shapes.length % 10;
	annotation.selected = {type: type, x: 20 + 15 * n, y: 20 + 15 * n, w: w, h: h, text: text};
	annotation.shapes.push(annotation.selected);
	drawAnnotation();
}

function addText() {
	var text = prompt('Text', '');
	if (text) {
		addShape('text', 0, 24, text);
	}
}

function addArrow() {
	addShape('arrow', 120, 0);
}

function addDoubleSidedArrow() {
	addShape('doubleSidedArrow', 120, 0);
}

function addRectangle() {
	addShape('rectangle', 100, 60);
}

function addLine() {
	addShape('line', 120, 0);
}

function addDashLine() {
	addShape('dashLine', 120, 0);
}

function addStrokeRectangle() {
	addShape('strokeRectangle', 100, 60);
}

function addCircle() {
	addShape('circle', 80, 80);
}

function addQuadraticCurve() {
	addShape('quadraticCurve', 120, 40);
}

function deleteSelectedObject() {
	var i = $.inArray(annotation.selected, annotation.shapes);
	if (i >= 0) {
		annotation.shapes.splice(i, 1);
	}
	annotation.selected = null;
	drawAnnotation();
}

function saveAnnotation(objectId, imageName, imageHandler) {
	annotation.selected = null;
	drawAnnotation();
	imageAnnotation.saveAnnotation(objectId, imageName, JSON.stringify(annotation.shapes),
		annotation.canvas[0].toDataURL('image/png').split(',')[1], imageHandler, String(new Date().getTime()),
		function(message) {
			$('#message').text(message);
		});
}

function viewAnnotation(objectId, imageName, viewUrl, imageHandler) {
	window.open(viewUrl);
}
