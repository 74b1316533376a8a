/*
 * The image manager's edit page (EditPageImages): an image's menu sets it as the object's primary
 * image or deletes it through the imageManager service (ImageManagerService); the page shows the answer.
 */
function setPrimary(objectId, imageName, imageHandler, headerId) {
	imageManager.setPrimaryImage(objectId, imageName, imageHandler, function(message, ok) {
		if (ok) {
			var marker = $('#primaryImage');
			if (marker.length == 0) {
				marker = $('<img id="primaryImage" style="margin-right:5px;" src="../tvc/core/imagemanager/images/primary.png"/>');
			}
			marker.prependTo('#' + headerId);
		}
		$('#message').text(message);
	});
}

function deleteImage(objectId, imageName, imageHandler, liId) {
	if (!confirm('Delete ' + imageName + '?')) {
		return;
	}
	imageManager.deleteImage(objectId, imageName, imageHandler, function(message, ok) {
		if (ok) {
			$('#' + liId).remove();
		}
		$('#message').text(message);
	});
}
