/*
 * Stands in for reflection.js, a jQuery plug-in that draws a fading mirror image below an image and
 * that no package registry serves, with only what the image flow's app.js calls: $(images).reflect().
 * The browser draws the mirror image (-webkit-box-reflect); a browser without it shows none.
 */
jQuery.fn.reflect = function() {
	return this.css('-webkit-box-reflect', 'below 2px linear-gradient(transparent 60%, rgba(255, 255, 255, 0.4))');
};
