/*
 * Stands in for transformie.js, which turned CSS transforms into Internet Explorer's matrix filters
 * (with sylvester.js) and which no package registry serves. The browsers that run the image flow draw
 * CSS transforms themselves and app.js calls none of its members, so it holds nothing.
 */
